/*
 * Runs the blacklist SQL against SmsBlacklistDatabase, building each argument array in the exact
 * order of the statement's placeholders. The SQL cuts every number to its last NUM_LAST_DIGITS
 * characters, so numbers sharing those trailing digits count as one entry. The read methods catch
 * and log failures and fall back to an empty or partial list, false or -1. deleteFromBlacklist,
 * addToBlacklist and addToBlacklistFull let exceptions reach the caller, while the two hit-writing
 * methods log them.
 */
package com.telnolin.android.internal.smsblacklist;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Database client for reading from/writing to {@link SmsBlacklistDatabase}.
 */
final class SmsBlacklistDatabaseClient {

    /**
     * Count of trailing characters that form the key; a shorter number is kept whole by SUBSTR.
     */
    private static final int NUM_LAST_DIGITS = 7;

    private final SmsBlacklistDatabase database;


    SmsBlacklistDatabaseClient(Context context) {
        database = new SmsBlacklistDatabase(context);
    }


    void deleteFromBlacklist(String number) {
        // Order matches the DELETE: the digit count for the stored column, then the number and its
        // digit count.
        String[] args = new String[] {String.valueOf(NUM_LAST_DIGITS), number, String.valueOf(NUM_LAST_DIGITS)};
        database.executeSql(SmsBlacklistDatabase.SQL_DELETE_FROM_BLACKLIST, args);
    }


    List<InternalBlacklistItem> getBlacklist() {
        List<InternalBlacklistItem> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // Rows come back in insertion order, and an empty table yields an empty list.
            cursor = database.getCursorForSql(SmsBlacklistDatabase.SQL_SELECT_ALL_FROM_BLACKLIST, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    int idxNumber = cursor.getColumnIndexOrThrow("NumberAsEnteredByUser");
                    int idxHitCount = cursor.getColumnIndexOrThrow("HitCount");

                    // The item carries the number as entered, not the stored key, together with
                    // its joined hit count.
                    list.add(new InternalBlacklistItem(cursor.getString(idxNumber), cursor.getInt(idxHitCount)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the returned list.
            Log.e("getBlacklist failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return list;
    }


    boolean isNumberInBlacklist(String phoneNumber) {
        boolean numberInBlacklist = false;

        Cursor cursor = null;
        try {
            String[] args = new String[] {String.valueOf(NUM_LAST_DIGITS), phoneNumber, String.valueOf(NUM_LAST_DIGITS)};
            cursor = database.getCursorForSql(SmsBlacklistDatabase.SQL_IS_NUMBER_IN_BLACKLIST, args);

            // Any matching row means the trailing digits are present; a query error is logged and
            // reported as false.
            if ((cursor != null) && cursor.moveToFirst()) {
                numberInBlacklist = true;
            }
        } catch (Exception e) {
            Log.e("isNumberInBlacklist failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return numberInBlacklist;
    }


    void logBlacklistHit(String number) {
        try {
            // The hit is written without checking that the number is blacklisted, and its time
            // comes from SQLite's DATETIME('NOW'), which is UTC.
            String[] args = new String[] {number, String.valueOf(NUM_LAST_DIGITS)};
            database.executeSql(SmsBlacklistDatabase.SQL_INSERT_INTO_BLACKLIST_HIT, args);
        } catch (Exception e) {
            Log.e("logBlacklistHit failed", e);
        }
    }


    void addToBlacklistHits(String number, String whenBlocked) {
        try {
            // whenBlocked is stored as given and is not parsed or checked here.
            String[] args = new String[] {number, String.valueOf(NUM_LAST_DIGITS), whenBlocked};
            database.executeSql(SmsBlacklistDatabase.SQL_INSERT_INTO_BLACKLIST_HIT_FULL, args);
        } catch (Exception e) {
            Log.e("addToBlacklistHits failed", e);
        }
    }


    int getBlacklistHitCountTotal() {
        int hitCount = -1;

        Cursor cursor = null;
        try {
            cursor = database.getCursorForSql(SmsBlacklistDatabase.SQL_GET_BLACKLIST_HIT_COUNT_TOTAL, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                hitCount = cursor.getInt(cursor.getColumnIndex("Count"));
            } else {
                // Sends an empty result down the same logging path, which leaves -1 as the return
                // value.
                throw new RuntimeException("SQL query \"" + SmsBlacklistDatabase.SQL_GET_BLACKLIST_HIT_COUNT_TOTAL + "\" failed");
            }
        } catch (Exception e) {
            Log.e("getBlacklistHitCountTotal failed, reason", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hitCount;
    }


    int getBlacklistHitCount(String number) {
        int hitCount = -1;

        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[] {String.valueOf(NUM_LAST_DIGITS), number, String.valueOf(NUM_LAST_DIGITS)};
            cursor = database.getCursorForSql(SmsBlacklistDatabase.SQL_GET_BLACKLIST_HIT_COUNT, selectionArgs);
            // Here an empty result returns -1 without logging, unlike the total count.
            if ((cursor != null) && cursor.moveToFirst()) {
                hitCount = cursor.getInt(cursor.getColumnIndex("Count"));
            }
        } catch (Exception e) {
            Log.e("getBlacklistHitCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return hitCount;
    }


    void addToBlacklist(String number) {
        // Five arguments: the number and digit count for the key, the number as entered, then the
        // number and count again for the NOT EXISTS check.
        String[] args = new String[] {number, String.valueOf(NUM_LAST_DIGITS), number, number, String.valueOf(NUM_LAST_DIGITS)};
        database.executeSql(SmsBlacklistDatabase.SQL_INSERT_INTO_BLACKLIST, args);
    }


    void addToBlacklistFull(String number, String insertionTime) {
        // Four arguments for the VALUES list; an existing key turns the insert into a no-op.
        String[] args = new String[] {number, String.valueOf(NUM_LAST_DIGITS), number, insertionTime};
        database.executeSql(SmsBlacklistDatabase.SQL_INSERT_INTO_BLACKLIST_FULL, args);
    }

}
