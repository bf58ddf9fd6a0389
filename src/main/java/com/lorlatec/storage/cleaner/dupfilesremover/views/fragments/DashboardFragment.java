/*
 * Shows the dashboard where the user picks one file category to scan, and makes sure the storage
 * permissions are held first. The host context is cast in onAttach and receives two callbacks. It
 * gets collectRequiredData once the permissions are in place, and onPageChanged to move to the
 * scan page with the chosen category. onCreateView binds the five category rows. onActivityCreated
 * tags each row with a category code, attaches the shared click handler and then starts the
 * permission flow. The flag isRequiredDataCollected is set when collection is triggered and stops
 * onActivityCreated from starting the flow again on the same instance.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.CollectRequiredDataListener;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.PageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DashboardFragment extends Fragment {

    private final String TAG = DashboardFragment.class.getSimpleName();
    AppCompatButton checked;
    @BindView(R.id.linear_scan_images)
    LinearLayout linear_scan_images;
    @BindView(R.id.linear_scan_audio)
    LinearLayout linear_scan_audio;
    @BindView(R.id.linear_scan_video)
    LinearLayout linear_scan_video;
    @BindView(R.id.linear_scan_doc)
    LinearLayout linear_scan_doc;
    @BindView(R.id.linear_scanall)
    LinearLayout linear_scanall;
    private Unbinder unbinder;
    private PageChangeListener listener;
    /**
     * Maps an extension key, taken from a string resource, to its files; getTotalOfCategory reads
     * it.
     */
    private HashMap<String, ArrayList<File>> requiredContent;
    /**
     * Set just before collectRequiredData is called, either in getPermissions or in
     * onRequestPermissionsResult. While it is false, onActivityCreated starts the permission flow.
     */
    private boolean isRequiredDataCollected = false;
    /**
     * All five rows share this handler, and the row's tag names the category. The tag is a numeric
     * string set in onActivityCreated. For example, the images row carries "3", which becomes the
     * list [3] passed to onPageChanged with page index 1.
     */
    View.OnClickListener buttonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String choiceToScan = (String) v.getTag();
            Log.i(TAG, "onClick: " + choiceToScan);


                // Before Android 6.0, storage permissions are granted at install, so the scan page
                // opens without a runtime check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    ArrayList<Integer> itemsToScan = getSelectedItemsToScan(Integer.valueOf(choiceToScan));
                    if (itemsToScan.size() == 0) {
                        Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                    } else {
                        if (listener != null) {
                            //Changing page to next page and also, sending selected category to For Scanning.
                            listener.onPageChanged(1, itemsToScan);
                        }
                    }
                } else {
                    // On 6.0 and later, both PERMISSIONS entries must be granted to proceed.
                    // Otherwise the click only starts the request, and the user has to tap the row
                    // again after granting.
                    if (hasPermissions(getContext(), PERMISSIONS)){

                            ArrayList<Integer> itemsToScan = getSelectedItemsToScan(Integer.valueOf(choiceToScan));

                            if (itemsToScan.size() == 0) {
                                Toast.makeText(getContext(), "Please Select Any Option to Start Scanning", Toast.LENGTH_SHORT).show();
                            } else {
                                if (listener != null) {
                                    //Changing page to next page and also, sending selected category to For Scanning.
                                    listener.onPageChanged(1, itemsToScan);
                                }
                            }


                    } else {
                        getPermissions();
                    }
                }
            }
        };


    private CollectRequiredDataListener collectDataListener;

    /**
     * The context this fragment is attached to.
     */
    public Context con;

    public DashboardFragment() {
        // Required empty public constructor
    }


    /**
     * If the context lacks either interface, the ClassCastException is only logged. If the first
     * cast succeeds and the second fails, listener is set but collectDataListener and con stay
     * null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (PageChangeListener) context;
            collectDataListener = (CollectRequiredDataListener) context;
            con = context;
        } catch (ClassCastException e) {
            LogHelper.logE(TAG, context.toString() +
                    " must implement PageChangeListener & CollectRequiredDataListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_duplicate, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // Category codes stored as row tags are documents 0, audio 1, video 2, images 3 and all 4.
        // The click handler parses them back with Integer.valueOf, so they must stay numeric
        // strings.
        String images = Integer.toString(3);
        String audio = Integer.toString(1);
        String video = Integer.toString(2);
        String documents = Integer.toString(0);
        String all = Integer.toString(4);


        linear_scan_images.setTag(images);
        linear_scan_audio.setTag(audio);
        linear_scan_video.setTag(video);
        linear_scan_doc.setTag(documents);
        linear_scanall.setTag(all);

        linear_scan_images.setOnClickListener(buttonClick);
        linear_scan_audio.setOnClickListener(buttonClick);
        linear_scan_video.setOnClickListener(buttonClick);
        linear_scan_doc.setOnClickListener(buttonClick);
        linear_scanall.setOnClickListener(buttonClick);

        // Either asks for permissions or, if they are already held, starts data collection
        // directly. Skipped when collection was already triggered on this instance.
        if (!isRequiredDataCollected) {
            getPermissions();
        }


    }


    /**
     * A pager calls this when the page becomes visible or hidden. Only on becoming visible does it
     * ask the host to show the toolbar and log the external storage path.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (listener != null) {
                listener.hideToolbar(false);
            }
            LogHelper.logD(TAG, "External storage directory: "
                    + Environment.getExternalStorageDirectory());
        }
    }

    /**
     * Returns true without checking below API 23, or when context or permissions is null.
     * Otherwise it returns false at the first permission not granted; for example, read granted
     * but write denied gives false.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                    return false;
                }
            }
        }
        return true;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 matches every requestPermissions call here. Once all are granted it marks data
        // collected and starts collection; after a denial a scan button asks again.
        if (requestCode == 1) {

            if (hasPermissions(getContext(), PERMISSIONS)) {

                isRequiredDataCollected = true;
                collectDataListener.collectRequiredData();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound row fields; the binding throws IllegalStateException if unbind runs a
        // second time.
        unbinder.unbind();
    }

    public void updateDashboardContent(HashMap<String, ArrayList<File>> hashMap) {
    }

    /**
     * On API 23 and later, missing permissions are requested with code 1, and the result arrives
     * in onRequestPermissionsResult. If the permissions are already held, or on older versions,
     * collection starts here. Both direct paths are gated on listener being non-null, not on
     * collectDataListener.
     */
    private void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (!hasPermissions(getContext(), PERMISSIONS)) {
                requestPermissions(PERMISSIONS, 1);
            } else {
                if (listener != null) {

                    isRequiredDataCollected = true;
                    collectDataListener.collectRequiredData();
                }
            }
        } else {
            if (listener != null) {

                isRequiredDataCollected = true;
                collectDataListener.collectRequiredData();
            }
        }
    }

    /**
     * Counts the files for a category name. For apk, zip and vcf, the category string itself is
     * the map key. For audios, videos, images, documents and others, it adds up the lists under
     * several extension keys; for example, images sums jpg, jpeg, png, bmp and gif. Any other name
     * returns 0. The keys come from string resources, so they must match the ones used when
     * requiredContent is filled.
     */
    private int getTotalOfCategory(String category) {
        int total = 0;
        if (category.equals(getString(R.string.apk))) {
            total += requiredContent.get(category).size();
        } else if (category.equals(getString(R.string.zip))) {
            total += requiredContent.get(category).size();
        } else if (category.equals(getString(R.string.vcf))) {
            total += requiredContent.get(category).size();
        } else if (category.equals("audios")) {
            total += requiredContent.get(getString(R.string.mp3)).size();

            total += requiredContent.get(getString(R.string.aac)).size();
            total += requiredContent.get(getString(R.string.amr)).size();
            total += requiredContent.get(getString(R.string.m4a)).size();
            total += requiredContent.get(getString(R.string.ogg)).size();
            total += requiredContent.get(getString(R.string.wav)).size();
            total += requiredContent.get(getString(R.string.flac)).size();
        } else if (category.equals("videos")) {
            total += requiredContent.get(getString(R.string._3gp)).size();
            total += requiredContent.get(getString(R.string.mp4)).size();
            total += requiredContent.get(getString(R.string.mkv)).size();
            total += requiredContent.get(getString(R.string.webm)).size();
        } else if (category.equals("images")) {
            total += requiredContent.get(getString(R.string.jpg)).size();
            total += requiredContent.get(getString(R.string.jpeg)).size();
            total += requiredContent.get(getString(R.string.png)).size();
            total += requiredContent.get(getString(R.string.bmp)).size();
            total += requiredContent.get(getString(R.string.gif)).size();
        } else if (category.equals("documents")) {
            total += requiredContent.get(getString(R.string.doc)).size();
            total += requiredContent.get(getString(R.string.docx)).size();
            total += requiredContent.get(getString(R.string.html)).size();
            total += requiredContent.get(getString(R.string.pdf)).size();
            total += requiredContent.get(getString(R.string.txt)).size();
            total += requiredContent.get(getString(R.string.xml)).size();
            total += requiredContent.get(getString(R.string.xlsx)).size();
        } else if (category.equals("others")) {
            total += requiredContent.get(getString(R.string.js)).size();
            total += requiredContent.get(getString(R.string.css)).size();
            total += requiredContent.get(getString(R.string.dat)).size();
            total += requiredContent.get(getString(R.string.cache)).size();
            total += requiredContent.get(getString(R.string.nomedia)).size();
            total += requiredContent.get(getString(R.string.emptyshow)).size();
        }
        return total;
    }

    /**
     * Wraps the single chosen code in a list, which is the form onPageChanged takes; for example,
     * choice 4 gives [4].
     */
    private ArrayList<Integer> getSelectedItemsToScan(int choice) {
        ArrayList<Integer> returningData = new ArrayList<>();


        returningData.add(choice);


        return returningData;
    }

    /**
     * Requested together, and hasPermissions needs every entry granted.
     */
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
