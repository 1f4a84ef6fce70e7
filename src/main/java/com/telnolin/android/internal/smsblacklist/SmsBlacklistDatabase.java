/*
 * Defines the SQLite schema and SQL statements for an SMS blacklist: a blacklist table keyed by
 * the last digits of a phone number, and a blacklist_hit table with one row per blocked message.
 * Each statement reduces phone numbers with SUBSTR(?, -?), so callers pass the number and the
 * digit count as separate arguments in placeholder order, and matching looks only at trailing
 * digits. The SQL strings are package-visible so the client can run them, and onCreate builds both
 * tables.
 */
package com.telnolin.android.internal.smsblacklist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.database.Database;

/**
 * Blacklist database. Saves blocked numbers along with block times.
 */
@StringEncryption
final class SmsBlacklistDatabase extends Database {

    private static final int DATABASE_VERSION = 1;

    /**
     * Number holds the trimmed key and NumberAsEnteredByUser the full text from the caller, which
     * is what the list shows.
     */
    private static final String SQL_CREATE_TABLE_BLACKLIST =
            "CREATE TABLE blacklist(\n" +
                    "Number VARCHAR(128) PRIMARY KEY,                              \n" +
                    "NumberAsEnteredByUser VARCHAR(128),                           \n" +
                    "InsertionTime TIMESTAMP                                       \n" +
                    ")";

    /**
     * Placeholders are the number, the digit count, the number as entered, then the number and
     * count again for the NOT EXISTS check; with count 7, "+4915112345678" is stored under
     * "2345678", and nothing is inserted if that key already exists.
     */
    static final String SQL_INSERT_INTO_BLACKLIST =
            "INSERT INTO blacklist (Number, NumberAsEnteredByUser, InsertionTime) " +
                    "SELECT SUBSTR(?, -?), ?, DATETIME('NOW') " +
                    "WHERE NOT EXISTS " +
                    "(SELECT * FROM blacklist WHERE Number = SUBSTR(?, -?))";

    /**
     * Unlike the plain insert, duplicates are dropped by OR IGNORE on the primary key, and the
     * insertion time comes from the caller.
     */
    static final String SQL_INSERT_INTO_BLACKLIST_FULL =
            "INSERT OR IGNORE INTO blacklist (Number, NumberAsEnteredByUser, InsertionTime) " +
                    "VALUES(SUBSTR(?, -?), ?, ?)";

    static final String SQL_DELETE_FROM_BLACKLIST =
            "DELETE FROM blacklist WHERE SUBSTR(Number, -?) = SUBSTR(?, -?)";

    /**
     * The LEFT JOIN keeps numbers that have no hits, and COUNT of the joined column gives them 0.
     */
    static final String SQL_SELECT_ALL_FROM_BLACKLIST =
            "SELECT blacklist.Number AS Number, NumberAsEnteredByUser, COUNT(blacklist_hit.Number)" +
                    " AS HitCount FROM blacklist LEFT JOIN blacklist_hit" +
                    " ON blacklist.Number = blacklist_hit.Number" +
                    " GROUP BY blacklist.Number" +
                    " ORDER BY InsertionTime, blacklist.Number";

    static final String SQL_IS_NUMBER_IN_BLACKLIST =
            "SELECT Number FROM blacklist WHERE SUBSTR(Number, -?) = SUBSTR(?, -?)";

    private static final String SQL_CREATE_TABLE_BLACKLIST_HIT =
            "CREATE TABLE blacklist_hit(\n" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT,                                \n" +
                    "Number VARCHAR(128) NOT NULL,                                         \n" +
                    "WhenBlocked DATETIME NOT NULL,                                        \n" +
                    "FOREIGN KEY(Number) REFERENCES blacklist(Number)                      \n" +
                    "ON DELETE CASCADE ON UPDATE CASCADE                                   \n" +
                    ")";

    static final String SQL_INSERT_INTO_BLACKLIST_HIT =
            "INSERT INTO blacklist_hit (Number, WhenBlocked) " +
                    "VALUES(SUBSTR(?, -?), DATETIME('NOW'))";

    static final String SQL_INSERT_INTO_BLACKLIST_HIT_FULL =
            "INSERT INTO blacklist_hit (Number, WhenBlocked) " +
                    "VALUES(SUBSTR(?, -?), ?)";

    static final String SQL_GET_BLACKLIST_HIT_COUNT =
            "SELECT COUNT(*) AS Count FROM blacklist_hit WHERE SUBSTR(Number, -?) = SUBSTR(?, -?)";

    static final String SQL_GET_BLACKLIST_HIT_COUNT_TOTAL =
            "SELECT COUNT(*) AS Count FROM blacklist_hit";


    SmsBlacklistDatabase(Context context) {
        super(context, DATABASE_VERSION, "torrilix_android_smsblacklist.db");
    }


    @Override
    protected void onCreate(SQLiteDatabase db) {
        // blacklist is created before blacklist_hit, which references it.
        for (String sql : new String[] {SQL_CREATE_TABLE_BLACKLIST, SQL_CREATE_TABLE_BLACKLIST_HIT}) {
            db.execSQL(sql);
        }
    }


    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // DO NOTHING
    }

}
