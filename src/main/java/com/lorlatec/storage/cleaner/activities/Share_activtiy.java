/*
 * Detail screen for one package passed as the PackageInfo extra "info". It shows the app's label,
 * icon, version and APK path. One button starts the app through its launch intent, and the other
 * shares the APK file through a FileProvider content URI in a chooser. setValues must run after
 * the views are found and the extra is read, and it sets packname for the launch listener.
 */
package com.lorlatec.storage.cleaner.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;

import java.io.File;

@SuppressLint("NewApi")
public class Share_activtiy extends AppCompatActivity {
    Context context;
    Button open_tv, btn_moreshare;
    Toolbar animtoolbar;
    /**
     * Set in setValues and read when the open button is pressed.
     */
    String packname;
    PackageInfo packageInfo;
    TextView appname_tv, version_tv, targetsdk_tv, update_tv, path_tv;
    ImageView icon_iv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_activity);

        animtoolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(animtoolbar);

        animtoolbar.setNavigationIcon(R.mipmap.back);
        animtoolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        context = this;

        // On Lollipop and later the window draws the system bar backgrounds, with the translucent
        // status flag cleared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        icon_iv = (ImageView) findViewById(R.id.icon_iv);
        appname_tv = (TextView) findViewById(R.id.appname_tv);
        version_tv = (TextView) findViewById(R.id.version_tv);
        path_tv = (TextView) findViewById(R.id.path_tv);
        open_tv = (Button) findViewById(R.id.open_tv);

        try {
            // The extra must be read before setValues, which takes every value it shows from
            // packageInfo.
            packageInfo = (PackageInfo) this.getIntent().getExtras().get("info");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setValues();

        btn_moreshare = findViewById(R.id.more_share);
        open_tv = findViewById(R.id.open_tv);

        btn_moreshare.setOnClickListener(new ShareApkListener());
    }

    @SuppressLint("NewApi")
    private void setValues() {
        appname_tv.setText(this.getPackageManager().getApplicationLabel(packageInfo.applicationInfo));
        Drawable icon = this.getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
        packname = packageInfo.packageName;
        icon_iv.setImageDrawable(icon);
        // The launch listener is attached only after packname has been set above it.
        open_tv.setOnClickListener(new LaunchAppListener());

        version_tv.setText("Version:" + packageInfo.versionName);
        path_tv.setText(packageInfo.applicationInfo.sourceDir);
    }

    class ShareApkListener implements View.OnClickListener {

        public void onClick(View view) {
            // sourceDir is the path of the installed APK file, so that file is what gets shared.
            String filePath = packageInfo.applicationInfo.sourceDir;

            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // The read grant lets the chosen app open the content URI without storage permission.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri uri;
            // The authority string must match a FileProvider declared with that authority, or
            // getUriForFile throws.
            uri = FileProvider.getUriForFile(Share_activtiy.this, "com.lorlatec.storage.cleaner.provider", new File(filePath));

            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // A generic MIME type lets any app that accepts streams appear in the chooser.
            intent.setType("*/*");
            startActivityForResult(Intent.createChooser(intent, "*/*"), 101);

        }
    }

    class LaunchAppListener implements View.OnClickListener {

        public void onClick(View v) {
            try {
                // getLaunchIntentForPackage returns null for a package with no launcher activity;
                // startActivity then throws, and the catch ignores it.
                startActivity(getPackageManager().getLaunchIntentForPackage(packname));

            } catch (Exception e) {
            }
        }
    }
}
