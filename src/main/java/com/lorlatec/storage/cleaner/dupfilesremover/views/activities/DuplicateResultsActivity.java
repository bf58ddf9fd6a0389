/*
 * Shows the duplicate-file scan results for one category and deletes the files the user picks.
 * onCreate takes the results held by DuplicateResultsManager and the selected indices from the
 * intent. It picks one category string and places a DuplicateItemsFragment for it in the frame.
 * Through its DuplicateResultsListener methods the activity hands out a flat list of group headers
 * and Duplicate rows, and it accepts delete requests. DeleteAsyntask runs each delete off the UI
 * thread, finds the file's group map by its name suffix, and deletes the file with File.delete, or
 * through a DocumentFile tree on a secondary volume. It then drops the entry from the shared
 * duplicateResults maps, while ProgressDialogManager shows progress and holds a stop flag that the
 * task polls.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.DuplicateResultsListener;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.ActivityManager;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.DuplicateResultsManager;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.ProgressDialogManager;
import com.lorlatec.storage.cleaner.dupfilesremover.models.Duplicate;
import com.lorlatec.storage.cleaner.dupfilesremover.models.DuplicateResults;
import com.lorlatec.storage.cleaner.dupfilesremover.views.fragments.DuplicateItemsFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Holds one snapshot of scan results for its lifetime and serves list and delete requests for the
 * single category string chosen in onCreate.
 */
public class DuplicateResultsActivity extends AppCompatActivity implements DuplicateResultsListener, ViewPager.OnPageChangeListener {

    // Vars
    private final String TAG = DuplicateResultsActivity.class.getSimpleName();
    /**
     * The reference DuplicateResultsManager returned in onCreate, or null if the manager had none.
     * When null, getDuplicateResults returns an empty list and the delete task skips every file.
     * The delete task removes entries from the lists inside its maps, so later list requests see
     * the shrunken groups.
     */
    private DuplicateResults duplicateResults;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy, which unbinds toolbar
     * and toolbarText.
     */
    private Unbinder unbinder;
    /**
     * Indices read from the intent extra named by R.string.selectedItems; only the values 0 to 4
     * choose a category in onCreate.
     */
    private ArrayList<Integer> selectedItems;

    // Widgets

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Public, unlike toolbar; it carries the screen heading set in onCreate because the toolbar's
     * own title is blanked.
     */
    @BindView(R.id.toolbarText)
    public TextView toolbarText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_results);
        // Binding has to follow setContentView, since ButterKnife looks the bound views up in the
        // layout just set; toolbar is null until this line runs.
        unbinder = ButterKnife.bind(this);
        // Blanked so that only toolbarText shows a heading once the toolbar becomes the action
        // bar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        setStatusBarColor(R.color.colorPrimary);
        toolbar.setNavigationOnClickListener(new NavigationClickListener());
        // Relies on setSupportActionBar above having installed the toolbar as the action bar;
        // clicks on the up arrow go to NavigationClickListener.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String category = null;
        // Scan results come from the singleton, not from the intent; if it holds none,
        // duplicateResults stays null.
        if (DuplicateResultsManager.getInstance().getDuplicateResults() != null) {
            duplicateResults = DuplicateResultsManager.getInstance().getDuplicateResults();
        }
        if (getIntent().hasExtra(getString(R.string.selectedItems))) {
            selectedItems = getIntent().getIntegerArrayListExtra(getString(R.string.selectedItems));
        }
        // The checks run in a fixed order and the first index found wins, so only one category is
        // shown even when several were selected. For example, [1, 3] yields audio, and [4, 0]
        // yields documents because 0 is tested first.
        if (selectedItems.contains(0)) {
            toolbarText.setText("Scan Duplicate Document");
            category = getString(R.string.documents);
        } else if (selectedItems.contains(1)) {
            toolbarText.setText("Scan Duplicate Audio");
            category = getString(R.string.audios);
        } else if (selectedItems.contains(2)) {
            toolbarText.setText("Scan Duplicate video");
            category = getString(R.string.videos);
        } else if (selectedItems.contains(3)) {
            toolbarText.setText("Scan Duplicate Images");
            category = getString(R.string.images);
        } else if (selectedItems.contains(4)) {
            toolbarText.setText("Scan All Other Files");
            category = getString(R.string.others);
        }
        // With none of 0 to 4 present, category stays null and the activity stays up with an empty
        // frame and no fragment.
        if (category == null) {
            return;
        }
        Fragment fragment = new DuplicateItemsFragment();
        Bundle bundle = new Bundle();
        // The fragment gets the category under the key R.string.category; the same string
        // resources are what getDuplicateResults and the colour and drawable helpers compare
        // against.
        bundle.putString(getString(R.string.category), category);
        fragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Pops any back-stack entry before the replace; the new transaction itself is not added to
        // the back stack.
        getSupportFragmentManager().popBackStack();
        transaction.replace(R.id.duplicateframe, fragment);
        transaction.commit();

    }

    /**
     * Only calls through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as current on every resume, so ActivityManager points here again
        // after a return from another screen.
        ActivityManager.getInstance().setCurrentActivity(this);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before super, so the caller gets it whether the user backs out or taps
        // OK in the after-delete dialog, which routes through here.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and releases the bound view fields.
        unbinder.unbind();
    }

    /**
     * Builds the adapter list for a category string. apk, zip and vcf each use one map, while
     * audios, videos, images, documents and others join several suffix maps in the order written
     * in each branch. Every map is flattened by mapHashMapToList, and the headers are then
     * renumbered across the whole list. An unknown category or a null duplicateResults gives an
     * empty list. A null category throws at the first equals when results exist.
     */
    @Override
    public ArrayList<Object> getDuplicateResults(String category) {
        ArrayList<Object> list = new ArrayList<>();
        if (duplicateResults != null) {
            HashMap<Long, ArrayList<File>> fileList;
            // apk has a branch of its own but is not part of others, while zip and vcf appear both
            // alone and inside others.
            if (category.equals(getString(R.string.apk))) {

                fileList = duplicateResults.getApk();
                list = mapHashMapToList(fileList);
            } else if (category.equals(getString(R.string.zip))) {
                fileList = duplicateResults.getZip();
                list = mapHashMapToList(fileList);
            } else if (category.equals(getString(R.string.vcf))) {
                fileList = duplicateResults.getVcf();
                list = mapHashMapToList(fileList);
            } else if (category.equals(getString(R.string.audios))) {
                // Audio joins seven maps in this order: mp3, aac, amr, m4a, ogg, wav and flac.
                // Their groups appear in the final list in that same order.
                ArrayList<Object> tempList;
                fileList = duplicateResults.getMp3();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getAac();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getAmr();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getM4a();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getOgg();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getWav();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getFlac();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
            } else if (category.equals(getString(R.string.videos))) {
                // Video joins the 3gp, mp4, mkv and webm maps in that order.
                ArrayList<Object> tempList;
                fileList = duplicateResults.get_3gp();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getMp4();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getMkv();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getWebm();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
            } else if (category.equals(getString(R.string.images))) {
                // Images join jpg, jpeg, png, bmp and gif. Each map keeps its own groups, so files
                // from the jpg map and the jpeg map never fall under one header.
                ArrayList<Object> tempList;
                fileList = duplicateResults.getJpg();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getJpeg();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getPng();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getBmp();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getGif();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
            } else if (category.equals(getString(R.string.documents))) {
                // Documents join doc, docx, html, pdf, txt, xml and xlsx in that order.
                ArrayList<Object> tempList;
                fileList = duplicateResults.getDoc();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getDocx();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getHtml();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getPdf();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getTxt();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getXml();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
                fileList = duplicateResults.getXlsx();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
            } else if (category.equals(getString(R.string.others))) {
                // Others joins zip, vcf, js, css, dat, cache, nomedia and emptyshow in that order.
                ArrayList<Object> tempList;
                fileList = duplicateResults.getZip();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }


                fileList = duplicateResults.getVcf();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getJs();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getCss();
                tempList = mapHashMapToList(fileList);
                // Logs the size of the flattened css list, with its header entries included.
                Log.i(TAG, "getDuplicateResults: " + tempList.size());
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getDat();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getCache();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getNomedia();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }

                fileList = duplicateResults.getEmptyshow();
                tempList = mapHashMapToList(fileList);
                if (tempList.size() > 0) {
                    list.addAll(tempList);
                }
            }
        }
        // Renumber the group headers across all merged categories
        int counter = 1;
        // Each mapHashMapToList call numbers its own headers from 1, so the headers repeat after
        // merging. For example, mp3 giving [1, d, d, 2, d, d] and aac giving [1, d, d] join to
        // headers 1, 2, 1, and this pass rewrites them to 1, 2, 3. Duplicate rows are not Integer
        // and are left untouched.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof Integer) {
                list.set(i, counter);
                counter++;
            }
        }
        return list;
    }

    /**
     * Returns at once; deletion, progress and the summary dialog all follow asynchronously from a
     * new task started on each call.
     */
    @Override
    public void deleteDuplicateFile(String category, ArrayList<File> filesToDelete, ArrayList<File> filesToRemove) {
        new DeleteAsyntask(category, filesToDelete, filesToRemove).execute();
    }

    /**
     * Runs deletion off the UI thread. onPreExecute opens a progress dialog, doInBackground
     * deletes files and posts progress, and onPostExecute closes the dialog and shows the count.
     * As an inner class it reads the activity's duplicateResults and calls its helpers.
     */
    public class DeleteAsyntask extends AsyncTask<Void, Void, Integer> {
        ArrayList<File> filesToDelete;
        String category;
        ArrayList<File> filesToRemove;

        public DeleteAsyntask(String category, ArrayList<File> filesToDelete, ArrayList<File> filesToRemove) {
            this.category = category;
            this.filesToDelete = filesToDelete;
            this.filesToRemove = filesToRemove;
        }

        @Override
        protected void onPreExecute() {
            try {
                // setInstanceNull runs before getInstance is asked to show the new dialog. The
                // dialog's range is filesToDelete.size(), and its drawable and colour come from
                // the category helpers. Any exception here is printed, and doInBackground still
                // runs.
                ProgressDialogManager.getInstance().setInstanceNull();
                ProgressDialogManager.getInstance().showProgressDialog(DuplicateResultsActivity.this, getString(R.string.deleting_duplicates), false, filesToDelete.size(),getProgressDrawable(category),getColor(category));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns how many entries of filesToDelete are gone afterwards. Delete failures are
         * swallowed below, but such a file is neither counted nor taken off the results. With 3
         * files deleted and no stop, count ends at 4 and the method returns 3. If the stop flag is
         * seen before the first file, it returns 0.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int count = 1;
            // With a null category or no scan results the loop is skipped; count stays 1 and the
            // method returns 0.
            if (category != null && duplicateResults != null) {
                for (File file : filesToDelete) {
                    // Checked before each file. A file that breaks out here is not counted, while
                    // a break from the inner loop still reaches the count below.
                    if (ProgressDialogManager.getInstance().getFlag()) {
                        break;
                    }
                    // The map is chosen by the file's own name suffix, not by category. A file
                    // whose suffix has no map, or whose map is empty, gets null and is not
                    // deleted.
                    HashMap<Long, ArrayList<File>> hashMap = getAllFilesOfGivenCategory(category, file);
                    // Copied into a local because the Runnable may capture only an effectively
                    // final variable. It holds the count before this file is handled, so the first
                    // file shows progress 1.
                    int finalCount = count;
                    // Progress is set through runOnUiThread because doInBackground runs on a
                    // worker thread and the dialog belongs to the UI thread.
                    DuplicateResultsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ProgressDialogManager.getInstance().setProgress(finalCount);
                        }
                    });
                    if (hashMap != null) {
                        // The group is the one that lists this file; a file in no group is
                        // not deleted.
                        ArrayList<File> files = null;
                        // Every group is scanned, and the last group that contains the file wins;
                        // contains uses File.equals, which compares abstract path names.
                        for (ArrayList<File> group : hashMap.values())
                            if (group.contains(file))
                                files = group;
                        if (files != null && files.size() > 0) {
                            for (int j = 0; j < files.size(); j++) {
                                if (ProgressDialogManager.getInstance().getFlag()) {
                                    break;
                                }
                                // Matches on the path string, and the loop keeps going after a
                                // match, so repeated entries of one path in a group are each
                                // handled.
                                if (files.get(j).getPath().equals(file.getPath())) {
                                    File singleFile = files.get(j);
                                    Log.i(TAG, "deleteDuplicateFile: " + singleFile.getAbsolutePath());
                                    // On Lollipop and later, a file under a detected secondary
                                    // volume is deleted through the storage tree, and any other
                                    // file uses File.delete. If getDocumentFile returns null, the
                                    // delete call throws, the catch prints it, and the file stays
                                    // where it is.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && DuplicateResultsActivity.isOnExtSdCard(singleFile, DuplicateResultsActivity.this)) {
                                        try {

                                            getDocumentFile(singleFile, false, DuplicateResultsActivity.this).delete();
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }


                                    } else {

                                        try {

                                            // Exceptions are dropped and the boolean result is not
                                            // read; the exists check below decides whether the
                                            // entry leaves the group.
                                            singleFile.delete();
                                        } catch (Exception e) {

                                        }
                                    }

                                    // A deleted file leaves the list held inside
                                    // duplicateResults' map, so a later getDuplicateResults call
                                    // no longer lists it.
                                    if (!singleFile.exists()) {
                                        files.remove(j);
                                        // Stay on the same index, the next element has shifted into it
                                        j--;
                                    }


                                }
                            }
                        }
                    }
                    // Counts by the file's state on disk, so a file that was already missing
                    // before the task started also counts.
                    if (!file.exists())
                        count++;
                }
            }
            // count starts at 1, so subtracting 1 turns it into the number of files removed.
            if (count > 0) {
                return count - 1;
            } else {
                return count;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.i(TAG, "onPostExecute: " + result);

            // Runs on the UI thread, so the progress dialog is closed before the summary dialog is
            // built.
            ProgressDialogManager.getInstance().hideProgressDialog();
            afterdelete(result, category);
        }
    }

    /**
     * Shows a summary dialog with the removed count that cannot be cancelled by back or an outside
     * touch. Its OK button is the only way out, and it leaves through onBackPressed, which sets
     * RESULT_OK.
     */
    @SuppressLint("NewApi")
    private void afterdelete(int result, String category) {
        AlertDialog.Builder builder = new AlertDialog.Builder(DuplicateResultsActivity.this);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(DuplicateResultsActivity.this);
        View view = layoutInflaterAndroid.inflate(R.layout.after_delete_dialog, null);
        builder.setView(view);
        builder.setCancelable(false);
        Button btnOk = (Button) view.findViewById(R.id.okButton);
        TextView freespace = (TextView) view.findViewById(R.id.freeSpace);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.backgroundlayout);
        // For a result of 3 the text is "3" followed by " File Removed" on the next line.
        freespace.setText("" + result + "\n File Removed");

        final AlertDialog dialog = builder.create();
        // Requested before show, when window features can still be changed. The transparent window
        // background leaves only the inflated layout's own background visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        // Set after show; the button exists from inflation onward, so the order does not matter
        // for the lookup.
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * Returns the same gradient drawable for every category string, unknown ones included. It
     * returns null when there is no application context, or on an exception such as a null
     * category throwing at equals.
     */
    public Drawable getDrawable(String category) {
        if (getApplicationContext() == null) {
            return null;
        }
        try {

            if (category.equals(getString(R.string.apk))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.zip))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.vcf))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.audios))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.videos))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.images))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.documents))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            }

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns white when no context is available or lookup fails.
     */
    private int getColor(String category) {
        if (getApplicationContext() == null) {
            return Color.WHITE;
        }
        try {

            // Every branch, the final else included, resolves colorPrimary, so the category
            // changes nothing here; a null category throws at equals and ends in the catch, which
            // gives white.
            if (category.equals(getString(R.string.apk))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.zip))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.vcf))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.audios))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.videos))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.images))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else if (category.equals(getString(R.string.documents))) {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            } else {
                return ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            }

        } catch (Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());

            return Color.WHITE;
        }
    }

    /**
     * Same lookup as getDrawable, but it logs the failure before returning null; the delete task
     * passes the result to the progress dialog.
     */
    public Drawable getProgressDrawable(String category) {
        if (getApplicationContext() == null) {
            return null;
        }
        try {

            if (category.equals(getString(R.string.apk))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.zip))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.vcf))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.audios))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.videos))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.images))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else if (category.equals(getString(R.string.documents))) {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            } else {
                return ContextCompat.getDrawable(getApplicationContext(), R.drawable.gradient);
            }

        } catch (Exception e) {
            LogHelper.logE(TAG, "Failed to set the Delete Now Layout text color: " + e.getLocalizedMessage());

            return null;
        }
    }

    /**
     * Maps a plain File on a secondary volume to its DocumentFile by walking the tree URI stored
     * under "sdCardUri" in the default preferences. It returns null when the file is under no
     * detected volume, its path cannot be made canonical, or no URI is stored. When the file is
     * the volume root itself, it returns the tree root.
     */
    @Nullable
    private DocumentFile getDocumentFile(File file, boolean isDirectory, Context context) {
        String baseFolder;
        DocumentFile documentFile;
        String treeUriStr = PreferenceManager.getDefaultSharedPreferences(context).getString("sdCardUri", "");
        Log.i(TAG, "getDocumentFile: 12 " + treeUriStr + context);
        baseFolder = getExtSdCardFolder(file, context);
        Log.i(TAG, "getDocumentFile: basefolder " + baseFolder + context);
        boolean originalDirectory = false;
        if (baseFolder == null) {
            return null;
        }
        String relativePath = null;
        try {
            String fullPath = file.getCanonicalPath();
            if (!baseFolder.equals(fullPath)) {
                // Drops the volume root and the slash after it: base "/storage/sdcard1" and file
                // "/storage/sdcard1/DCIM/a.jpg" give "DCIM/a.jpg".
                relativePath = fullPath.substring(baseFolder.length() + 1);
            } else {
                originalDirectory = true;
            }
        } catch (IOException e) {
            return null;
        } catch (Exception f) {
            // Any failure other than IOException is treated as if the file were the volume root,
            // so the tree root is returned.
            originalDirectory = true;

        }
        Uri treeUri = null;
        // An empty stored string counts as no URI, and the method then returns null.
        if (treeUriStr != null && !treeUriStr.equals("")) {
            treeUri = Uri.parse(treeUriStr);
        }
        if (treeUri == null) {
            return null;
        }
        Log.i(TAG, "getDocumentFile: " + treeUri);
        // start with root of SD card and then parse through document tree.
        documentFile = DocumentFile.fromTreeUri(context, treeUri);
        Log.i(TAG, "getDocumentFile: trreuri" + documentFile);
        if (originalDirectory) {
            return documentFile;
        }
        // "\\/" is a regex for a single slash, so "DCIM/a.jpg" splits into "DCIM" and "a.jpg", and
        // each part is one step down the tree.
        String[] parts = relativePath.split("\\/");
        for (int i = 0; i < parts.length; i++) {
            Log.i(TAG, "getDocumentFile: " + parts[i]);
            DocumentFile nextDocument = documentFile.findFile(parts[i]);
            Log.i(TAG, "getDocumentFile: nextdoc " + nextDocument);
            if (nextDocument == null) {
                // A missing part is created, as a directory if more parts follow or isDirectory is
                // set, otherwise as a file of MIME type "image". The delete path passes false, so
                // a last part the tree cannot find is created here and then deleted by the caller.
                if ((i < parts.length - 1) || isDirectory) {
                    Log.i(TAG, "getDocumentFile: if " + nextDocument);
                    nextDocument = documentFile.createDirectory(parts[i]);
                } else {
                    Log.i(TAG, "getDocumentFile: else " + nextDocument);
                    nextDocument = documentFile.createFile("image", parts[i]);
                }
            }
            documentFile = nextDocument;


        }

        return documentFile;
    }

    /**
     * Returns the first detected volume root that is a string prefix of the file's canonical path,
     * or null if none matches or the path cannot be resolved.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getExtSdCardFolder(File file, Context context) {
        String[] extSdPaths = getExtSdCardPaths(context);
        try {
            for (int i = 0; i < extSdPaths.length; i++) {
                if (file.getCanonicalPath().startsWith(extSdPaths[i])) {
                    return extSdPaths[i];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String[] getExtSdCardPaths(Context context) {
        List<String> paths = new ArrayList<>();
        Log.i("getExtSdCardPaths", "getExtSdCardPaths: " + context);
        // getExternalFilesDirs gives one app directory per volume, with null for unavailable ones.
        // The entry equal to getExternalFilesDir is the primary volume and is skipped, which
        // leaves only secondary volumes.
        for (File file : context.getExternalFilesDirs("external")) {
            if (file != null && !file.equals(context.getExternalFilesDir("external"))) {
                // The volume root is everything before "/Android/data":
                // "/storage/sdcard1/Android/data/app/files/external" gives "/storage/sdcard1". A
                // directory without that segment is logged and skipped.
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0) {
                    Log.w("log", "Unexpected external file dir: " + file.getAbsolutePath());
                } else {
                    String path = file.getAbsolutePath().substring(0, index);
                    try {
                        // Made canonical so it compares like with like against the
                        // getCanonicalPath prefix test in getExtSdCardFolder.
                        path = new File(path).getCanonicalPath();
                    } catch (IOException e) {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        if (paths.isEmpty()) {
            // Just hard code it, let's hope it's a consistent name from Android version to Android version.
            paths.add("/storage/sdcard1");
        }
        // Always has at least one entry, because of the fallback above.
        return paths.toArray(new String[0]);
    }

    /**
     * True whenever a detected root, or the fallback path, prefixes the file's canonical path.
     * getExternalFilesDirs needs API 19, and the shown caller checks for Lollipop first.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean isOnExtSdCard(File file, Context context) {
        return getExtSdCardFolder(file, context) != null;
    }

    /**
     * Picks the suffix map for one file name with case-sensitive endsWith, so "photo.JPG" matches
     * nothing and gives null. It also gives null when the matching map is null or has no keys, and
     * category is not consulted. duplicateResults is read without a null check, so callers must
     * check it first, as doInBackground does.
     */
    private HashMap<Long, ArrayList<File>> getAllFilesOfGivenCategory(String category, File file) {
        String name = file.getName();
        if (name.endsWith(".apk")) {

            if (duplicateResults.getApk() != null && duplicateResults.getApk().keySet().size() > 0) {
                return duplicateResults.getApk();
            }
        } else if (name.endsWith(".zip")) {
            if (duplicateResults.getZip() != null && duplicateResults.getZip().keySet().size() > 0) {
                return duplicateResults.getZip();
            }
        } else if (name.endsWith(".vcf")) {
            if (duplicateResults.getVcf() != null && duplicateResults.getVcf().keySet().size() > 0) {
                return duplicateResults.getVcf();
            }
        } else if (name.endsWith(".mp3")) {
            if (duplicateResults.getMp3() != null && duplicateResults.getMp3().keySet().size() > 0) {
                return duplicateResults.getMp3();
            }
        } else if (name.endsWith(".aac")) {
            if (duplicateResults.getAac() != null && duplicateResults.getAac().keySet().size() > 0) {
                return duplicateResults.getAac();
            }
        } else if (name.endsWith(".amr")) {
            if (duplicateResults.getAmr() != null && duplicateResults.getAmr().keySet().size() > 0) {
                return duplicateResults.getAmr();
            }
        } else if (name.endsWith(".m4a")) {
            if (duplicateResults.getM4a() != null && duplicateResults.getM4a().keySet().size() > 0) {
                return duplicateResults.getM4a();
            }
        } else if (name.endsWith(".ogg")) {
            if (duplicateResults.getOgg() != null && duplicateResults.getOgg().keySet().size() > 0) {
                return duplicateResults.getOgg();
            }
        } else if (name.endsWith(".wav")) {
            if (duplicateResults.getWav() != null && duplicateResults.getWav().keySet().size() > 0) {
                return duplicateResults.getWav();
            }
        } else if (name.endsWith(".flac")) {
            if (duplicateResults.getFlac() != null && duplicateResults.getFlac().keySet().size() > 0) {
                return duplicateResults.getFlac();
            }
        } else if (name.endsWith(".3gp")) {
            if (duplicateResults.get_3gp() != null && duplicateResults.get_3gp().keySet().size() > 0) {
                return duplicateResults.get_3gp();
            }
        } else if (name.endsWith(".mp4")) {
            if (duplicateResults.getMp4() != null && duplicateResults.getMp4().keySet().size() > 0) {
                return duplicateResults.getMp4();
            }
        } else if (name.endsWith(".mkv")) {
            if (duplicateResults.getMkv() != null && duplicateResults.getMkv().keySet().size() > 0) {
                return duplicateResults.getMkv();
            }
        } else if (name.endsWith(".webm")) {
            if (duplicateResults.getWebm() != null && duplicateResults.getWebm().keySet().size() > 0) {
                return duplicateResults.getWebm();
            }
        } else if (name.endsWith(".jpg")) {
            if (duplicateResults.getJpg() != null && duplicateResults.getJpg().keySet().size() > 0) {
                return duplicateResults.getJpg();
            }
        } else if (name.endsWith(".jpeg")) {
            if (duplicateResults.getJpeg() != null && duplicateResults.getJpeg().keySet().size() > 0) {
                return duplicateResults.getJpeg();
            }
        } else if (name.endsWith(".png")) {
            if (duplicateResults.getPng() != null && duplicateResults.getPng().keySet().size() > 0) {
                return duplicateResults.getPng();
            }
        } else if (name.endsWith(".bmp")) {
            if (duplicateResults.getBmp() != null && duplicateResults.getBmp().keySet().size() > 0) {
                return duplicateResults.getBmp();
            }
        } else if (name.endsWith(".gif")) {
            if (duplicateResults.getGif() != null && duplicateResults.getGif().keySet().size() > 0) {
                return duplicateResults.getGif();
            }
        } else if (name.endsWith(".doc")) {
            if (duplicateResults.getDoc() != null && duplicateResults.getDoc().keySet().size() > 0) {
                return duplicateResults.getDoc();
            }
        } else if (name.endsWith(".docx")) {
            if (duplicateResults.getDocx() != null && duplicateResults.getDocx().keySet().size() > 0) {
                return duplicateResults.getDocx();
            }
        } else if (name.endsWith(".html")) {
            if (duplicateResults.getHtml() != null && duplicateResults.getHtml().keySet().size() > 0) {
                return duplicateResults.getHtml();
            }
        } else if (name.endsWith(".pdf")) {
            if (duplicateResults.getPdf() != null && duplicateResults.getPdf().keySet().size() > 0) {
                return duplicateResults.getPdf();
            }
        } else if (name.endsWith(".txt")) {
            if (duplicateResults.getTxt() != null && duplicateResults.getTxt().keySet().size() > 0) {
                return duplicateResults.getTxt();
            }
        } else if (name.endsWith(".xml")) {
            if (duplicateResults.getXml() != null && duplicateResults.getXml().keySet().size() > 0) {
                return duplicateResults.getXml();
            }
        } else if (name.endsWith(".xlsx")) {
            if (duplicateResults.getXlsx() != null && duplicateResults.getXlsx().keySet().size() > 0) {
                return duplicateResults.getXlsx();
            }
        } else if (name.endsWith(".js")) {
            if (duplicateResults.getJs() != null && duplicateResults.getJs().keySet().size() > 0) {
                return duplicateResults.getJs();
            }
        } else if (name.endsWith(".css")) {
            if (duplicateResults.getCss() != null && duplicateResults.getCss().keySet().size() > 0) {
                return duplicateResults.getCss();
            }
        } else if (name.endsWith(".dat")) {
            if (duplicateResults.getDat() != null && duplicateResults.getDat().keySet().size() > 0) {
                return duplicateResults.getDat();
            }
        } else if (name.endsWith(".cache")) {
            if (duplicateResults.getCache() != null && duplicateResults.getCache().keySet().size() > 0) {
                return duplicateResults.getCache();
            }
        } else if (name.endsWith(".nomedia")) {
            if (duplicateResults.getNomedia() != null && duplicateResults.getNomedia().keySet().size() > 0) {
                return duplicateResults.getNomedia();
            }
        } else if (name.endsWith(".emptyshow")) {
            if (duplicateResults.getEmptyshow() != null && duplicateResults.getEmptyshow().keySet().size() > 0) {
                return duplicateResults.getEmptyshow();
            }
        }
        return null;
    }

    /**
     * Flattens one map of duplicate groups into the adapter's list shape: an Integer header for
     * each group, followed by one Duplicate per file in that group. A null or empty map gives an empty
     * list. Groups whose file list is null or empty get no header and do not advance the counter.
     */
    private ArrayList<Object> mapHashMapToList(HashMap<Long, ArrayList<File>> fileList) {
        ArrayList<Object> list = new ArrayList<>();
        if (fileList != null && fileList.size() > 0) {

            // Groups follow HashMap key order, so they are not sorted by size.
            ArrayList<Long> keyList = new ArrayList<>(fileList.keySet());
            // Restarts at 1 for every map, which is why getDuplicateResults renumbers headers
            // after joining several maps.
            int counter = 1;
            for (Long item : keyList) {
                ArrayList<File> files = fileList.get(item);
                if (files != null && files.size() > 0) {
                    list.add(counter);
                    for (int i = 0; i < files.size(); i++) {
                        Duplicate duplicate = new Duplicate();
                        duplicate.setFile(files.get(i));
                        // Only the first file of each group is set unchecked here, and the rest
                        // keep whatever state a new Duplicate starts with. For a group [a, b, c]
                        // the rows are header 1, a unchecked, then b and c at the default.
                        if (i == 0) {
                            duplicate.setChecked(false);
                        }
                        list.add(duplicate);
                    }
                    counter++;
                }
            }

        }
        return list;
    }

    /**
     * The body is empty, so the call in onCreate leaves the status bar as the theme sets it.
     */
    private void setStatusBarColor(int resourceId) {
    }

    /**
     * Required by ViewPager.OnPageChangeListener and left empty, like the two callbacks below, so
     * page events do nothing in this class.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    /**
     * Handles the toolbar's up arrow. It sets RESULT_OK like onBackPressed, but calls finish
     * directly instead of going through the back-press handling.
     */
    class NavigationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
