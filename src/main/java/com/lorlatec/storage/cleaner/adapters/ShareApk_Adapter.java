/*
 * Binds a list of PackageInfo to rows showing each app's icon, label and version name, all
 * resolved through the given PackageManager. Tapping a row starts Share_activtiy for a result,
 * carrying that row's PackageInfo in the "info" extra. The context serves both as the inflater's
 * source and as the Activity that starts the screen, so it must be an Activity.
 */
package com.lorlatec.storage.cleaner.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.activities.Share_activtiy;

import java.util.List;

/**
 * Rows of ShareApkList_Activity: icon, label and version of each app. A tap opens Share_activtiy
 * with request code 1, so the list reloads when it returns.
 */
public class ShareApk_Adapter extends BaseAdapter {
    /**
     * Must be an Activity, because the click handler casts it to start the screen for a result.
     */
    private Context context;
    /**
     * Held by reference and read again on each getCount and getView, so a changed list shows after
     * notifyDataSetChanged.
     */
    private List<PackageInfo> packageList;
    private PackageManager packageManager;

    public ShareApk_Adapter(Context context, List<PackageInfo> packageList, PackageManager packageManager) {
        this.context = context;
        this.packageList = packageList;
        this.packageManager = packageManager;
    }

    @Override
    public int getCount() {
        return packageList.size();
    }

    @Override
    public Object getItem(int position) {
        return packageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is also the id, so ids shift whenever the list is reloaded or reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only a fresh row is inflated; a recycled convertView gets every field and its
            // listener bound again below, so no earlier row's data stays on it.
            convertView = LayoutInflater.from(context).inflate(R.layout.share_apk_row, parent, false);
        }
        final PackageInfo packageInfo = packageList.get(position);
        ((ImageView) convertView.findViewById(R.id.app_icon)).setImageDrawable(packageManager.getApplicationIcon(packageInfo.applicationInfo));
        ((TextView) convertView.findViewById(R.id.app_name)).setText(packageManager.getApplicationLabel(packageInfo.applicationInfo));
        ((TextView) convertView.findViewById(R.id.app_version)).setText(packageInfo.versionName);
        // Each bind sets a new listener that captures this position's packageInfo, so a recycled
        // row opens the app it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, Share_activtiy.class);
                // PackageInfo is Parcelable, so the whole object travels in the extra under the
                // key "info".
                intent.putExtra("info", packageInfo);
                ((Activity) context).startActivityForResult(intent, 1);
            }
        });
        return convertView;
    }
}
