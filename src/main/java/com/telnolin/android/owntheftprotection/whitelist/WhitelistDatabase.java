/*
 * Stores the whitelist in one SQLite table. Its key is the last PhoneNumber.NUM_LAST_DIGITS
 * characters of the cleaned number, and the full cleaned number is kept alongside for display.
 * Lookups and deletes compare on that suffix, as PhoneNumber.equals does, so differently prefixed
 * forms of a number reach the same row. Read methods catch and log any exception and return false,
 * zero or the rows collected so far.
 */
package com.telnolin.android.owntheftprotection.whitelist;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.database.Database;

import java.util.ArrayList;
import java.util.List;

final class WhitelistDatabase extends Database {

    private static final String DATABASE_NAME = "rc_whitelist.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The placeholders are, in order: the full number and the suffix length for the key, the full
     * number for NumberAsEnteredByUser, then the full number and length again for the guard. The
     * NOT EXISTS guard skips an already present key instead of violating the primary key. For
     * example, "+491715551234" is stored under Number "5551234".
     */
    private static final String SQL_INSERT_INTO_WHITELIST =
            "INSERT INTO whitelist (Number, NumberAsEnteredByUser, InsertionTime) " +
                    "SELECT SUBSTR(?, -?), ?, DATETIME('NOW') WHERE NOT EXISTS "
                    + "(SELECT * FROM whitelist WHERE Number = SUBSTR(?, -?))";

    /**
     * A row is returned if any stored key has the same suffix, and one returned row is enough to
     * prove membership.
     */
    private static final String SQL_IS_NUMBER_IN_WHITELIST = "SELECT Number FROM whitelist WHERE "
            + "SUBSTR(Number, -?) = SUBSTR(?, -?)";

    private static final String SQL_SELECT_ALL_FROM_WHITELIST =
            "SELECT whitelist.Number AS Number, NumberAsEnteredByUser " +
                    "FROM whitelist " +
                    "GROUP BY Number " +
                    "ORDER BY InsertionTime, Number";

    private static final String SQL_CLEAR_WHITELIST = "DELETE FROM whitelist";

    private static final String SQL_DELETE_FROM_WHITELIST =
            "DELETE FROM whitelist "
                    + "WHERE SUBSTR(Number, -?) = SUBSTR(?, -?)";

    private static final String SQL_GET_WHITELIST_COUNT = "SELECT COUNT(*) FROM whitelist";

    /**
     * Number holds only the suffix, so the primary key allows one row per suffix.
     */
    private static final String SQL_CREATE_TABLE_WHITELIST =
            "CREATE TABLE whitelist(\n"
                    + "Number VARCHAR(128) PRIMARY KEY,                              \n"
                    + "NumberAsEnteredByUser VARCHAR(128),                           \n"
                    + "InsertionTime TIMESTAMP                                       \n" + ")";

    WhitelistDatabase(Context context) {
        super(context, DATABASE_VERSION, DATABASE_NAME);
    }

    void deleteFromWhitelist(PhoneNumber number) {
        // The argument order follows SUBSTR(Number, -?) = SUBSTR(?, -?): length, number, length.
        // This removes the row whose key has the same suffix.
        String [] paramNr = {String.valueOf(PhoneNumber.NUM_LAST_DIGITS), number.toString(),
                String.valueOf(PhoneNumber.NUM_LAST_DIGITS)};
        executeSql(SQL_DELETE_FROM_WHITELIST, paramNr);
    }

    void clearWhitelist() {
        String[] nullArgument = {};
        executeSql(SQL_CLEAR_WHITELIST, nullArgument);
    }

    /**
     * Returns 0 both for an empty table and when the query fails.
     */
    int getWhitelistCount() {
        int ret = 0;
        Cursor cursor = null;

        try {
            cursor = getCursorForSql(SQL_GET_WHITELIST_COUNT, new String[]{});

            if (cursor != null && cursor.moveToFirst()) {
                ret = cursor.getInt(0);
            }

        } catch (Exception e) {
            Log.e("getWhitelistCount failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    /**
     * Each PhoneNumber is rebuilt from NumberAsEnteredByUser rather than from Number, so items
     * show the full cleaned number, not the stored suffix.
     */
    List<WhitelistItem> getWhitelist() {
        Cursor cursor = null;
        List<WhitelistItem> ret = new ArrayList<WhitelistItem>();
        try {
            cursor = getCursorForSql(SQL_SELECT_ALL_FROM_WHITELIST, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    final int columnNumberAsEnteredByUser = cursor.getColumnIndexOrThrow("NumberAsEnteredByUser");
                    PhoneNumber number = new PhoneNumber(cursor.getString(columnNumberAsEnteredByUser));
                    WhitelistItem item = new WhitelistItem(number);
                    ret.add(item);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("getWhitelist failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Any query error is logged and treated as "not present".
     */
    boolean isNumberInWhitelist(PhoneNumber number) {
        Cursor cursor = null;
        boolean ret = false;
        try {
            String [] paramNr = {String.valueOf(PhoneNumber.NUM_LAST_DIGITS), number.toString(),
                                    String.valueOf(PhoneNumber.NUM_LAST_DIGITS)};
            cursor = getCursorForSql(SQL_IS_NUMBER_IN_WHITELIST, paramNr);
            if (cursor != null && cursor.moveToFirst()) {
                ret = true;
            }
        } catch (Exception e) {
            Log.e("isNumberInWhitelist failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return ret;
    }

    void addToWhitelist(PhoneNumber number) {
        String [] paramNr = {number.toString(), String.valueOf(PhoneNumber.NUM_LAST_DIGITS),
                                number.toString(), number.toString(), String.valueOf(PhoneNumber.NUM_LAST_DIGITS)};
        executeSql(SQL_INSERT_INTO_WHITELIST, paramNr);
    }

	private static final String[] SQL_CREATE_NEW_TABLES = {
		SQL_CREATE_TABLE_WHITELIST,
	};

	/**
	 * Runs each statement in SQL_CREATE_NEW_TABLES when the database file is first created.
	 */
	@Override
	protected void onCreate(SQLiteDatabase db) {
		for (String sql : SQL_CREATE_NEW_TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
