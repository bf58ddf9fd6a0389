package com.lorlatec.storage.cleaner.contactremover.Adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorlatec.storage.cleaner.R;
import com.lorlatec.storage.cleaner.contactremover.Activity.ContactActivity;
import com.lorlatec.storage.cleaner.contactremover.Model.Contact;

import java.util.ArrayList;

/**
 * Rows of ContactActivity's list. It shows either every contact or only the flagged ones (every
 * member of a duplicate group), narrowed by the search text. The checkbox is bound to
 * Contact.isHidden, which marks a contact for deletion.
 */
public class DuplicatContactAdapter extends BaseAdapter {
    private ContactActivity activity;
    private ArrayList<Contact> contacts;
    /**
     * Indexes into contacts of the rows shown, in list order.
     */
    private ArrayList<Integer> shown = new ArrayList<>();
    private boolean duplicatesOnly = false;
    private String filterText = "";

    public DuplicatContactAdapter(ContactActivity activity, ArrayList<Contact> contacts) {
        this.activity = activity;
        this.contacts = contacts;
        refresh();
    }

    public void showDuplicates() {
        duplicatesOnly = true;
        refresh();
    }

    public void showAll() {
        duplicatesOnly = false;
        refresh();
    }

    /**
     * Keeps the contacts whose name or one of whose numbers contains text, ignoring case. Empty
     * text keeps them all.
     */
    public void getFilter(String text) {
        filterText = text.toLowerCase();
        refresh();
    }

    /**
     * The index in the list given to the constructor of the contact shown at position.
     */
    public int getContactIndex(int position) {
        return shown.get(position);
    }

    private void refresh() {
        shown.clear();
        for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            if ((!duplicatesOnly || contact.isFlagged()) && matches(contact)) {
                shown.add(i);
            }
        }
        notifyDataSetChanged();
    }

    private boolean matches(Contact contact) {
        if (contact.getName().toLowerCase().contains(filterText)) {
            return true;
        }
        for (String number : contact.getNumberKeys()) {
            if (number.toLowerCase().contains(filterText)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(getContactIndex(position));
    }

    @Override
    public long getItemId(int position) {
        return getContactIndex(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.contact_row, parent, false);
        }
        final Contact contact = (Contact) getItem(position);
        ((TextView) convertView.findViewById(R.id.description)).setText(contact.getFullDescription());
        ((ImageView) convertView.findViewById(R.id.account_icon)).setImageDrawable(
                contact.getAccountInfo() != null ? contact.getAccountInfo().getIcon() : null);
        CheckBox hidden = convertView.findViewById(R.id.hidden);
        // The old listener is removed first, so binding a reused row writes to no other contact.
        hidden.setOnCheckedChangeListener(null);
        hidden.setChecked(contact.isHidden());
        hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                contact.setHidden(isChecked);
            }
        });
        return convertView;
    }
}
