/*
 * Collects sender phone numbers from the device's SMS inbox. The public methods
 * getRecentPhoneNumbers and getAllPhoneNumbers both call getPhoneNumbers. It checks the arguments
 * and the READ_SMS permission before reading anything. getSmsInboxNumbers then reads up to maxSize
 * rows, and the entries are sorted by their date column and reduced to plain numbers. A failing
 * query is logged, and whatever entries were read before the failure are still returned.
 */
package com.telnolin.android.smsblacklist;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dexprotector.annotations.ClassEncryption;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@ClassEncryption
public final class TorrilixReceivedSmsPhoneNumberRetriever {

    private TorrilixReceivedSmsPhoneNumberRetriever() {

    }

    /**
     * getSmsInboxNumbers already stops at maxSize, so the subList branch only caps a longer list,
     * and it returns a view of entries.
     */
    private static List<HistoryEntry> getHistoryEntries(Context context, int maxSize) {
        List<HistoryEntry> entries = getSmsInboxNumbers(context, maxSize);
        if (entries.size() <= maxSize) {
            return entries;
        }
        return entries.subList(0, maxSize);
    }

    private static List<HistoryEntry> getSmsInboxNumbers(Context context, int maxSize) {
        List<HistoryEntry> result = new ArrayList<>();
        // A null projection and sort order request all columns in the provider's default row
        // order.
        Uri inboxUri = Uri.parse("content://sms/inbox");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(inboxUri, null, null, null, null);
            // A null cursor fails here and is logged below
            boolean hasData = cursor.moveToFirst();
            // A maxSize of 0 reads nothing, and Integer.MAX_VALUE from getAllPhoneNumbers reads
            // every row.
            while (hasData && result.size() < maxSize) {
                String address = cursor.getString(cursor.getColumnIndex("address"));
                // Rows with a null address, or one that isGlobalPhoneNumber rejects such as a text
                // sender name, are skipped and don't count toward maxSize.
                if (address != null) {
                    if (PhoneNumberUtils.isGlobalPhoneNumber(address)) {
                        String datetime = cursor.getString(cursor.getColumnIndex("date"));
                        result.add(new HistoryEntry(address, datetime));
                    }
                }
                hasData = cursor.moveToNext();
            }
        } catch (Exception e) {
            // Any query or column failure, including a null cursor, ends the loop, and the entries
            // gathered so far are still returned.
            Log.e("getSmsInboxNumbers failed", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return result;
    }

    private static List<String> getPhoneNumbers(Context context, int maxSize) {
        if (context == null) {
            throw new NullPointerException("context cannot be null");
        }
        // Zero passes this check and yields an empty list.
        if (maxSize < 0) {
            throw new IllegalArgumentException("maxSize < 0");
        }
        // The permission is checked before the content provider is touched, so a missing READ_SMS
        // permission throws rather than returning an empty list.
        if (!TorrilixPermissionChecker.hasOwnAppPermission(context, "android.permission.READ_SMS")) {
            throw new ManifestRequirementsNotMetException("android.permission.READ_SMS");
        }
        List<HistoryEntry> contacts = getHistoryEntries(context, maxSize);
        // Uses HistoryEntry.compareTo, giving ascending order of the raw date strings.
        Collections.sort(contacts);
        List<String> result = new ArrayList<>();
        for (HistoryEntry call : contacts) {
            result.add(call.getNumber());
        }
        return result;
    }

    public static List<String> getRecentPhoneNumbers(Context context, int maximumCount) {
        return getPhoneNumbers(context, maximumCount);
    }

    public static List<String> getAllPhoneNumbers(Context context) {
        return getPhoneNumbers(context, Integer.MAX_VALUE);
    }


    /**
     * Pairs an inbox address with the row's date column, kept as the provider's string.
     */
    private static final class HistoryEntry implements Comparable<HistoryEntry> {
        private final String number;
        private final String datetime;

        private HistoryEntry(String number, String datetime) {
            this.number = number;
            this.datetime = datetime;
        }

        private String getNumber() {
            return number;
        }

        @Override
        public int compareTo(HistoryEntry another) {
            // Compares the date strings character by character, not as numbers.
            return datetime.compareTo(another.datetime);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof HistoryEntry)) {
                return false;
            }
            // Equality depends only on the date strings, so two entries from different numbers
            // with the same date are equal.
            return compareTo((HistoryEntry) o) == 0;
        }

        @Override
        public int hashCode() {
            int result = 19;
            result = 23 * result + number.hashCode();
            result = 23 * result + datetime.hashCode();
            return result;
        }
    }
}
