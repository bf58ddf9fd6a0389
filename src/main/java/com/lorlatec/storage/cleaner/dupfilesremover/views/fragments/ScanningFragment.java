/*
 * Shows a scanning page that, each time it becomes visible, runs a background scan over the file
 * categories the user picked, then either opens the duplicate results screen or sends the pager
 * back to page 0. The host activity supplies the toolbar, the chosen category indices and the
 * duplicate lists for each extension. ScanRunner calls findDuplicates on a plain thread. That
 * method queues one WorkerThread per chosen category, runs them on a new pool and waits for the
 * pool to end, while the workers fill one shared DuplicateResults. Scan threads and the Stop
 * button on the UI thread share the stop flag and the current-pool field.
 */
package com.lorlatec.storage.cleaner.dupfilesremover.views.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.dupfilesremover.helpers.LogHelper;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.CollectRequiredDataListener;
import com.lorlatec.storage.cleaner.dupfilesremover.listeners.PageChangeListener;
import com.lorlatec.storage.cleaner.dupfilesremover.managers.DuplicateResultsManager;
import com.lorlatec.storage.cleaner.dupfilesremover.models.DuplicateResults;
import com.lorlatec.storage.cleaner.dupfilesremover.views.activities.DuplicateResultsActivity;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ScanningFragment extends Fragment {
    private static final String TAG = "ScanningFragment";
    @BindView(R.id.background)
    ImageView background;
    @BindView(R.id.stopScanning)
    AppCompatButton stopScanning;
    @BindView(R.id.scanner)
    ImageView scanner;
    /**
     * Set by Stop on the UI thread and read by the scan thread after its pool ends. It is cleared
     * when a new scan starts and after a result is delivered.
     */
    private boolean isScanningStopped = false;
    private Menu menu;
    private DuplicateResults duplicateResults;
    private PageChangeListener listener;
    /**
     * Holds the pool of the newest scan. findDuplicates compares its own pool to this field to
     * tell whether it is still current, and Stop sets it to null.
     */
    private ThreadPoolExecutor threadPoolExecutor;
    /**
     * Category indices 0 to 4 (documents, audios, videos, images, others), read from the listener
     * each time the page shows. They are also passed on to the results activity.
     */
    private ArrayList<Integer> selectedItems;
    private CollectRequiredDataListener collectDataListener;
    private Unbinder unbinder;
    /**
     * The toolbar title captured just before the page clears it.
     */
    private String title = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context implements neither interface, both fields stay null. If the first cast
        // succeeds and the second fails, only listener is set. Later code checks each for null,
        // and with no listener no scan starts.
        try {
            listener = (PageChangeListener) context;
            collectDataListener = (CollectRequiredDataListener) context;
        } catch (ClassCastException e) {
            LogHelper.logE(TAG, context.toString() + " must implement PageChangeListener & CollectRequiredDataListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_scanning, container, false);
        // Giving the root a listener, even a null one, makes it clickable, so taps on it are
        // consumed there.
        view.findViewById(R.id.parentLayout).setOnClickListener(null);
        // The generated binding fills background, scanner and stopScanning. The returned Unbinder
        // is kept so onDestroyView can release them.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any failure here, for example a null scanner, is only logged. The page still works
            // without the animation.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.scanninfanim);
            scanner.startAnimation(animation);
        } catch (Exception e) {
            LogHelper.logE(TAG, "Error is setting the X position of scanner: " + e.getLocalizedMessage());
        }
    }

    /**
     * Fades between 25% and full opacity and back without end; duration is the milliseconds of one
     * fade.
     */
    public void alphaAnimation(View imageView, int duration) {
        AlphaAnimation fade = new AlphaAnimation(0.25f, 1.0f);
        fade.setDuration(duration);
        // REVERSE makes each repeat run back from 1.0 to 0.25. With duration 500, one full dim,
        // bright, dim pulse takes 1000 ms.
        fade.setRepeatMode(Animation.REVERSE);
        fade.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(fade);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {
                if (listener != null) {
                    Toolbar toolbar = listener.getToolbar();
                    // The screen's own text view shows the scanning label in place of this title.
                    title = toolbar.getTitle().toString();
                    toolbar.setTitle("");
                    listener.getToolbarText().setText(R.string.scanning_files);
                    toolbar.setNavigationIcon(R.mipmap.back);
                    if (listener != null)
                        selectedItems = listener.getSelectedItems();
                    // Each time the page becomes visible a new scan starts, not stopped even if
                    // Stop was pressed after the last scan ended. It runs on its own thread
                    // because findDuplicates blocks until all workers end.
                    isScanningStopped = false;
                    new Thread(new ScanRunner()).start();
                }
            } catch (Exception e) {
                LogHelper.logE(TAG, "setUserVisibleHint: " + e.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        this.menu = menu;
    }

    @Override
    public void onDestroyView() {
        // After this, the bound view fields are null, so nothing may touch them until the view is
        // bound again.
        unbinder.unbind();
        super.onDestroyView();
    }

    @OnClick(R.id.stopScanning)
    public void onStopScanningClicked() {
        if (getActivity() != null) {
            // Set before shutdown so that a scan whose pool does not exist yet reports a stop,
            // once its wait ends, instead of opening results.
            isScanningStopped = true;
            if (threadPoolExecutor != null) {
                // shutdownNow drops queued categories that have not started and interrupts running
                // ones. This ends the wait loop in findDuplicates, which then finds its pool is no
                // longer the current one and delivers nothing.
                threadPoolExecutor.shutdownNow();
                // Clearing the field makes the running scan's pool differ from it, which is how
                // findDuplicates learns it was stopped.
                threadPoolExecutor = null;
            }
            if (listener != null) {
                listener.onPageChanged(0, null);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one openResultsScreen uses to start the results activity.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (collectDataListener != null) {
                    }
                }
                break;
        }
    }

    /**
     * Sends a click straight to the same stop logic as the bound Stop button.
     */
    class StopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            onStopScanningClicked();
        }
    }

    /**
     * Started on a new thread by setUserVisibleHint, so the blocking wait in findDuplicates stays
     * off the UI thread.
     */
    class ScanRunner implements Runnable {
        @Override
        public void run() {
            // A fragment detached before this thread runs has no activity to scan for.
            if (getActivity() == null)
                return;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });

            findDuplicates();
        }
    }

    private void findDuplicates() {
        // Each scan gets a new results object. Workers keep their own reference to it, so a newer
        // scan replacing this field does not redirect an older scan's writes.
        duplicateResults = new DuplicateResults();
        BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
        // When selectedItems is null, no pool is made, nothing is delivered and the previous pool
        // stays in the field. For example, [1, 3] queues two workers, for audios and images. A
        // non-empty list with no index from 0 to 4 queues none, and the results screen opens with
        // an empty DuplicateResults.
        if (selectedItems != null) {
            if (selectedItems.contains(0)) {
                queue.add(new WorkerThread(getString(R.string.documents), listener, duplicateResults));
            }
            if (selectedItems.contains(1)) {
                queue.add(new WorkerThread(getString(R.string.audios), listener, duplicateResults));
            }
            if (selectedItems.contains(2)) {
                queue.add(new WorkerThread(getString(R.string.videos), listener, duplicateResults));
            }
            if (selectedItems.contains(3)) {
                queue.add(new WorkerThread(getString(R.string.images), listener, duplicateResults));
            }
            if (selectedItems.contains(4)) {
                queue.add(new WorkerThread(getString(R.string.others), listener, duplicateResults));
            }

            // All tasks are already in the work queue, and execute is never called. Without
            // prestartAllCoreThreads no worker thread would be created and nothing would run.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(8, 8, 2, TimeUnit.SECONDS, queue);
            threadPoolExecutor = pool;
            pool.prestartAllCoreThreads();
            // shutdown lets the queued tasks finish but accepts no new ones. Once the queue is
            // empty, idle core threads exit, and when the last one ends the pool reports
            // terminated.
            pool.shutdown();
            // Wait until every worker of this scan's own pool has finished
            while (!pool.isTerminated()) {
            }

            // A scan whose pool was shut down by Stop or replaced by a newer scan's delivers
            // nothing, and neither does one whose fragment was detached during the scan.
            if (pool == threadPoolExecutor && getActivity() != null) {
                if (isScanningStopped) {
                    getActivity().runOnUiThread(new ScanStoppedNotifier());
                } else {
                    getActivity().runOnUiThread(new ResultsScreenOpener());
                }
                // Clearing the flag here means a later scan starts from the not-stopped state.
                isScanningStopped = false;
            }
        }
    }

    /**
     * Runs on the UI thread and returns the pager to page 0 after a stopped scan.
     */
    class ScanStoppedNotifier implements Runnable {
        @Override
        public void run() {
            if (listener != null) {
                listener.onPageChanged(0, null);
            }
        }
    }

    class ResultsScreenOpener implements Runnable {
        @Override
        public void run() {
            openResultsScreen();
        }
    }

    /**
     * The results go to the activity through the DuplicateResultsManager singleton, not the
     * intent. Only the selected indices travel as an extra, under a key taken from a string
     * resource. Returning the pager to page 0 means coming back from the results shows the first
     * page.
     */
    public void openResultsScreen() {
        DuplicateResultsManager.getInstance().setDuplicateResults(duplicateResults);
        Intent intent = new Intent(getContext(), DuplicateResultsActivity.class);
        intent.putIntegerArrayListExtra(getString(R.string.selectedItems), selectedItems);
        startActivityForResult(intent, 1);
        if (listener != null) {
            listener.onPageChanged(0, null);
        }
    }


    /**
     * One task per selected category. It maps the category label to DuplicateResults setters,
     * making one listener.getDuplicates call per extension and storing each list in its own field.
     */
    private class WorkerThread implements Runnable {

        public String category;
        private DuplicateResults duplicateResults;
        private PageChangeListener listener;

        WorkerThread(String category, PageChangeListener listener, DuplicateResults duplicateResults) {
            this.category = category;
            this.listener = listener;
            this.duplicateResults = duplicateResults;
        }

        @Override
        public void run() {
            LogHelper.logD(TAG, "Thread started: " + category);
            if (listener != null) {
                // category is the label read from string resources, so a branch is taken only when
                // that text equals the literal here. A label that matches none of these branches
                // writes nothing.
                if (category.equals("Apk Files")) {
                    duplicateResults.setApk(listener.getDuplicates(category));
                } else if (category.equals("Zip Files")) {
                    duplicateResults.setZip(listener.getDuplicates(category));
                } else if (category.equals("Vcf Files")) {
                    duplicateResults.setVcf(listener.getDuplicates(category));
                } else if (category.equals("Audios")) {
                    // Audios makes seven separate lookups, one for each extension, in this order.
                    duplicateResults.setMp3(listener.getDuplicates("mp3"));
                    duplicateResults.setAac(listener.getDuplicates("aac"));
                    duplicateResults.setAmr(listener.getDuplicates("amr"));
                    duplicateResults.setM4a(listener.getDuplicates("m4a"));
                    duplicateResults.setOgg(listener.getDuplicates("ogg"));
                    duplicateResults.setWav(listener.getDuplicates("wav"));
                    duplicateResults.setFlac(listener.getDuplicates("flac"));
                } else if (category.equals("Videos")) {
                    duplicateResults.set_3gp(listener.getDuplicates("3gp"));
                    duplicateResults.setMp4(listener.getDuplicates("mp4"));
                    duplicateResults.setMkv(listener.getDuplicates("mkv"));
                    duplicateResults.setWebm(listener.getDuplicates("webm"));
                } else if (category.equals("Images")) {
                    duplicateResults.setJpg(listener.getDuplicates("jpg"));
                    duplicateResults.setJpeg(listener.getDuplicates("jpeg"));
                    duplicateResults.setPng(listener.getDuplicates("png"));
                    duplicateResults.setBmp(listener.getDuplicates("bmp"));
                    duplicateResults.setGif(listener.getDuplicates("gif"));
                } else if (category.equals("Documents")) {
                    duplicateResults.setDoc(listener.getDuplicates("doc"));
                    duplicateResults.setDocx(listener.getDuplicates("docx"));
                    duplicateResults.setHtml(listener.getDuplicates("html"));
                    duplicateResults.setPdf(listener.getDuplicates("pdf"));
                    duplicateResults.setTxt(listener.getDuplicates("txt"));
                    duplicateResults.setXml(listener.getDuplicates("xml"));
                    duplicateResults.setXlsx(listener.getDuplicates("xlsx"));
                } else if (category.equals("Others")) {
                    // Here "Zip Files" and "Vcf Files" serve as lookup keys alongside plain
                    // extensions.
                    duplicateResults.setZip(listener.getDuplicates("Zip Files"));
                    duplicateResults.setVcf(listener.getDuplicates("Vcf Files"));
                    duplicateResults.setJs(listener.getDuplicates("js"));
                    duplicateResults.setCss(listener.getDuplicates("css"));
                    duplicateResults.setDat(listener.getDuplicates("dat"));
                    duplicateResults.setCache(listener.getDuplicates("cache"));
                    duplicateResults.setNomedia(listener.getDuplicates("nomedia"));
                    duplicateResults.setEmptyshow(listener.getDuplicates("emptyshow"));
                }
            }
            LogHelper.logD(TAG, "Thread completed: " + category);
        }
    }
}
