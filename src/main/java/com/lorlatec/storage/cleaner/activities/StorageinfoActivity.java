/*
 * Device-status screen showing the phone model, battery level and temperature, RAM use and storage
 * use as percentages. Battery values come from the ACTION_BATTERY_CHANGED broadcast through a
 * receiver registered in onCreate and unregistered in onDestroy. Storage use adds the primary
 * external storage to the first removable volume found under /storage, when there is one. RAM use
 * is computed once from ActivityManager memory info.
 */
package com.lorlatec.storage.cleaner.activities;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.models.SDCardInfo;
import com.lorlatec.storage.cleaner.utils.StorageInfoUtil;

import java.io.File;
import java.text.DecimalFormat;

public class StorageinfoActivity extends AppCompatActivity {
    TextView txtbat,txtmodel,txttem,txtram,txtstorage;
    Context context;
    IntentFilter intentfilter;
    /**
     * Battery temperature in degrees Celsius, from the latest broadcast.
     */
    float batteryTemp;
    Toolbar toolbar;

    private BroadcastReceiver broadcastreceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent) {

            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            // The extra is in tenths of a degree, and the cast comes before the division, so 315
            // becomes 31.5 rather than 31.
            batteryTemp = (float) intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10;

            txtbat.setText(level+"%");

            // The "##" pattern rounds to a whole number, so 31.7 is shown as "32°C".
            txttem.setText(new DecimalFormat("##").format(batteryTemp) +"\u00B0"+"C");

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storageinfo);

        context=this;

        intentfilter=new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The sticky broadcast reaches onReceive on the main thread after onCreate returns, when
        // the text views are already assigned.
        registerReceiver(broadcastreceiver,intentfilter);

        txtbat=(TextView)findViewById(R.id.battery);
        txtmodel=(TextView)findViewById(R.id.phone_model);
        txttem=(TextView)findViewById(R.id.temperature);
        txtram=(TextView)findViewById(R.id.ram);
        txtstorage=(TextView)findViewById(R.id.storage);
        toolbar=(Toolbar)findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtmodel.setText(Build.MODEL);


        SDCardInfo externalSdCardInfo = null;
        // The removable-card scan needs Lollipop, so older versions report primary storage alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            externalSdCardInfo = getExternalSdCardSize();
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        SDCardInfo info = StorageInfoUtil.getSystemSpaceInfo(context, path);


        long free, total;
        // With a card present, its free and total sizes are added to those of primary storage.
        if (externalSdCardInfo != null) {
            free = info.free + externalSdCardInfo.free;
            total = info.total + externalSdCardInfo.total;
        } else {
            free = info.free;
            total = info.total;
        }
        double usedd = total - free;
        // Example: a total of 64 GB with 16 GB free gives 48 GB used, so 75.0 is shown as "75%".
        double per= (usedd / total) * 100;
        txtstorage.setText(new DecimalFormat("##").format(per) +"%");

        getRam();


    }

    private void getRam() {
        /*RAM*/
        long[] ram = {0, 0};
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        activityManager.getMemoryInfo(memoryInfo);

        ram[1] = memoryInfo.totalMem;

        // Used RAM is total minus available; with 4000 MB total and 1000 MB free, format gives
        // 0.75, and the int cast yields 75.
        ram[0] = memoryInfo.totalMem - memoryInfo.availMem;
        int usage = (int) (format(ram[0], ram[1]) * 100);
        txtram.setText(usage+"%");

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    SDCardInfo getExternalSdCardSize() {
        // Each entry under /storage is checked in order, and the first removable one wins.
        File sdCardRoot = new File("/storage");
        String externalSdCard = "";
        if (sdCardRoot.exists()) {
            File[] list = sdCardRoot.listFiles();
            // listFiles gives null when /storage cannot be read, and then no card is found.
            if (list == null)
                list = new File[0];

            for (File file : list) {
                if (file.exists()) {
                    try {
                        // isExternalStorageRemovable throws IllegalArgumentException for a path
                        // that is not a storage volume; it is logged and the scan moves on.
                        if (Environment.isExternalStorageRemovable(file)) {
                            externalSdCard = file.getAbsolutePath();
                            break;
                        }
                    } catch (Exception e) {
                        Log.e("TAG", e.toString());
                    }
                }
            }
        }

        // An empty path means no removable volume was found, and null tells the caller to use
        // primary storage alone.
        if (!externalSdCard.isEmpty()) {
            File externalSdCardFile = new File(externalSdCard);
            if (externalSdCardFile.exists()) {
                SDCardInfo sdCardInfo = StorageInfoUtil.getSystemSpaceInfo(context, externalSdCardFile.getPath());
                Log.i("ggg", "getExternalSdCardSize: ");
                return sdCardInfo;
            }
        }
        return null;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is not left attached to a
        // destroyed activity.
        unregisterReceiver(broadcastreceiver);
    }

    public float format(long avail, long total) {
        // A zero in either argument returns 0 instead of dividing.
        return avail == 0 || total == 0 ? 0.0f : (float) avail / (float) total;
    }
}
