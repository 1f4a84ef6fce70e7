package com.telnolin.android.internal.smsblacklist;

import android.content.Context;

import com.telnolin.android.smsblacklist.TorrilixSmsBlacklistReceiver;

import java.util.List;

/**
 * API for adding SMS numbers to the blacklist.
 */

public final class SmsBlacklistManager {

    /**
     * Null until initialize runs; every other method dereferences it and throws
     * NullPointerException before then.
     */
    private static SmsBlacklistDatabaseClient databaseClient;


    private SmsBlacklistManager() {
    }


    /**
     * Must be called before using the SmsBlacklistManager.
     *
     * @param context application context
     */
    public static synchronized void initialize(Context context) {
        // Later calls are ignored, so the client keeps the first context.
        if (databaseClient != null) {
            return;
        }

        databaseClient = new SmsBlacklistDatabaseClient(context);
    }


    /**
     * Adds a phone number to the blacklist so that future SMS coming from
     * this number will be marked internally as Spam.
     *
     * This method does not move SMS from the inbox to the spam folder.
     *
     * @param phoneNumber phone number to add to the blacklist
     */
    public static synchronized void addToBlacklist(String phoneNumber) {
        // Check and insert run under the same class lock, so concurrent adds cannot both pass.
        // Listeners are notified before the insert; a number already present by its last digits
        // triggers neither.
        if (!isNumberInBlacklist(phoneNumber)) {
            TorrilixSmsBlacklistReceiver.notifyListenersAboutChange();
            databaseClient.addToBlacklist(phoneNumber);
        }
    }


    /**
     * Adds a phone number to the blacklist with the given insertion time.
     * Numbers already in the blacklist are ignored.
     *
     * @param phoneNumber     phone number to add to the blacklist
     * @param insertionTimeUTC insertion time as UTC DateTime (yyyy-MM-dd HH:mm:ss)
     */
    public static synchronized void addToBlacklistFull(String phoneNumber, String insertionTimeUTC) {
        // No listener notification; duplicates are dropped only by INSERT OR IGNORE.
        databaseClient.addToBlacklistFull(phoneNumber, insertionTimeUTC);
    }


    /**
     * Adds a blacklist hit with the given blocked time for a phone number so that users can be
     * informed about the number of SMS sent from a blacklisted source.
     *
     * @param phoneNumber     blocked phone number
     * @param blockedTimeUTC blocked time as UTC DateTime (yyyy-MM-dd HH:mm:ss)
     */
    public static synchronized void addToBlacklistHits(String phoneNumber, String blockedTimeUTC) {
        databaseClient.addToBlacklistHits(phoneNumber, blockedTimeUTC);
    }


    /**
     * Removes phone number from the blacklist.
     *
     * @param phoneNumber phone number to remove from the blacklist
     */
    public static synchronized void deleteFromBlacklist(String phoneNumber) {
        // Listeners are notified after the delete, even when no row matched.
        databaseClient.deleteFromBlacklist(phoneNumber);
        TorrilixSmsBlacklistReceiver.notifyListenersAboutChange();
    }

    /**
     * Records a blocked SMS from the given originator as a blacklist hit.
     */
    public static void blockSms(String originator) {
        // Hits are recorded without checking that the originator is blacklisted.
        logBlacklistHit(originator);
    }


    /**
     * Returns the list of blacklisted phone numbers.
     *
     * @return the list of blacklisted phone numbers
     */
    public static synchronized List<InternalBlacklistItem> getBlacklist() {
        return databaseClient.getBlacklist();
    }


    /**
     * Returns true if the specified number is found in the blacklist.
     * Only treat the last 7 numbers as significant.
     *
     * @param phoneNumber the number to check for
     * @return true if the number is in the blacklist, false otherwise
     */
    public static synchronized boolean isNumberInBlacklist(String phoneNumber) {
        return databaseClient.isNumberInBlacklist(phoneNumber);
    }


    /**
     * Increments the blacklist hit count for the specified phone number
     * so that users can be informed about the number of SMS sent from
     * each blacklisted source.
     *
     * @param phoneNumber the number to log
     */
    private static synchronized void logBlacklistHit(String phoneNumber) {
        databaseClient.logBlacklistHit(phoneNumber);
    }


    /**
     * Returns total number of blacklist hits.
     *
     * @return number of blacklist hits
     */
    public static synchronized int getBlacklistHitCountTotal() {
        return databaseClient.getBlacklistHitCountTotal();
    }


    /**
     * Returns number of blacklist hits for this phone number.
     *
     * @param phoneNumber phone number
     * @return number of blacklist hits
     */
    public static synchronized int getBlacklistHitCount(String phoneNumber) {
        return databaseClient.getBlacklistHitCount(phoneNumber);
    }


    /**
     * Clears the blacklist.
     *
     * This method does not remove SMS from the spam folder.
     */
    public static void clearBlacklist() {
        // Iterates a snapshot; each delete takes the lock and notifies listeners separately, so
        // numbers added meanwhile may remain.
        for (InternalBlacklistItem blItem : getBlacklist()) {
            deleteFromBlacklist(blItem.getPhoneNumber());
        }
    }

}
