package com.lorlatec.storage.cleaner.contactremover.Model;

import android.telephony.PhoneNumberUtils;

public class PhoneNumberNormalizer {

    /**
     * Keeps the dialable digits and a leading "+", turning letters into their keypad digits.
     */
    public static String normalize(String number) {
        return PhoneNumberUtils.normalizeNumber(number);
    }
}
