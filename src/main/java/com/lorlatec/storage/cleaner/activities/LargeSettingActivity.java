/*
 * Settings screen for a megabyte threshold and an SD-card option. The number is shown in a label,
 * and tapping the label opens a dialog whose parsed integer is saved through StorageAppPref and
 * then read back into the label. On Lollipop and later, ticking the box first clears "sd_status1",
 * then shows an info dialog whose OK button opens the document-tree picker with request code 100.
 * onActivityResult keeps the picked URI's permission, tests whether it is the root of a
 * non-primary external-storage volume, and stores "sd_status1" and "sdCardUri" to match. Below
 * Lollipop the box only reflects "sd_status", and taps store nothing.
 */
package com.lorlatec.storage.cleaner.activities;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.utils.StorageAppPref;

public class LargeSettingActivity extends AppCompatActivity {

    Toolbar toolbar;
    Context context;
    TextView textView;
    CheckBox checkBox;
    /**
     * Starting checked state of the box, read once in onCreate from a preference key that depends
     * on the API level.
     */
    boolean sd_status;
    SharedPreferences dataPref;
    /**
     * Last tree URI returned by the picker, reset to null on each successful result before it is
     * read from the intent.
     */
    Uri uri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        setContentView(R.layout.activity_large_settings);
        dataPref = PreferenceManager.getDefaultSharedPreferences(this);

        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        textView=(TextView)findViewById( R.id.mbtext );
        textView.setText(String.valueOf(StorageAppPref.getmb(this)));

        checkBox=findViewById( R.id.issdcard );
        // Lollipop and later use "sd_status1", the only key this screen writes; older versions
        // read "sd_status", which nothing here changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sd_status = dataPref.getBoolean("sd_status1", false);
        }else{
            sd_status = dataPref.getBoolean("sd_status", false);
        }
        checkBox.setChecked(sd_status);

        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Every tap clears the flag first, so it only becomes true again after a valid pick
               // in onActivityResult; unticking therefore leaves it false.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = dataPref.edit();
                    editor.putBoolean("sd_status1", false);
                    editor.commit();
                    editor.apply();

                    // The explanation dialog and picker open only when the tap left the box
                    // ticked.
                    if (checkBox.isChecked()) {
                        SDcardDialog();
                    }
                }

            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

               final Dialog dialog=new Dialog(LargeSettingActivity.this);
                dialog.setContentView(R.layout.dialog_setting);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                final EditText edt=(EditText)dialog.findViewById(R.id.editkg);
                // This local textView shadows the field, so the label outside the dialog is
                // reached through LargeSettingActivity.this.textView.
                TextView textView=(TextView)dialog.findViewById(R.id.txtkg);
                Button cancel=(Button)dialog.findViewById(R.id.cancel_setting);
                Button ok=(Button)dialog.findViewById(R.id.ok_setting);

               // The field is prefilled with the stored value, so pressing OK without editing
               // saves the same number again.
               edt.setText(String.valueOf(StorageAppPref.getmb(LargeSettingActivity.this)));

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Empty or non-digit text keeps the dialog open with a hint. The label is
                        // re-read from StorageAppPref rather than copied from the field.
                        int mb;
                        try {
                            // Integer.parseInt accepts a leading sign, so "250" gives 250 and "-5"
                            // gives -5, while "" or "3000000000" (beyond int range) throw and show
                            // the hint.
                            mb=Integer.parseInt(String.valueOf(edt.getText()));
                        } catch (NumberFormatException e) {
                            Toast.makeText(context, "Please Enter a Number.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        StorageAppPref.setmb(context,mb);
                        LargeSettingActivity.this.textView.setText(String.valueOf(StorageAppPref.getmb(context)));

                        dialog.cancel();

                    }
                });


                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }


    /**
     * A pick passes only if all three tests hold: tree id "1234-ABCD:" passes, "primary:" fails as
     * internal, and "1234-ABCD:DCIM" fails as not a root.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static boolean checkIfSDCardRoot(Uri uri) {
        return isExternalStorageDocument(uri) && isRootUri(uri) && !isInternalStorage(uri);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static boolean isRootUri(Uri uri) {
        // A volume root's tree document id has nothing after its colon, so the colon ends the
        // string.
        return DocumentsContract.getTreeDocumentId(uri).endsWith(":");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static boolean isInternalStorage(Uri uri) {
        // A substring test, so any tree id containing "primary" anywhere counts as internal.
        return isExternalStorageDocument(uri)
                && DocumentsContract.getTreeDocumentId(uri).contains("primary");
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Putting the constant first keeps equals from throwing when the URI has no authority.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used by performFileSearch; other codes are left to the
        // superclass.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                uri = null;
                SharedPreferences.Editor editor = dataPref.edit();
                if (data != null) {
                    uri = data.getData();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        // Persisting the read and write grant lets the stored tree URI keep
                        // working after the app restarts.
                        getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    }
                    // Only a valid root stores the URI string along with the flag, so "sdCardUri"
                    // keeps its old value after a rejected pick.
                    if (checkIfSDCardRoot(uri)) {
                        editor.putBoolean("sd_status1", true);
                        editor.putString("sdCardUri", uri.toString());
                        checkBox.setChecked(true);
                    } else {
                        Toast.makeText(context, "Please Select Right SD Card.", Toast.LENGTH_SHORT).show();
                        editor.putBoolean("sd_status1", false);
                        checkBox.setChecked(false);
                    }
                } else {
                    editor.putBoolean("sd_status1", false);
                    checkBox.setChecked(false);
                }
                // commit writes the edits at once on this thread; the apply after it has no
                // pending changes left to write.
                editor.commit();
                editor.apply();
            } else {
                // A cancelled pick leaves the flag cleared by the tap, so the box follows it.
                checkBox.setChecked(false);
            }
        }
    }

    private void SDcardDialog() {
        // A ProgressDialog serves as a plain dialog; being non-cancelable, it can only be closed
        // with its OK button.
        final Dialog sdCardDialog = new ProgressDialog(this);
        sdCardDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sdCardDialog.setCancelable(false);
        sdCardDialog.setCanceledOnTouchOutside(false);
        // It is shown before its content is replaced, so the OK button is looked up in the sdcard
        // layout set afterwards.
        sdCardDialog.show();
        sdCardDialog.setContentView(R.layout.sdcard_dialog);
        Button ok = (Button) sdCardDialog.findViewById(R.id.ok_sd);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (sdCardDialog != null) {
                    sdCardDialog.dismiss();
                }
                // The picker opens only after the dialog is dismissed, and its result comes back
                // to onActivityResult.
                performFileSearch();
            }
        });
    }

    public void performFileSearch() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 100);
    }
}
