/*
 * Shows a contact list screen that runs a duplicate scan each time it resumes and lets the user
 * delete contacts after a confirmation dialog. onCreate reads the "contact" and "name" intent
 * extras into static flags, and these flags pick which checks DuplicateContactAsync runs. onResume
 * binds the list view and fills the account map once, then starts the scan task, which calls back
 * into updateList, finishLoading and DuplicatFoundDialog. Static fields such as projection,
 * listMain, accountTypeMap and resultMessage are shared with the scan task. Deletion runs from
 * DeleteDialog through startDelete, which starts DeleteContactTask on this activity.
 */
package com.lorlatec.storage.cleaner.contactremover.Activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Adapter.DuplicatContactAdapter;
import com.lorlatec.storage.cleaner.contactremover.DeleteContact.DeleteContactTask;
import com.lorlatec.storage.cleaner.contactremover.DuplicateContactAsync;
import com.lorlatec.storage.cleaner.contactremover.DuplicateContactMainActivity;
import com.lorlatec.storage.cleaner.contactremover.Model.AccountInfo;
import com.lorlatec.storage.cleaner.contactremover.Model.Contact;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactActivity extends AppCompatActivity {

    private DuplicatContactAdapter adapter = null;
    private ListView listView = null;
    /**
     * Set to true by showFullList (adapter shows every contact) and to false by finishLoading
     * (adapter shows duplicates).
     */
    private boolean isListMode = true;
    Toolbar toolbar;
    TextView toolbarTxt;
    /**
     * Static so that DuplicateContactAsync can read it. Both flags can be true at once, and then
     * the scan runs both the number pass and the name pass.
     */
    public static boolean intent_from_contact = false;
    public static boolean intent_from_name = false;
    public static final String[] dataColumns = {
            Phone.TYPE,
            Phone.LABEL,
            Phone.NUMBER,
    };
    public static final String[] altDataColumns = {
            Phone.TYPE,
            Phone.LABEL,
            Phone.NUMBER,
    };
    /**
     * Cleared by the scan's onPreExecute and filled with error text if adding a number fails
     * during the scan. On error it becomes the body of the warning dialog.
     */
    public static String resultMessage = "";
    /**
     * DuplicateContactAsync reads these columns by index. Index 0 is the contact id, 1 the display
     * name, and 2 the phone type, which is also the sort order. Index 5 is the lookup key. Indexes
     * 6 and 7 are the account name and type, which are joined into the key used for the account
     * filter and for accountTypeMap.
     */
    public static final String[] projection = new String[]{
            Data.CONTACT_ID,
            Data.DISPLAY_NAME,
            Phone.TYPE,
            Phone.LABEL,
            Phone.NUMBER,
            Data.LOOKUP_KEY,
            "account_name",
            "account_type"
    };
    /**
     * Orders documented by EmailAddress (row id, type, address) and PostalAddress (row id,
     * formatted address, type).
     */
    public static final String[] emailProjection = new String[]{
            Data._ID,
            Email.TYPE,
            Email.ADDRESS
    };
    public static final String[] postalProjection = new String[]{
            Data._ID,
            StructuredPostal.FORMATTED_ADDRESS,
            StructuredPostal.TYPE
    };
    /**
     * Keyed by AccountInfo.buildKey. loadAccountTypes rebuilds it, and the scan looks entries up
     * with AccountInfo.joinKey(accountName, accountType).
     */
    public static HashMap<String, AccountInfo> accountTypeMap = new HashMap<String, AccountInfo>();
    /**
     * Replaced as a whole by updateList. getContact and the item click listener index into it, so
     * indexes must refer to the list last given to the adapter.
     */
    public static ArrayList<Contact> listMain = new ArrayList<Contact>();
    MenuItem searchMenuItem;

    public static boolean isEnabled = true;
    /**
     * Pads backup file indexes to four digits: 7 becomes "0007".
     */
    public static DecimalFormat indexFormat = new DecimalFormat("0000");
    public static boolean ischeck = false;

    /**
     * Called from the scan's onPostExecute on the main thread. It builds a fresh adapter each time
     * instead of updating the old one.
     */
    public void updateList(ArrayList<Contact> list) {
        listMain = list;
        this.adapter = new DuplicatContactAdapter(this, listMain);
        listView.setAdapter(this.adapter);
    }
    /**
     * Must run after updateList, because the adapter field stays null until updateList creates it.
     */
    public void finishLoading() {
        isListMode = false;
        this.adapter.showDuplicates();
    }
    /**
     * Tries indexes 0000 to 0999 and returns the first path that does not exist yet. For example,
     * if 0000_backup.vcf and 0001_backup.vcf exist, it returns <external storage>/0002_backup.vcf.
     * If all 1000 names exist, the loop ends and the 0999 path is returned.
     */
    public static String makeVcfFilePath(boolean isDelete) {
        String prefix = Environment.getExternalStorageDirectory().getPath() + "/";
        String fullPath = null;
        for (int i = 0; i < 1000; i++) {
            fullPath = prefix;
            fullPath += indexFormat.format(i);
            if (isDelete) {
                fullPath += "_deleted";
            }
            else {
                fullPath += "_backup";
            }
            fullPath += ".vcf";
            File newFile = new File(fullPath);
            if (!newFile.exists())
                break;
        }
        return fullPath;
    }
    AlertDialog.Builder alert;
    AlertDialog alertDialog;
    /**
     * Shows a non-cancellable dialog built from a custom layout, filled with the given title and
     * message. OK closes the dialog. If the last scan counted no duplicates, OK also leaves the
     * screen through onBackPressed.
     */
    public void DuplicatFoundDialog(String title, String msg){
        alert = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.duplicate_dialog_layout, null);

        alert.setView(alertLayout);
        // show() returns the dialog it displays, so the cancel flags and the transparent
        // background set next apply to the visible window.
        alertDialog = alert.show();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView alert_title = (TextView) alertLayout.findViewById(R.id.alert_title);
        TextView alert_msg = (TextView) alertLayout.findViewById(R.id.alert_msg);
        TextView ok = (TextView) alertLayout.findViewById(R.id.ok);

        alert_title.setText(title);
        alert_msg.setText(msg);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // duplicateCount is static and set by the most recent scan. Zero means nothing is
                // marked for deletion, so the screen closes.
                if (DuplicateContactAsync.duplicateCount==0){

                    alertDialog.dismiss();
                    ContactActivity.this.onBackPressed();
                }
                else {
                    alertDialog.dismiss();
                }
            }
        });

    }

    AlertDialog.Builder alert_delete;
    AlertDialog alertDialog_delete;
    boolean isDeleteCalled = false;
    /**
     * Confirmation before deletion. Yes closes the dialog, shows the search item again and starts
     * the delete task. No only closes the dialog.
     */
    public void DeleteDialog(){
        alert_delete = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View alertLayout = inflater.inflate(R.layout.delete_dialog_layout_contact, null);

        alert_delete.setView(alertLayout);
        alertDialog_delete = alert_delete.show();
        alertDialog_delete.setCancelable(false);
        alertDialog_delete.setCanceledOnTouchOutside(false);
        alertDialog_delete.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView alert_title = (TextView) alertLayout.findViewById(R.id.alert_title);
        TextView alert_msg = (TextView) alertLayout.findViewById(R.id.alert_msg);
        TextView yes = (TextView) alertLayout.findViewById(R.id.yes);
        TextView no = (TextView) alertLayout.findViewById(R.id.no);

        alert_title.setText(getString(R.string.confirm_delete));
        alert_msg.setText(getString(R.string.are_you_sure_to_proceed));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog_delete.dismiss();
                isDeleteCalled = true;
                try {
                    // searchMenuItem stays null until onCreateOptionsMenu has run. onPause hides
                    // the item, so it is shown again here.
                    if(searchMenuItem!=null) searchMenuItem.setVisible(true);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                startDelete();
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog_delete.dismiss();
            }
        });

    }
    /**
     * Shows a horizontal, non-cancellable progress dialog right away and returns it. The caller
     * must update and dismiss it.
     */
    public ProgressDialog showProgressDialog(String title, String message) {
        ProgressDialog mPDialog = new ProgressDialog(this);
        mPDialog.setIndeterminate(false);
        mPDialog.setCancelable(false);
        mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mPDialog.setTitle(title);
        mPDialog.setMessage(message);
        mPDialog.show();
        return mPDialog;
    }
    /**
     * pos is an index into listMain, not an adapter position. An index out of range throws
     * IndexOutOfBoundsException.
     */
    public Contact getContact(int pos) {
        return listMain.get(pos);
    }
    public DuplicatContactAdapter getAdapter() {
        return this.adapter;
    }
    /**
     * An AsyncTask instance can execute only once, so each delete request creates a new
     * DeleteContactTask.
     */
    public void startDelete() {
       try {
           new DeleteContactTask(this).execute();
       }
       catch (Exception e) {
           e.printStackTrace();
       }
    }
    public void showFullList() {
        isListMode = true;
        this.adapter.showAll();
        toolbar.setTitle("");
        toolbarTxt.setText("Contact List");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.delete_menu, menu);

        // Links the search view to this activity's searchable configuration. Each text change
        // passes the query to the adapter filter.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter(newText);
                return false;
            }
        });

        // Looks up the framework's search-field ids by name at runtime so the query text can be
        // drawn white. The null checks skip recoloring when a layout lacks these views.
        int id = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        View searchPlate = searchView.findViewById(id);
        if (searchPlate != null) {

            int searchTextId = searchPlate.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView searchText = (TextView) searchPlate.findViewById(searchTextId);
            if (searchText != null) {
                searchText.setTextColor(Color.WHITE);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The delete item only opens the confirmation dialog. The actual deletion starts from
            // its Yes button.
            case R.id.delete:
               DeleteDialog();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);

        toolbar = findViewById(R.id.toolbar);
        toolbarTxt = findViewById(R.id.toolbarTxt);
        // ischeck is static, so it is reset for every new instance of this screen.
        ischeck = false;
        setSupportActionBar(toolbar);
        toolbar.setTitle("");
        try {
            Intent intent = getIntent();
            // A missing extra reads as false. The flags stay static after this, so a scan started
            // later still sees the values from the latest launch.
            intent_from_contact = intent.getBooleanExtra("contact", false);
            intent_from_name = intent.getBooleanExtra("name", false);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        toolbar.setNavigationIcon(R.mipmap.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        if (intent_from_contact){
            toolbarTxt.setText("Duplicate Contact");
        }
        // This check runs after the contact check, so when both extras are true the title reads
        // "Duplicate Name".
        if (intent_from_name){
            toolbarTxt.setText("Duplicate Name");
        }
    }

    @Override
    public void onBackPressed() {

       // Runs the default back handling, then finish() closes this screen.
       super.onBackPressed();
       Intent i = new Intent(ContactActivity.this, DuplicateContactMainActivity.class);
       i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       finish();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Dismisses any open dialog while paused so no dialog window outlives the screen. If the
        // options menu was never created, searchMenuItem is null. The exception is then caught,
        // and the title reset after it is skipped.
        try{
            if (alertDialog!=null && alertDialog.isShowing()){
                alertDialog.dismiss();
            }

            if (alertDialog_delete!=null && alertDialog_delete.isShowing()){
                alertDialog_delete.dismiss();
            }
            if(searchMenuItem.isVisible()) searchMenuItem.setVisible(false);
            if (intent_from_contact){
                toolbarTxt.setText("Duplicate Contact");
            }
            if (intent_from_name){
                toolbarTxt.setText("Duplicate Name");
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the system contact viewer for the contact URI. The extra asks the viewer to close
     * itself once an edit is saved.
     */
    private void ViewContact(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                contactId);
        Intent intent = new Intent(Intent.ACTION_VIEW, contactUri);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // listView is null only on the first resume, so the click listener and the account map are
        // set up once per instance. The scan below runs on every resume, including the return from
        // the contact viewer.
        if (listView == null) {
            listView = (ListView)findViewById(R.id.myListView);
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                final ContactActivity activity = ContactActivity.this;

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The adapter maps a visible row position to an index in listMain, because
                        // filtering and the duplicates-only view change row positions.
                        long cid = listMain.get(activity.adapter.getContactIndex(position)).getC_id();
                        ViewContact(cid);
                    }
                    catch (Exception e) {
                       e.printStackTrace();
                    }
                }
            });

            loadAccountTypes();
        }
        startDuplicateScan();
    }
    /**
     * Clears the map and adds a local "PHONE" entry with no description. It then adds one entry
     * for each device account whose type is not com.android.localphone, using the description
     * matched from the installed authenticators. Accounts that produce the same key overwrite
     * earlier entries.
     */
    private void loadAccountTypes() {
        accountTypeMap.clear();

        // Base local phone account.
        AccountInfo acc = new AccountInfo(this, "PHONE", null);
        accountTypeMap.put(AccountInfo.buildKey(acc), acc);

        Account[] accounts = AccountManager.get(this).getAccounts();
        AuthenticatorDescription[] authenticators = AccountManager.get(this).getAuthenticatorTypes();
        for (int i=0; i<accounts.length; i++) {
            // Skip the built-in local phone account type.
            if (!"com.android.localphone".equals(accounts[i].type)) {
                acc = new AccountInfo(this, accounts[i].name,
                        AccountInfo.findDescription(accounts[i].type, authenticators));
                accountTypeMap.put(AccountInfo.buildKey(acc), acc);
            }
        }
    }

    /**
     * Starts a new task each time, because an AsyncTask instance runs only once.
     */
    public void startDuplicateScan() {
        DuplicateContactAsync dupeTask = new DuplicateContactAsync(this);
        dupeTask.execute();
    }

    /**
     * Replaces null with the default and returns other values unchanged: (null, "") gives "", and
     * ("Ann", "") gives "Ann".
     */
    public static String nullToDefault(String test, String def) {
        return test == null ? def : test;
    }
}
