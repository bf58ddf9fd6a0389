/*
 * Holds display data for one contacts account: its name, its type, a label and an icon. The label
 * and icon come from the authenticator's package through PackageManager, and the bundled phone
 * drawable is used when that package supplies no icon. findDescription picks the matching
 * AuthenticatorDescription from an array, or null, which the constructor accepts. buildKey and
 * joinKey turn a name and type into one "name+type" string.
 */
package com.lorlatec.storage.cleaner.contactremover.Model;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.lorlatec.storage.cleaner.R;

public class AccountInfo {
    private String accountName;
    private String accountType;
    private Drawable icon;
    private CharSequence label;

    /**
     * The default icon is set first, so the icon is non-null even when no description is given.
     * With a null description, label stays null, and accountType stays null unless the name is
     * "PHONE".
     */
    public AccountInfo(Context context, String accountName, AuthenticatorDescription authenticatorDescription) {
        this.accountName = accountName;
        this.icon = ContextCompat.getDrawable(context, R.drawable.phone1);
        if (authenticatorDescription != null) {
            this.accountType = authenticatorDescription.type;
            String packageName = authenticatorDescription.packageName;
            PackageManager packageManager = context.getPackageManager();
            if (authenticatorDescription.labelId != 0) {
                // A null ApplicationInfo is passed, so the text is looked up by package name
                // alone. The null check that follows turns a missing resource into an empty label.
                this.label = packageManager.getText(packageName, authenticatorDescription.labelId, null);
                if (this.label == null) {
                    this.label = "";
                }
            } else {
                this.label = "";
            }
            if (authenticatorDescription.iconId != 0) {
                this.icon = packageManager.getDrawable(packageName, authenticatorDescription.iconId, null);
                if (this.icon == null) {
                    this.icon = ContextCompat.getDrawable(context, R.drawable.phone1);
                }
            }
        } else if ("PHONE".equals(accountName)) {
            this.accountType = "com.android.localphone";
            this.icon = ContextCompat.getDrawable(context, R.drawable.phone1);
        }
    }

    /**
     * Linear scan that returns the first entry whose type equals the given one, or null if none
     * match. A null array throws NullPointerException.
     */
    public static AuthenticatorDescription findDescription(String type, AuthenticatorDescription[] descriptions) {
        for (int i = 0; i < descriptions.length; i++) {
            if (descriptions[i].type.equals(type)) {
                return descriptions[i];
            }
        }
        return null;
    }

    public static String buildKey(AccountInfo accountInfo) {
        return joinKey(accountInfo.accountName, accountInfo.accountType);
    }

    /**
     * Plain concatenation: joinKey("Work", "x.y") gives "Work+x.y", and null parts appear as
     * "null".
     */
    public static String joinKey(String accountName, String accountType) {
        return accountName + "+" + accountType;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public CharSequence getLabel() {
        return this.label;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    @Override
    public String toString() {
        return this.accountName;
    }
}
