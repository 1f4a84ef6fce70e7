/*
 * Strips separators from phone number text, so "+49 (30) 123" becomes "+4930123"; null yields "".
 */
package com.telnolin.android.smsblacklist;

final class PhoneNumberCleaner {

    private PhoneNumberCleaner() {
    }

    static String getCleanedPhoneNumber(String textToClean) {
        if (textToClean == null) {
            return "";
        }
        return textToClean.replaceAll("[^\\d^+]", "");
    }
}
