/*
 * Runs a duplicate-file finder screen: a pager of fragments whose page changes come from callbacks
 * rather than swipes, a background scan that sorts files on external storage into per-extension
 * lists, and the duplicate search those lists feed. collectRequiredData replaces requiredContent
 * with a fresh map of empty lists, fills it on a worker thread by walking the primary storage and
 * then each extra storage root, and finally hands the whole map to the dashboard fragment on the
 * UI thread. getDuplicates reads one of those lists, groups its files by length and then compares
 * their contents. Because requiredContent is only assigned during a collection, a collection has
 * to run before getDuplicates is called. Page state moves between onPageChanged, onBackPressed and
 * onResume through currentPage, and the selection made when page 1 is reached is kept in
 * selectedItems.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.os.EnvironmentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.customviews.FixedViewPager;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.CollectRequiredDataListener;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.PageChangeListener;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.ActivityManager;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.ProgressDialogManager;
import com.lorlatec.storage.cleaner.dupfilesremover.views.adapters.FixedViewPagerAdapter;
import com.lorlatec.storage.cleaner.dupfilesremover.views.fragments.DashboardFragment;
import com.lorlatec.storage.cleaner.dupfilesremover.views.fragments.ScanningFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Serves as the host for both listener interfaces, so fragments reach the toolbar, the page
 * switching, the file collection and the duplicate search through this one activity.
 */
public class MainActivity extends AppCompatActivity implements PageChangeListener ,CollectRequiredDataListener {
    /**
     * Log tag used by every log call here except the one in contentEquals' inner catch.
     */
    private final String TAG = MainActivity.class.getSimpleName();
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.viewpager)
    FixedViewPager viewPager;

    @BindView(R.id.toolbarText)
    public TextView toolbarText;

    /**
     * Created in onCreate and used later to reach the fragment at index 1 and the dashboard
     * fragment.
     */
    private FixedViewPagerAdapter fixedViewPagerAdapter;
    private Unbinder unbinder;
    /**
     * Assigned only by onPageChanged, and only when the target page is 1 and the list is non-null;
     * until then getSelectedItems returns null.
     */
    private ArrayList<Integer> selectedItems;
    /**
     * Maps each category key, which is a string resource value, to the files found with that
     * extension. It stays null until the first collection, and each collection installs a new map
     * instead of clearing the old one.
     */
    private HashMap<String, ArrayList<File>> requiredContent;
    /**
     * -1 means no page has been recorded yet, so onResume leaves the pager where it is.
     */
    private int currentPage = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, binding and pager setup share a single try; any exception is printed and the
        // activity stays on screen with whatever setup had already finished.
        try {
            setContentView(R.layout.activity_mainduplicate);
            // The binding has to happen before any @BindView field is used; the toolbar and pager
            // calls below depend on it, and onDestroy releases it.
            unbinder = ButterKnife.bind(this);
            toolbar.setNavigationIcon(R.mipmap.back);
            // The default title is blanked because the screen title is shown in the bound
            // toolbarText view instead.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);

            toolbarText.setText("Duplicate File");
            // With paging turned off on the custom pager, every page change in this class goes
            // through setCurrentItem, in onPageChanged, onBackPressed and onResume.
            viewPager.setPagingEnabled(false);
            fixedViewPagerAdapter = new FixedViewPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(fixedViewPagerAdapter);

            toolbar.setNavigationIcon(R.mipmap.back);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Rebuilds the item's title as a SpannableString without adding any spans, then sets it back
     * on the item.
     */
    private void applyFontToMenuItem(MenuItem mi){
        SpannableString mNewTitle = new SpannableString(mi.getTitle());
        mi.setTitle(mNewTitle);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this instance with the ActivityManager singleton on each resume, so the
        // current activity it holds is the one now in the foreground.
        ActivityManager.getInstance().setCurrentActivity(this);

        // Restores the page last recorded by onPageChanged or onBackPressed, for example page 1 if
        // the user left while scanning.
        if (currentPage != -1 && viewPager != null)
            viewPager.setCurrentItem(currentPage, true);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Sends the toolbar's up arrow through onBackPressed so it steps back through pages
        // exactly as the hardware back key does.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a progress dialog that a collection may have left open, so it does not outlive the
        // activity.
        ProgressDialogManager.getInstance().hideProgressDialog();
        // After this call the bound view fields should no longer be used.
        unbinder.unbind();
    }

    /**
     * Opens the given URI with ACTION_VIEW under request code 9. On return onActivityResult resets
     * the toolbar title whatever the code is; when no app can handle the URI, the exception is
     * printed and nothing opens.
     */
    public void uriparse(String uri) {
        try {
            Uri intentUri = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, intentUri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            startActivityForResult(intent, 9);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // The back press finishes the activity only when the pager is on page 0 (or missing).
            // From any later page the pager steps back one page instead.
            if (viewPager != null && viewPager.getCurrentItem() > 0){}
            else
                super.onBackPressed();
            // Coming back from page 1 to page 0 puts the dashboard title back.
            if (viewPager == null || viewPager.getCurrentItem() == 1) {
                  toolbarText.setText("Duplicate File");
            }

            // Example: on page 2 this moves to page 1 and currentPage becomes 1, so a later
            // onResume restores page 1.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            currentPage = viewPager.getCurrentItem();
            // The adapter's item at index 1 is treated as the scanning fragment. If it is visible
            // after the step back, its scan is stopped; otherwise only the back icon is set again.
            final ScanningFragment scanningFragment = (ScanningFragment) fixedViewPagerAdapter.getItem(1);
            if (scanningFragment != null && scanningFragment.isVisible()) {
                scanningFragment.onStopScanningClicked();
            }
            else
            {
                toolbar.setNavigationIcon(R.mipmap.back);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Lets fragments reach the toolbar through the listener interface.
     */
    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Lets fragments change the title text shown in the toolbar.
     */
    @Override
    public TextView getToolbarText() {
        return toolbarText;
    }

    /**
     * Hides or shows the toolbar; showing it also resets the navigation icon to the back arrow.
     */
    @Override
    public void hideToolbar(boolean shouldHide) {

        if (shouldHide) {
            try {
               toolbar.setVisibility(View.GONE);
            } catch (Exception e) {
                LogHelper.logE(TAG, "hideToolbar: " + e.getLocalizedMessage());
            }
        } else {
           toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.mipmap.back);
        }
    }

    @Override
    public void onPageChanged(final int position, final ArrayList<Integer> selectedItems) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only a move to page 1 that carries a non-null list replaces the stored
                // selection, so moves to other pages keep the earlier selection.
                if (position == 1)
                    if (selectedItems != null)
                        MainActivity.this.selectedItems = selectedItems;

                // Recording the position lets onResume and onBackPressed start from the page that
                // is really shown.
                currentPage = position;
                if (MainActivity.this.viewPager != null)
                    MainActivity.this.viewPager.setCurrentItem(position, true);
            }
        }, 500);
    }

    @Override
    public void collectRequiredData() {
        collectRequiredContent();
    }

    @Override
    public ArrayList<Integer> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public HashMap<Long, ArrayList<File>> getDuplicates(String contentType) {
        if (requiredContent.get(contentType) != null)
            return findExactDuplicates(contentType,requiredContent.get(contentType));
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        toolbarText.setText("Duplicate File");

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Returns the root paths of removable external storages, falling back to
     * the vold mount points when none are reported.
     *
     * @return paths to the detected external storages.
     */
    public String[] getExternalStorageDirectories() {
        // When results stays empty after the KitKat-and-later check, the vold mount listing below
        // is used instead.
        List<String> results = new ArrayList<>();
        //Use Environment provided paths if device supports Kitkat or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            File[] externalDirs = getExternalFilesDirs(null);
            if (externalDirs != null && externalDirs.length > 0)
                for (File file : externalDirs) {
                    if (file != null) {
                        // Keeps the part of the path before the app-specific folder, so
                        // "/storage/sdcard1/Android/data/pkg/files" becomes "/storage/sdcard1".
                        String[] pathParts = file.getPath().split("/Android");
                        if (pathParts != null && pathParts.length > 0) {
                            String path = pathParts[0];
                            boolean addPath = false;
                            // From Lollipop on, only removable volumes are kept. On KitKat every
                            // mounted volume but the primary one, which comes first, is kept.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                addPath = Environment.isExternalStorageRemovable(file);
                            else
                                addPath = !file.equals(externalDirs[0]) && Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));

                            if (addPath) {
                                results.add(path);
                            }
                        }
                    }
                }
        }

        // Logs how many storage paths the platform check found before the fallback runs.
        Log.i(TAG, "getExternalStorageDirectories: " + results.size());
        if (results.isEmpty()) {
            String output = "";
            InputStream stream = null;
            try {
                // Runs the shell pipeline with stderr merged into stdout, so any error text also
                // ends up in output.
                Process process = new ProcessBuilder()
                        .command("sh", "-c", "mount | grep /dev/block/vold")
                        .redirectErrorStream(true)
                        .start();
                // The method waits for the process to exit and only then reads its output.
                process.waitFor();
                stream = process.getInputStream();
                byte[] buffer = new byte[1024];
                int read;
                // The output is read in 1024-byte chunks, each decoded on its own with the
                // platform charset and appended to output.
                while ((read = stream.read(buffer)) != -1) {
                    output = output + new String(buffer, 0, read);
                }
                stream.close();
            } catch (final Exception e) {
                if (stream != null)
                    try {
                        stream.close();
                    } catch (IOException ie) {
                        LogHelper.logE(TAG, "Inner catch (closing input stream) exception: " + e.getLocalizedMessage());
                    }

                LogHelper.logE(TAG, "Outer catch exception: " + e.getLocalizedMessage());
            }

            // When output is empty or only whitespace, no paths are added and the method returns
            // an empty array.
            if (!output.trim().isEmpty()) {
                String devicePoints[] = output.split("\n");
                if (devicePoints != null && devicePoints.length > 0) {
                    for (String voldPoint : devicePoints) {
                        // Takes the third space-separated field of each line. For a line such as
                        // "/dev/block/vold/x on /mnt/media_rw/card type vfat (rw)" that field is
                        // the mount point "/mnt/media_rw/card".
                        results.add(voldPoint.split(" ")[2]);
                    }
                }
            }
        }
        Log.i(TAG, "getExternalStorageDirectories: 1" + results.size());

        // Copies the list into an array in its original order: platform paths first, or the vold
        // mount points when there were none.
        String[] storageDirectories = new String[results.size()];
        for (int i = 0; i < results.size(); ++i) storageDirectories[i] = results.get(i);

        return storageDirectories;
    }

    private void collectRequiredContent() {

        // The first collection shows the loading message and later runs show the refreshing
        // message; either way the dialog stays open until UpdateDashboardRunnable hides it.
        if (requiredContent == null)
            ProgressDialogManager.getInstance().showProgressDialog(this, getString(R.string.loading_content), false);
        else
            ProgressDialogManager.getInstance().showProgressDialog(this, getString(R.string.refreshing_content), false);
        // Each run installs a new map with 32 empty lists. detectFileTypeAndAddInCategory adds
        // only to lists that already exist, so adding a category means adding a put here as well
        // as a matching branch there, under the same string resource.
        requiredContent = new HashMap<>();
        requiredContent.put(getString(R.string.apk), new ArrayList<File>());
        requiredContent.put(getString(R.string.zip), new ArrayList<File>());
        requiredContent.put(getString(R.string.vcf), new ArrayList<File>());

        requiredContent.put(getString(R.string.mp3), new ArrayList<File>());
        requiredContent.put(getString(R.string.aac), new ArrayList<File>());
        requiredContent.put(getString(R.string.amr), new ArrayList<File>());
        requiredContent.put(getString(R.string.m4a), new ArrayList<File>());
        requiredContent.put(getString(R.string.ogg), new ArrayList<File>());
        requiredContent.put(getString(R.string.wav), new ArrayList<File>());
        requiredContent.put(getString(R.string.flac), new ArrayList<File>());

        requiredContent.put(getString(R.string._3gp), new ArrayList<File>());
        requiredContent.put(getString(R.string.mp4), new ArrayList<File>());
        requiredContent.put(getString(R.string.mkv), new ArrayList<File>());
        requiredContent.put(getString(R.string.webm), new ArrayList<File>());

        requiredContent.put(getString(R.string.jpg), new ArrayList<File>());
        requiredContent.put(getString(R.string.jpeg), new ArrayList<File>());
        requiredContent.put(getString(R.string.png), new ArrayList<File>());
        requiredContent.put(getString(R.string.bmp), new ArrayList<File>());
        requiredContent.put(getString(R.string.gif), new ArrayList<File>());

        requiredContent.put(getString(R.string.doc), new ArrayList<File>());
        requiredContent.put(getString(R.string.docx), new ArrayList<File>());
        requiredContent.put(getString(R.string.html), new ArrayList<File>());
        requiredContent.put(getString(R.string.pdf), new ArrayList<File>());
        requiredContent.put(getString(R.string.txt), new ArrayList<File>());
        requiredContent.put(getString(R.string.xml), new ArrayList<File>());
        requiredContent.put(getString(R.string.xlsx), new ArrayList<File>());

        requiredContent.put(getString(R.string.js), new ArrayList<File>());
        requiredContent.put(getString(R.string.css), new ArrayList<File>());

        requiredContent.put(getString(R.string.dat), new ArrayList<File>());
        requiredContent.put(getString(R.string.cache), new ArrayList<File>());
        requiredContent.put(getString(R.string.nomedia), new ArrayList<File>());
        requiredContent.put(getString(R.string.emptyshow), new ArrayList<File>());

        // The whole file walk runs on this worker thread, which fills the map installed just
        // above, so the UI thread does not do the file system work.
        Thread collectionThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogHelper.logD(TAG, "Collection started");
                File externalStorage = Environment.getExternalStorageDirectory();
                LogHelper.logD(TAG, "External storage directory: " + externalStorage);

                // The primary external storage is walked first, recursively.
                getAllRequiredContent(externalStorage);

                // Each extra storage root is expanded one level here, and each of its children is
                // then walked recursively.
                String paths[] = getExternalStorageDirectories();
                if (paths != null && paths.length > 0) {
                    LogHelper.logD(TAG, "Total Paths are: " + paths.length);
                    File filePath;
                    for (String path : paths) {
                        filePath = new File(path);
                        if (filePath.exists()) {
                            File files[] = filePath.listFiles();
                            if (files != null && files.length > 0) {
                                for (File temp : files) {
                                    if (temp != null)
                                        getAllRequiredContent(temp);
                                }
                            } else if (filePath.isFile()) {
                                getAllRequiredContent(filePath);
                            }
                        }
                    }
                }
                // get never returns null for these lookups, because every key was put before the
                // thread started.
                LogHelper.logD(TAG, "Total apk: " + requiredContent.get(getString(R.string.apk)).size());
                LogHelper.logD(TAG, "Total zip: " + requiredContent.get(getString(R.string.zip)).size());
                LogHelper.logD(TAG, "Total vcf: " + requiredContent.get(getString(R.string.vcf)).size());

                LogHelper.logD(TAG, "Total mp3: " + requiredContent.get(getString(R.string.mp3)).size());
                LogHelper.logD(TAG, "Total aac: " + requiredContent.get(getString(R.string.aac)).size());
                LogHelper.logD(TAG, "Total amr: " + requiredContent.get(getString(R.string.amr)).size());
                LogHelper.logD(TAG, "Total m4a: " + requiredContent.get(getString(R.string.m4a)).size());
                LogHelper.logD(TAG, "Total ogg: " + requiredContent.get(getString(R.string.ogg)).size());
                LogHelper.logD(TAG, "Total wav: " + requiredContent.get(getString(R.string.wav)).size());
                LogHelper.logD(TAG, "Total flac: " + requiredContent.get(getString(R.string.flac)).size());

                LogHelper.logD(TAG, "Total 3gp: " + requiredContent.get(getString(R.string._3gp)).size());
                LogHelper.logD(TAG, "Total mp4: " + requiredContent.get(getString(R.string.mp4)).size());
                LogHelper.logD(TAG, "Total mkv: " + requiredContent.get(getString(R.string.mkv)).size());
                LogHelper.logD(TAG, "Total webm: " + requiredContent.get(getString(R.string.webm)).size());

                LogHelper.logD(TAG, "Total jpg: " + requiredContent.get(getString(R.string.jpg)).size());
                LogHelper.logD(TAG, "Total jpeg: " + requiredContent.get(getString(R.string.jpeg)).size());
                LogHelper.logD(TAG, "Total png: " + requiredContent.get(getString(R.string.png)).size());
                LogHelper.logD(TAG, "Total bmp: " + requiredContent.get(getString(R.string.bmp)).size());
                LogHelper.logD(TAG, "Total gif: " + requiredContent.get(getString(R.string.gif)).size());

                LogHelper.logD(TAG, "Total doc: " + requiredContent.get(getString(R.string.doc)).size());
                LogHelper.logD(TAG, "Total docx: " + requiredContent.get(getString(R.string.docx)).size());
                LogHelper.logD(TAG, "Total html: " + requiredContent.get(getString(R.string.html)).size());
                LogHelper.logD(TAG, "Total pdf: " + requiredContent.get(getString(R.string.pdf)).size());
                LogHelper.logD(TAG, "Total txt: " + requiredContent.get(getString(R.string.txt)).size());
                LogHelper.logD(TAG, "Total xml: " + requiredContent.get(getString(R.string.xml)).size());
                LogHelper.logD(TAG, "Total xlsx: " + requiredContent.get(getString(R.string.xlsx)).size());

                LogHelper.logD(TAG, "Total js: " + requiredContent.get(getString(R.string.js)).size());
                LogHelper.logD(TAG, "Total css: " + requiredContent.get(getString(R.string.css)).size());

                LogHelper.logD(TAG, "Total dat: " + requiredContent.get(getString(R.string.dat)).size());
                LogHelper.logD(TAG, "Total cache: " + requiredContent.get(getString(R.string.cache)).size());
                LogHelper.logD(TAG, "Total nomedia: " + requiredContent.get(getString(R.string.nomedia)).size());
                LogHelper.logD(TAG, "Total emptyshow: " + requiredContent.get(getString(R.string.emptyshow)).size());

                LogHelper.logD(TAG, "Collection finished");
                // The dashboard is updated on the UI thread because it changes fragment views, and
                // the progress dialog is hidden only after that update.
                runOnUiThread(new UpdateDashboardRunnable());
            }

            // Pushes the collected map to the dashboard and then closes the progress dialog.
            class UpdateDashboardRunnable implements Runnable {
                @Override
                public void run() {
                    updateDashboardContent();
                    ProgressDialogManager.getInstance().hideProgressDialog();
                }
            }
        });

        collectionThread.start();
    }
    /**
     * Walks depth first, so each file is categorised as soon as it is reached. A null argument, or
     * a directory that listFiles cannot read and reports as null, is skipped silently.
     */
    private void getAllRequiredContent(File filePath) {
        if (filePath == null)
            return;

        // Anything that is neither a directory nor a regular file is ignored.
        if (filePath.isDirectory()) {
            File files[] = filePath.listFiles();
            if (files != null && files.length > 0) {
                for (File temp : files) {
                    if (temp != null) {
                        if (temp.isDirectory())
                            getAllRequiredContent(temp);
                        else
                            detectFileTypeAndAddInCategory(temp);
                    }
                }
            }
        } else if (filePath.isFile()) {
            detectFileTypeAndAddInCategory(filePath);
        }
    }

    /**
     * Sorts one file into the first category whose suffix its name ends with. The test is
     * case-sensitive, so "A.JPG" is not matched, and a file that matches no suffix is dropped.
     * Each file lands in at most one list.
     */
    private void detectFileTypeAndAddInCategory(File filePath) {
        String filePathName = filePath.getName();
        // Exact suffix matching keeps similar extensions apart: "x.docx" does not end with ".doc",
        // and "x.json" does not end with ".js".
        if (filePathName.endsWith(".apk")) {
            ArrayList<File> apks = requiredContent.get(getString(R.string.apk));
            if (apks != null)
                apks.add(filePath);
        } else if (filePathName.endsWith(".zip")) {
            ArrayList<File> zips = requiredContent.get(getString(R.string.zip));
            if (zips != null)
                zips.add(filePath);
        } else if (filePathName.endsWith(".vcf")) {
            ArrayList<File> vcfs = requiredContent.get(getString(R.string.vcf));
            if (vcfs != null)
                vcfs.add(filePath);
        }

        // Audio files

        else if (filePathName.endsWith(".mp3")) {
            ArrayList<File> mp3s = requiredContent.get(getString(R.string.mp3));
            if (mp3s != null)
                mp3s.add(filePath);
        } else if (filePathName.endsWith(".aac")) {
            ArrayList<File> aacs = requiredContent.get(getString(R.string.aac));
            if (aacs != null)
                aacs.add(filePath);
        } else if (filePathName.endsWith(".amr")) {
            ArrayList<File> amrs = requiredContent.get(getString(R.string.amr));
            if (amrs != null)
                amrs.add(filePath);
        } else if (filePathName.endsWith(".m4a")) {
            ArrayList<File> m4as = requiredContent.get(getString(R.string.m4a));
            if (m4as != null)
                m4as.add(filePath);
        } else if (filePathName.endsWith(".ogg")) {
            ArrayList<File> oggs = requiredContent.get(getString(R.string.ogg));
            if (oggs != null)
                oggs.add(filePath);
        } else if (filePathName.endsWith(".wav")) {
            ArrayList<File> wavs = requiredContent.get(getString(R.string.wav));
            if (wavs != null)
                wavs.add(filePath);
        } else if (filePathName.endsWith(".flac")) {
            ArrayList<File> flacs = requiredContent.get(getString(R.string.flac));
            if (flacs != null)
                flacs.add(filePath);
        }

        // Video files
        else if (filePathName.endsWith(".3gp")) {
            ArrayList<File> _3gps = requiredContent.get(getString(R.string._3gp));
            if (_3gps != null)
                _3gps.add(filePath);
        } else if (filePathName.endsWith(".mp4")) {
            ArrayList<File> mp4s = requiredContent.get(getString(R.string.mp4));
            if (mp4s != null)
                mp4s.add(filePath);
        } else if (filePathName.endsWith(".mkv")) {
            ArrayList<File> mkvs = requiredContent.get(getString(R.string.mkv));
            if (mkvs != null)
                mkvs.add(filePath);
        } else if (filePathName.endsWith(".webm")) {
            ArrayList<File> webms = requiredContent.get(getString(R.string.webm));
            if (webms != null)
                webms.add(filePath);
        }

        // Image files
        else if (filePathName.endsWith(".jpg")) {
            ArrayList<File> jpgs = requiredContent.get(getString(R.string.jpg));
            if (jpgs != null)
                jpgs.add(filePath);
        } else if (filePathName.endsWith(".jpeg")) {
            ArrayList<File> jpegs = requiredContent.get(getString(R.string.jpeg));
            if (jpegs != null)
                jpegs.add(filePath);
        } else if (filePathName.endsWith(".png")) {
            ArrayList<File> pngs = requiredContent.get(getString(R.string.png));
            if (pngs != null)
                pngs.add(filePath);
        } else if (filePathName.endsWith(".bmp")) {
            ArrayList<File> bmps = requiredContent.get(getString(R.string.bmp));
            if (bmps != null)
                bmps.add(filePath);
        } else if (filePathName.endsWith(".gif")) {
            ArrayList<File> gifs = requiredContent.get(getString(R.string.gif));
            if (gifs != null)
                gifs.add(filePath);
        }

        // Other files
        else if (filePathName.endsWith(".doc")) {
            ArrayList<File> docs = requiredContent.get(getString(R.string.doc));
            if (docs != null)
                docs.add(filePath);
        } else if (filePathName.endsWith(".docx")) {
            ArrayList<File> docxs = requiredContent.get(getString(R.string.docx));
            if (docxs != null)
                docxs.add(filePath);
        } else if (filePathName.endsWith(".html")) {
            ArrayList<File> htmls = requiredContent.get(getString(R.string.html));
            if (htmls != null)
                htmls.add(filePath);
        } else if (filePathName.endsWith(".pdf")) {
            ArrayList<File> pdfs = requiredContent.get(getString(R.string.pdf));
            if (pdfs != null)
                pdfs.add(filePath);
        } else if (filePathName.endsWith(".txt")) {
            ArrayList<File> txts = requiredContent.get(getString(R.string.txt));
            if (txts != null)
                txts.add(filePath);
        } else if (filePathName.endsWith(".xml")) {
            ArrayList<File> xmls = requiredContent.get(getString(R.string.xml));
            if (xmls != null)
                xmls.add(filePath);
        } else if (filePathName.endsWith(".xlsx")) {
            ArrayList<File> xlsxs = requiredContent.get(getString(R.string.xlsx));
            if (xlsxs != null)
                xlsxs.add(filePath);
        } else if (filePathName.endsWith(".js")) {
            ArrayList<File> jss = requiredContent.get(getString(R.string.js));
            if (jss != null)
                jss.add(filePath);
        } else if (filePathName.endsWith(".css")) {
            ArrayList<File> csss = requiredContent.get(getString(R.string.css));
            if (csss != null)
                csss.add(filePath);
        }

        // Junk files
        else if (filePathName.endsWith(".dat")) {
            ArrayList<File> dats = requiredContent.get(getString(R.string.dat));
            if (dats != null)
                dats.add(filePath);
        } else if (filePathName.endsWith(".cache")) {
            ArrayList<File> caches = requiredContent.get(getString(R.string.cache));
            if (caches != null)
                caches.add(filePath);
        } else if (filePathName.endsWith(".nomedia")) {
            ArrayList<File> nomedias = requiredContent.get(getString(R.string.nomedia));
            if (nomedias != null)
                nomedias.add(filePath);
        } else if (filePathName.endsWith(".emptyshow")) {
            ArrayList<File> emptyshows = requiredContent.get(getString(R.string.emptyshow));
            if (emptyshows != null)
                emptyshows.add(filePath);
        }
    }

    /**
     * Passes the whole category map to the dashboard fragment; it does nothing if the adapter or
     * the fragment is null.
     */
    private void updateDashboardContent() {
        if (fixedViewPagerAdapter != null) {
            DashboardFragment dashboardFragment = fixedViewPagerAdapter.getDashboardFragment();
            if (dashboardFragment != null)
                dashboardFragment.updateDashboardContent(requiredContent);
        }
    }

    /**
     * Chooses which grouping findDuplicates runs: by name, by length, or by length followed by
     * content comparison.
     */
    private enum FindDuplicatesBy {
        NAME,
        SIZE,
        EXACT
    }

    /**
     * The category has to be a key in requiredContent, because its list is read without a null
     * check. This method returns nothing and does not store the groups it computes.
     */
    private void findDuplicates(String category, FindDuplicatesBy findDuplicatesBy) {
        ArrayList<File> fileList = requiredContent.get(category);
        if (fileList.size() != 0) {
            if (findDuplicatesBy == FindDuplicatesBy.NAME) {
                if (fileList.size() > 0)
                    findDuplicatesByName(category, fileList);
                else
                    LogHelper.logD(TAG, category + " cannot findDuplicatesByName, size is 0");
            } else if (findDuplicatesBy == FindDuplicatesBy.SIZE) {
                if (fileList.size() > 0)
                    findDuplicatesBySize(category, fileList);
                else
                    LogHelper.logD(TAG, category + " cannot findDuplicatesBySize, size is 0");
            } else if (findDuplicatesBy == FindDuplicatesBy.EXACT) {
                if (fileList.size() > 0)
                    findExactDuplicates(category, fileList);
                else
                    LogHelper.logD(TAG, category + " cannot findExactDuplicates, size is 0");
            }
        }
    }

    /**
     * Groups files by exact, case-sensitive name and then drops names that occur only once.
     * Example: a/x.mp3, b/x.mp3 and c/y.mp3 give {x.mp3: [a/x.mp3, b/x.mp3]}.
     */
    private HashMap<String, ArrayList<File>> findDuplicatesByName(String format, ArrayList<File> fileList) {
        HashMap<String, ArrayList<File>> hashFileList = new HashMap<>();

        for (File file : fileList) {
            String name = file.getName();
            if (hashFileList.containsKey(name)) {
                ArrayList<File> lst = hashFileList.get(name);
                lst.add(file);
            } else {
                ArrayList<File> lst = new ArrayList<>();
                lst.add(file);
                hashFileList.put(name, lst);
            }
        }

        // The keys are copied first so that entries can be removed from the map while iterating
        // over the copy.
        ArrayList<String> lst = new ArrayList<>(hashFileList.keySet());
        for (int i = 0; i < lst.size(); i++) {

            try {
                if (hashFileList.get(lst.get(i)).size() == 1)
                    hashFileList.remove(lst.get(i));
            } catch (Exception e) {
                LogHelper.logE(TAG, "Exception in removing singles" + e.getLocalizedMessage());
            }

        }

        return hashFileList;
    }

    /**
     * Groups files by their byte length and keeps only lengths shared by two or more files.
     * Because File.length() returns 0 for a missing file, every missing file falls into the 0
     * group.
     */
    private HashMap<Long, ArrayList<File>> findDuplicatesBySize(String format, ArrayList<File> fileList) {
        HashMap<Long, ArrayList<File>> hashFileList = new HashMap<>();

        for (File file : fileList) {
            long fileLength = file.length();
            if (hashFileList.containsKey(fileLength)) {
                ArrayList<File> lst = hashFileList.get(fileLength);
                lst.add(file);
            } else {
                ArrayList<File> lst = new ArrayList<>();
                lst.add(file);
                hashFileList.put(fileLength, lst);
            }
        }

        // Iterating over a copy of the keys lets single-file groups be removed without touching
        // the map's own key set while it is in use.
        ArrayList<Long> lst = new ArrayList<>(hashFileList.keySet());
        for (int i = 0; i < lst.size(); i++) {
            try {
                if (hashFileList.get(lst.get(i)).size() == 1)
                    hashFileList.remove(lst.get(i));
            } catch (Exception e) {
                LogHelper.logE(TAG, "Exception in removing singles" + e.getLocalizedMessage());
            }

        }

        return hashFileList;
    }

    /**
     * Groups by length first, then compares every pair inside each length group, so a group of n
     * files costs n * (n - 1) content comparisons (each pair is compared in both orders). The
     * result holds one list per set of equal files, keyed by its number from 0, and only files
     * that matched at least one other file. For example, lengths 100, 100 and 200 leave only the
     * 100 group; if those two files match, the result is {0: [a, b]}.
     */
    private HashMap<Long, ArrayList<File>> findExactDuplicates(String format, ArrayList<File> fileList) {
        HashMap<Long,ArrayList<File>> hashFileList = new HashMap<>();

        if (fileList != null) {
            // Only length groups with two or more files reach the pairwise comparison, so a file
            // with a unique length is never opened.
            HashMap<Long, ArrayList<File>> sizeBasedDuplicateFiles = findDuplicatesBySize(format, fileList);
            ArrayList<Long> sorted = new ArrayList<Long>(sizeBasedDuplicateFiles.keySet());

            for (int i = 0; i < sorted.size(); i++) {
                ArrayList<File> directory = sizeBasedDuplicateFiles.get(sorted.get(i));
                int sz = directory.size();
                for (int k = 0; k < sz; k++) {
                    for (int j = 0; j < sz; j++) {
                        try {
                            if (k != j && (k < sz && j < sz)) {
                                // An IOException from a comparison is logged by the catch below,
                                // and the loop moves on to the next pair.
                                if (contentEquals(directory.get(k), directory.get(j))) {
                                    File d = directory.get(k);
                                    // A file joins the list that already holds it or its partner,
                                    // so two pairs of one length but different content stay
                                    // apart. The contains check keeps each file at most once per
                                    // list, even though it is reached once for every partner it
                                    // matches.
                                    ArrayList<File> lst = null;
                                    for (ArrayList<File> group : hashFileList.values())
                                        if (group.contains(d) || group.contains(directory.get(j)))
                                            lst = group;
                                    if (lst == null) {
                                        lst = new ArrayList<>();
                                        // The new group's key is the map's size before insertion,
                                        // so groups are numbered 0, 1, 2 in order of creation.
                                        // Example: one pair a=b and another pair c=d of the same
                                        // length give {0: [a, b], 1: [c, d]}.
                                        hashFileList.put((long) hashFileList.size(), lst);
                                    }
                                    if (!lst.contains(d))
                                        lst.add(d);
                                }
                            }
                        } catch (Exception e) {
                            LogHelper.logE(TAG, "Looking for duplicates: " + e.getLocalizedMessage());
                        }
                    }
                }
            }
        }
        return hashFileList;
    }

    /**
     * Files of up to 3000 bytes are compared byte for byte. Larger files of equal length are
     * compared only by three 512-byte samples (the first, the middle and the last 512 bytes), so
     * two large files can count as equal while differing outside those samples. Each sample is
     * decoded as ISO-8859-1, which maps every byte to its own character. It returns false when either file is missing, when the
     * lengths differ, or when the small-file comparison throws.
     */
    private boolean contentEquals(File file1, File file2) throws IOException {
        // Existence is checked before length, because a missing file reports length 0 and would
        // otherwise match an empty file.
        if (!file1.exists()) {
            return false;
        }
        if (!file2.exists()) {
            return false;
        }
        if (file1.length() != file2.length()) {
            return false;
        }
        // A length of exactly 3000 still takes the full comparison; 3001 takes the sampling path.
        if (file1.length() <= 3000L) // Small files are compared in full
        {
            try {
                return FileUtils.contentEquals(file1, file2);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        } else {
            // Larger files are compared by 512-byte samples read from both streams.
            try {
                if (file1.exists()) {
                    // If either file cannot be opened, the outer catch logs the error and the
                    // method returns false.
                    InputStream one = new FileInputStream(file1);
                    InputStream two = new FileInputStream(file2);

                    try {
                        // Read 512 first bytes
                        byte[] buf = new byte[512];
                        IOUtils.read(one, buf, 0, 512);
                        String first = new String(buf, "ISO-8859-1");

                        // Skip to the middle and read 512 bytes
                        IOUtils.skip(one, file1.length() / 2 - 256);
                        buf = new byte[512];
                        IOUtils.read(one, buf, 0, 512);
                        String middle = new String(buf, "ISO-8859-1");

                        // The stream stands at length / 2 + 768: skip to the last 512 bytes
                        IOUtils.skip(one, file1.length() - 512 - (file1.length() / 2 + 768));
                        buf = new byte[512];
                        IOUtils.read(one, buf, 0, 512);
                        String last = new String(buf, "ISO-8859-1");

                        // Again the first 512 bytes
                        buf = new byte[512];
                        IOUtils.read(two, buf, 0, 512);
                        String first2 = new String(buf, "ISO-8859-1");

                        // Again the middle
                        IOUtils.skip(two, file2.length() / 2 - 256);
                        buf = new byte[512];
                        IOUtils.read(two, buf, 0, 512);
                        String middle2 = new String(buf, "ISO-8859-1");

                        // Again skip to the last 512 bytes
                        IOUtils.skip(two, file2.length() - 512 - (file2.length() / 2 + 768));
                        buf = new byte[512];
                        IOUtils.read(two, buf, 0, 512);
                        String last2 = new String(buf, "ISO-8859-1");


                        // All three samples must match; matching in only one or two of them counts
                        // as unequal.
                        if (first.equals(first2) && middle.equals(middle2) && last.equals(last2)) {
                            LogHelper.logD(TAG, "Files are equal");
                            return true;
                        }
                        LogHelper.logD(TAG, "Files are not equal");
                        one.close();
                        two.close();
                        return false;
                    } catch (final IOException e) {
                        LogHelper.logE("fd", "IOException: " + e.getLocalizedMessage());
                    } finally {
                        one.close();
                        two.close();
                    }
                }
            } catch (FileNotFoundException e) {
                LogHelper.logE(TAG, "File not found: " + e.getLocalizedMessage());
            }
            return false;
        }
    }


    /**
     * Acts as a back action only when the pager is past page 0; on page 0 a click does nothing, so
     * this listener never finishes the activity.
     */
    class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (viewPager != null && viewPager.getCurrentItem() != 0) {
                onBackPressed();
            }
        }
    }
}
