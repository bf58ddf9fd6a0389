/*
 * Keeps one contact in memory: its id, name, sort key and account. Phone numbers are stored in a
 * HashMap keyed by the number string, and emails and postal addresses are kept in lists. The
 * selected, flagged and hidden flags hold UI state. The display-string methods walk the number
 * keys, and HashMap iteration order is unspecified, so the "first" number shown need not be the
 * first one added.
 */
package com.lorlatec.storage.cleaner.contactremover.Model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class Contact {
    private AccountInfo accountInfo;
    private long c_id;
    private String c_name;
    private ArrayList<EmailAddress> emails = new ArrayList<>();
    private boolean flagged;
    private boolean hidden;
    /**
     * Keying by the number text is what merges repeated numbers into one entry.
     */
    private HashMap<String, PhoneNumber> phoneNumbers = new HashMap<>();
    private ArrayList<PostalAddress> postalAddresses = new ArrayList<>();
    private String sortKey;
    private boolean selected;


    /**
     * Every contact starts with exactly one number in the map, and all three flags start false.
     */
    public Contact(long c_id, String c_name, int rowId, String category, String number, String sortKey, AccountInfo accountInfo) {
        this.c_id = c_id;
        this.c_name = c_name;
        this.phoneNumbers.put(number, new PhoneNumber(rowId, category, number));
        this.hidden = false;
        this.selected = false;
        this.flagged = false;
        this.sortKey = sortKey;
        this.accountInfo = accountInfo;
    }

    public void setC_id(long c_id) {
        this.c_id = c_id;
    }

    public long getC_id() {
        return this.c_id;
    }

    /**
     * A number already present is ignored, so the first rowId and category seen for that text are
     * kept. For example, adding "555" twice keeps only the first row.
     */
    public void addPhoneNumber(int rowId, String category, String number) {
        if (!this.phoneNumbers.containsKey(number)) {
            this.phoneNumbers.put(number, new PhoneNumber(rowId, category, number));
        }
    }

    public void addPostalAddress(PostalAddress postalAddress) {
        this.postalAddresses.add(postalAddress);
    }

    public void addEmail(EmailAddress emailAddress) {
        this.emails.add(emailAddress);
    }

    public String getName() {
        return this.c_name;
    }

    public String getSortKey() {
        return this.sortKey;
    }

    /**
     * The loop returns on its first key. With numbers 111 and 222 it gives "Ann 111..." and with
     * only 111 it gives "Ann 111".
     */
    public String getDisplayName() {
        String name = this.c_name;
        for (String next : getNumberKeys()) {
            return name + " " + next + (this.phoneNumbers.size() > 1 ? "..." : "");
        }
        return name;
    }

    /**
     * A comma follows every number except the last. For numbers 111 and 222, i becomes 1 and then
     * 2, which gives "Ann 111, 222".
     */
    public String getFullDescription() {
        String description = this.c_name;
        Iterator<String> it = getNumberKeys().iterator();
        int i = 0;
        while (it.hasNext()) {
            i++;
            String number = it.next();
            description = description + " " + number + (i < this.phoneNumbers.size() ? "," : "");
        }
        return description;
    }

    /**
     * The number comes before the name: "111... Ann" when there are several numbers, "111 Ann"
     * when there is one, and just "Ann" when the map is empty.
     */
    public String getNumberAndName() {
        Iterator<String> it = getNumberKeys().iterator();
        String prefix;
        if (it.hasNext()) {
            prefix = it.next() + (this.phoneNumbers.size() > 1 ? "... " : " ");
        } else {
            prefix = "";
        }
        return prefix + this.c_name;
    }

    /**
     * Returns an empty string when there are no numbers. String.valueOf would render a null key as
     * "null".
     */
    public String getNumber() {
        Iterator<String> it = getNumberKeys().iterator();
        String number;
        if (it.hasNext()) {
            number = String.valueOf(it.next());
        } else {
            number = "";
        }
        return number;
    }

    /**
     * keySet is a live view of the map, so removing keys through it removes those phone numbers
     * from the contact.
     */
    public Set<String> getNumberKeys() {
        return this.phoneNumbers.keySet();
    }

    public Collection<PhoneNumber> getPhoneNumbers() {
        return this.phoneNumbers.values();
    }

    /**
     * Returns the contact's own list, not a copy, so changes made by callers change the contact.
     */
    public ArrayList<EmailAddress> getEmails() {
        return this.emails;
    }

    public ArrayList<PostalAddress> getPostalAddresses() {
        return this.postalAddresses;
    }

    public AccountInfo getAccountInfo() {
        return this.accountInfo;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
