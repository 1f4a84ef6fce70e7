/*
 * Holds one contact's name and number. toString forms the text shown for a picked entry, for
 * example "Ann <+49 30 1234>". trimResultOfToString reduces such text back to a bare number.
 */
package com.telnolin.android.owntheftprotection.whitelist.contactpicking;

final class WhitelistContactPickerContact {

    /**
     * The character class keeps digits, '+' and a literal '^'. "Ann <+49 30 1234>" filters from
     * '<' onward to "+49301234". With no '<', or with '<' as the last character, the whole string
     * is filtered, so digits in the name stay in the result.
     */
    static String trimResultOfToString (String resultOfToString) {
        int phoneNumberPos = resultOfToString.indexOf("<");
        if (phoneNumberPos == -1)
            return resultOfToString.replaceAll("[^\\d^+]", "");
        else {
            if (phoneNumberPos+1 == resultOfToString.length())
                return resultOfToString.replaceAll("[^\\d^+]", "");
            else
                return resultOfToString.substring(phoneNumberPos).replaceAll("[^\\d^+]", "");
        }
    }

    private final String phoneNumber;
    private final String name;

    @Override
    public String toString() {
        // An empty number, used for contacts without a phone, yields the name alone.
        if (phoneNumber.equals(""))
            return name;
        else
            return name + " <" + phoneNumber + ">";
    }

    WhitelistContactPickerContact(String phoneNumber, String name) {
        this.phoneNumber = phoneNumber;
        this.name = name;
    }

    String getPhoneNumber() {
        return this.phoneNumber;
    }

    String getName() {
        return this.name;
    }
}
