/*
 * Shows one category's duplicate files in a list, keeps a running count and size of the checked
 * ones, and deletes them once the user confirms. The hosting activity supplies the list through
 * DuplicateResultsListener in onActivityCreated and gets the chosen files back through
 * deleteDuplicateFile. The fragment keeps that same list in duplicates and prunes it in place.
 * Delete Now opens a confirmation dialog. If a second storage volume exists and no SD card tree
 * URI is saved yet, the user first picks the card's root in the document tree picker, and
 * onActivityResult stores that URI in default shared preferences before deleting. Unchecking a box
 * in the adapter calls onItemUnchecked, which refreshes the totals.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.DuplicateResultsListener;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.ItemUncheckedListener;
import com.lorlatec.storage.cleaner.dupfilesremover.models.Duplicate;
import com.lorlatec.storage.cleaner.dupfilesremover.utils.Utility;
import com.lorlatec.storage.cleaner.dupfilesremover.views.adapters.DuplicateItemAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class DuplicateItemsFragment extends Fragment implements ItemUncheckedListener {
    private final String TAG = DuplicateItemsFragment.class.getSimpleName();
    /**
     * Default shared preferences, assigned in onCreateView. After the tree picker returns, the
     * keys sdCardUri and storagePermission are written here.
     */
    SharedPreferences sharedPreferences;
    private Unbinder unbinder;
    /**
     * Hosting activity, cast in onAttach. It stays null if the activity does not implement the
     * interface, so onActivityCreated and deleteSelectedDuplicateItems check it before use.
     */
    private DuplicateResultsListener listener;

    /**
     * The bound views below are filled by ButterKnife.bind in onCreateView and set to null in
     * onDestroyView. They can only be used between those two calls.
     */
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.deleteNowLayout)
    LinearLayout deleteNowLayout;

    @BindView(R.id.noDuplicatesLayout)
    LinearLayout noDuplicatesLayout;

    @BindView(R.id.noDuplicates)
    TextView noDuplicates;

    @BindView(R.id.deleteNowText)
    TextView deleteNowText;

    @BindView(R.id.deleteNow)
    LinearLayout deleteNow;

    @BindView(R.id.fileCountAndSize)
    TextView fileCountAndSize;

    @BindView(R.id.native_ad_container)
    LinearLayout nativeAdContainer;

    private DuplicateItemAdapter adapter;
    /**
     * Category key read from the fragment arguments. getColor and getDrawable compare it against
     * string resources, and if it was never set the comparison throws inside their try blocks.
     */
    private String category;
    private boolean nativeAdCalled = false;
    /**
     * The list returned by the listener and handed to the adapter. Entries may be Duplicate or
     * other objects, and only Duplicate entries are counted, checked or deleted.
     */
    private ArrayList<Object> duplicates;
    /**
     * Shows a dialog about SD card access that cannot be cancelled by back press or an outside
     * touch. Its OK button dismisses the dialog and then opens the tree picker. The custom layout
     * is set after show(), and the button is looked up in that layout.
     */
    private void SDcardDialog() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.sdcard_dialog);
        Button ok_sd = progressDialog.findViewById(R.id.ok_sd);
        ok_sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (progressDialog != null) {
                    progressDialog.dismiss();

                }
                performFileSearch();
            }
        });

    }
    public void performFileSearch() {
        // Let the user pick the SD card root in the system's document tree browser.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // Request code 100 is the only code onActivityResult acts on.
        startActivityForResult(intent, 100);
    }

    /**
     * Handles only a successful result for request 100. If the tree URI is an SD card root, it is
     * saved with storagePermission true and deletion goes ahead. Otherwise the saved URI becomes
     * empty, so the next Delete Now asks again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            boolean status;
            Uri treeUri = null;
            if (resultData != null) {
                treeUri = resultData.getData();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && getContext() != null) {
                    // Takes persistable read and write permission so the tree URI stays usable
                    // across restarts. This happens before the root check, so it is also taken for
                    // a tree that is then rejected.
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (checkIfSDCardRoot(treeUri)) {
                    //this is sdcard root


                    editor.putString("sdCardUri", treeUri.toString());
                    editor.putBoolean("storagePermission", true);
                    status = true;

                } else {
                    Toast.makeText(getActivity(), "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("storagePermission", false);
                    status = false;
                    editor.putString("sdCardUri", "");


                }
            }else {
                Toast.makeText(getActivity(), "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                status = false;
                editor.putString("sdCardUri", "");

            }



            // Deletion runs only when the preferences were written synchronously and the picked
            // tree was accepted.
            if(editor.commit()){
                editor.apply();
                if(status)
                    deleteSelectedDuplicateItems();
            }

        }
    }
    /**
     * Check given uri is root uri and
     * authority is external storage and
     * is sdcard root
     *
     * @param uri uri of selected document
     * @return true if it is root uri and is external authority and is sdcard root
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean checkIfSDCardRoot(final Uri uri) {
        // Accepts only trees from the external storage documents provider whose document id names
        // a volume root that is not the primary volume. For example, an id ending in a colon with
        // no "primary" in it passes, while an id with a folder after the colon fails isRootUri.
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri);
    }
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isRootUri(final Uri uri) {
        // Tree document ids take the form volume:path. A root has an empty path, so its id ends in
        // the colon.
        final String docId = DocumentsContract.getTreeDocumentId(uri);
        return docId.endsWith(":");
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isInternalStorage(final Uri uri) {
        // Any external storage id that contains "primary" is treated as internal storage.
        return isExternalStorageDocument(uri)
                && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }



    public static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
    public boolean SDCardCheck(){
        if(getContext()!=null){
            // getExternalFilesDirs returns one entry per storage volume, with null for a volume
            // that is unavailable. A non-null second entry means a removable volume is present.
            File[] list = ContextCompat.getExternalFilesDirs(getContext(), null);
          return list.length > 1 && list[0] != null && list[1] != null;



        }else{
            return false;

        }
    }
    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment.
     */
    public DuplicateItemsFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failed cast is only logged, which leaves listener null.
            listener = (DuplicateResultsListener) context;
        } catch (ClassCastException exc) {
            LogHelper.logE(TAG, context.toString() + " must implement the DuplicateResultsListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_duplicate_items, container, false);
        // Preferences are fetched here, so onActivityResult and the OK click both depend on the
        // view having been created.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Setting a click listener, even a null one, makes the root clickable. Touches on empty
        // areas are then consumed here instead of reaching views behind the fragment.
        view.findViewById(R.id.parentLayout).setOnClickListener(null);
        unbinder = ButterKnife.bind(this, view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Nothing is filled in unless the arguments carry the category key and a listener is
        // attached.
        if (getArguments() != null && getArguments().containsKey(getString(R.string.category))) {

            category = getArguments().getString(getString(R.string.category));

            if(listener != null) {

                duplicates = listener.getDuplicateResults(category);

                // An empty result hides the delete bar and shows the no-duplicates message in the
                // category color. In this case no adapter is created.
                if (duplicates.size() == 0) {
                    noDuplicates.setTextColor(getColor());
                    noDuplicates.setVisibility(View.VISIBLE);
                    noDuplicatesLayout.setVisibility(View.VISIBLE);
                    deleteNowLayout.setVisibility(View.GONE);
                    if(duplicates != null && nativeAdCalled == false ){
                        nativeAdCalled = true;

                    }
                } else {
                    // The adapter gets this fragment as its ItemUncheckedListener, so toggling a
                    // box refreshes the totals.
                    adapter = new DuplicateItemAdapter(getContext(), category, duplicates, this);
                    recyclerView.setAdapter(adapter);

                    getFilesCountAndSize();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears all bound views. Any view access after this point would hit null fields.
        unbinder.unbind();
    }

    @Override
    public void onItemUnchecked() {
        getFilesCountAndSize();
    }

    @SuppressLint("WrongConstant")
    @OnClick(R.id.deleteNow)
    void onDeleteNowClicked() {
        // Blocks deletion when no Duplicate entry is checked.
        if (isAllItemsUnChecked()) {
            Toast.makeText(getContext(), "Cannot delete, all items are unchecked", Toast.LENGTH_SHORT).show();
        } else {

            AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View dialogView = inflater.inflate(R.layout.delete_dialog_layout, null);
            alert.setView(dialogView);
            alert.setCancelable(false);

            Button cancelButton = dialogView.findViewById(R.id.cancelButton);
            cancelButton.setTextColor(getColor());

            RelativeLayout layout = (RelativeLayout) dialogView.findViewById(R.id.header_delete);

            Button okButton = dialogView.findViewById(R.id.okButton);
            okButton.setTextColor(getColor());

            // The dialog gets a transparent window background so the custom layout's own shape
            // shows.
            final AlertDialog dialog = alert.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        /*this is to get permission of external sdcard if availble and selected*/
                    dialog.dismiss();



                        // An empty saved URI means no SD card tree has been granted. The picker is
                        // shown only when a second volume exists; otherwise deletion goes ahead
                        // directly.
                        String uriString = sharedPreferences.getString("sdCardUri","");
                        if (uriString.equals("")){
                            if (SDCardCheck()) {
                                SDcardDialog();
                            } else {
                                deleteSelectedDuplicateItems();
                            }

                        }else{
                            deleteSelectedDuplicateItems();
                        }
                }
            });
        }
    }

    /**
     * Returns true when no Duplicate entry is checked. That includes a list with no Duplicate
     * entries at all.
     */
    private boolean isAllItemsUnChecked() {
        boolean result = true;
        for (Object object : duplicates) {
            if (object instanceof Duplicate) {
                Duplicate duplicate = (Duplicate) object;
                if (duplicate.isChecked()) {
                    result = false;
                }
            }
        }
        return result;
    }

    @SuppressLint("WrongConstant")
    public void getFilesCountAndSize() {
        int totalCount = 0;
        long totalSize = 0;
        // When the list is empty, the same no-duplicates view is shown as in onActivityCreated,
        // and the totals text is left unchanged.
        if (duplicates.size() == 0) {
            noDuplicates.setTextColor(getColor());
            noDuplicates.setVisibility(View.VISIBLE);
            noDuplicatesLayout.setVisibility(View.VISIBLE);
            deleteNowLayout.setVisibility(View.GONE);
        } else {
            for (Object object : duplicates) {
                if (object instanceof Duplicate) {
                    Duplicate duplicate = (Duplicate) object;
                    if (duplicate.isChecked() && duplicate.getFile().exists()) {
                        totalCount++;
                        totalSize += duplicate.getFile().length();
                    }
                }
            }
            fileCountAndSize.setText("(" + totalCount + " File(s), " + Utility.bytes2String(totalSize) + " size)");
        }
        // View.setBackground needs API 16, so the button background is only updated from that
        // level up.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setDeleteNowLayoutTextColor();
        }
    }

    /**
     * Every branch resolves colorPrimary, so the category does not change the result. A detached
     * fragment, or an exception such as one from an unset category, falls back to white after
     * logging.
     */
    private int getColor() {
        if(getContext() == null){
            return Color.WHITE;
        }
        try {
            if(category.equals(getString(R.string.apk))){
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.zip))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.vcf))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.audios))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.videos))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.images))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else if(category.equals(getString(R.string.documents))) {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            } else {
                return ContextCompat.getColor(getContext(), R.color.colorPrimary);
            }
        } catch( Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());
        }
        return Color.WHITE;
    }
    /**
     * Same lookup as getDrawable(), but for a category passed in by the caller. Every branch
     * yields the gradient drawable, and null is returned when the fragment is detached or the
     * lookup fails.
     */
    public Drawable getDrawable(String category) {
        if(getContext() == null){
            return null;
        }
        try {
            if(category.equals(getString(R.string.apk))){
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.zip))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.vcf))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.audios))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.videos))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.images))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.documents))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            }
        } catch( Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());
        }
        return null;
    }
    /**
     * Uses the category field. It returns null when the fragment is detached or the lookup throws.
     */
    public Drawable getDrawable() {
        if(getContext() == null){
            return null;
        }
        try {
            if(category.equals(getString(R.string.apk))){
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.zip))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.vcf))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.audios))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.videos))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.images))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else if(category.equals(getString(R.string.documents))) {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            } else {
                return ContextCompat.getDrawable(getContext(), R.drawable.gradient);
            }
        } catch( Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * Sets the Delete Now button's background to the category drawable. A null drawable clears the
     * background.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setDeleteNowLayoutTextColor() {
        Drawable drawable = getDrawable();

        deleteNow.setBackground(drawable);
    }

    /**
     * Removes every checked Duplicate from the shared list and collects its File. It then updates
     * the adapter and totals and passes the files to the listener, which does the actual deletion.
     * The loop runs from the end so that removing an entry does not shift entries not yet visited.
     * For example, with checked items at 1 and 3, index 3 goes first and index 1 still refers to
     * the same item.
     */
    public void deleteSelectedDuplicateItems() {
        ArrayList<File> selectedFilesList = new ArrayList<>();
        ArrayList<File> unSelectedFilesList = new ArrayList<>();
        for (int index = duplicates.size() - 1; index >= 0; index--) {
            if (duplicates.get(index) instanceof Duplicate) {
                Duplicate duplicate = (Duplicate) duplicates.get(index);
                if (duplicate.isChecked()) {
                    try {
                        duplicates.remove(index);
                        selectedFilesList.add(duplicate.getFile());

                    } catch (Exception e) {
                        LogHelper.logE(TAG, "deleteSelectedDuplicateItems --> failed to remove index " + index + " from duplicates list: " + e.getLocalizedMessage());
                    }
                }
            }
        }
        // The adapter is null when the list was empty at creation, so only the totals are
        // refreshed in that case.
        if (adapter != null) {
            adapter.updateDataSet(duplicates);
        }

        getFilesCountAndSize();
        if (listener != null) {
            listener.deleteDuplicateFile(category, selectedFilesList, unSelectedFilesList);
        }

    }
}
