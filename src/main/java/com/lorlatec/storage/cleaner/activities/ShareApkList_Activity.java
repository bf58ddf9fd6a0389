/*
 * Lists installed non-system packages, leaving out this app, in a ListView through
 * ShareApk_Adapter. LoadAppsTask reads and filters the packages in the background, then builds a
 * new adapter on the UI thread. A returning result with request code 1 reloads the list, and any
 * RESULT_OK shows a toast.
 */
package com.lorlatec.storage.cleaner.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.adapters.ShareApk_Adapter;

import java.util.ArrayList;
import java.util.List;

public class ShareApkList_Activity extends AppCompatActivity {
    ListView list;
    Toolbar animtoolbar;

    ShareApk_Adapter adapter;
    TextView txt, delete;
    PackageManager packageManager;
    /**
     * Full package list from the PackageManager; the loading task replaces it on each load.
     */
    List<PackageInfo> packageList;
    /**
     * Filtered list handed to the adapter; it is cleared and refilled on every load.
     */
    List<PackageInfo> packageList2;
    PackageInfo packageinfo;
    Context context;
    public int currentCount = 0;
    public int TotalCount = 0;
    int pos;
    AdapterView adapterView;
    public int appCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_apk_list_activity);

        animtoolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(animtoolbar);
        animtoolbar.setNavigationIcon(R.mipmap.back);
        list = (ListView) findViewById(R.id.applist);
        animtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        context = this;

        packageList = new ArrayList<PackageInfo>();
        packageList2 = new ArrayList<PackageInfo>();
        new LoadAppsTask().execute();

    }

    private class LoadAppsTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object... params) {

            // Clearing first stops a reload after request code 1 from adding duplicates to
            // packageList2.
            packageList.clear();
            packageList2.clear();
            packageManager = getPackageManager();
            // Flags 0 asks only for basic package data, with no activities or permissions.
            packageList = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : packageList) {
                // A package is kept only if it lacks the system flag and is not this app itself.
                if (!isSystemPackage(pi)) {
                    if (!pi.packageName.equals(getPackageName())) {
                        packageList2.add(pi);
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The adapter is built here on the UI thread, once the background filtering has
            // finished.
            adapter = new ShareApk_Adapter(ShareApkList_Activity.this, packageList2, packageManager);
            list.setAdapter(adapter);

        }
    }

    private boolean isSystemPackage(PackageInfo pkgInfo) {
        // Tests the FLAG_SYSTEM bit of the package's application flags.
        return (pkgInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The toast depends only on the result code, so any request returning OK shows it.
        if (resultCode == RESULT_OK) {
            Toast.makeText(context, "Uninstall Finished", Toast.LENGTH_SHORT).show();
        }

        switch (requestCode) {
            case 1:
                if (requestCode == 1) {
                    // Request code 1 runs the whole load again, so the list shows packages as they
                    // are now.
                    new LoadAppsTask().execute();
                }
                break;
        }
    }

}
