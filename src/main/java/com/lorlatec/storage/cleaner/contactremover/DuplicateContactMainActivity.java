package com.lorlatec.storage.cleaner.contactremover;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;

/**
 * First screen of the contact remover: find duplicates by number ("contact") or by name ("name").
 * The contact permissions, and storage for the delete's backup, are asked for first where they are not granted yet.
 */
public class DuplicateContactMainActivity extends AppCompatActivity {
    private static final int REQUEST_CONTACTS = 1;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * The extra of the choice waiting for the permissions.
     */
    private String pendingChoice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duplicate_contact_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        findViewById(R.id.duplicate_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("contact");
            }
        });
        findViewById(R.id.duplicate_name).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open("name");
            }
        });
    }

    private void open(String choice) {
        if (!hasPermissions()) {
            pendingChoice = choice;
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CONTACTS);
            return;
        }
        Intent intent = new Intent(this, ContactActivity.class);
        intent.putExtra(choice, true);
        startActivity(intent);
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A refusal leaves the choice waiting; the next tap asks again.
        if (requestCode == REQUEST_CONTACTS && pendingChoice != null && hasPermissions()) {
            open(pendingChoice);
            pendingChoice = null;
        }
    }
}
