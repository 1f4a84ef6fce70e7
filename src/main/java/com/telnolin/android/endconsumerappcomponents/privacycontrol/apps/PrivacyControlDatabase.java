/*
 * Declares the SQLite file and every statement for stored app privacy ratings: one privacy_rating
 * table with one row per package name, holding the app name, rating and an ignored flag. onCreate
 * builds the table; the statements are package-private for use elsewhere in this package. Inserts
 * skip rows whose package already exists, so changing an existing row goes through the update
 * statements. The schema version is 1, and onUpgrade does nothing.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telnolin.android.internal.utils.database.Database;

final class PrivacyControlDatabase extends Database {

    /**
     * PackageName is the primary key, which allows one row per app. Ignored defaults to 0 when an
     * insert leaves it out.
     */
    private static final String SQL_CREATE_TABLE_PRIVACY_RATING =
            "CREATE TABLE privacy_rating(\n" +
            "PackageName VARCHAR(256) PRIMARY KEY,                              \n" +
            "AppName VARCHAR(256),      \t\t\t\t\t                      \n" +
            "Rating Float,\t\t\t\t                                      \n" +
            "Ignored INTEGER DEFAULT 0\t                                      \n" +
            ")";

    /**
     * OR IGNORE makes a duplicate package name a silent no-op. The existing rating and ignored
     * flag stay as they are.
     */
    static final String SQL_INSERT_INTO_PRIVACY_RATING =
            "INSERT OR IGNORE INTO privacy_rating (PackageName, AppName, Rating) VALUES(?, ?, ?)";

    static final String SQL_INSERT_INTO_PRIVACY_RATING_WITH_IGNORED =
            "INSERT OR IGNORE INTO privacy_rating (PackageName, AppName, Rating, Ignored) VALUES(?, ?, ?, ?)";

    /**
     * Leaves Ignored unchanged, which keeps the user's choice when a rating is refreshed.
     */
    static final String SQL_UPDATE_PRIVACY_RATING =
            "UPDATE privacy_rating SET AppName = ?, Rating = ?  WHERE PackageName = ?";

    static final String SQL_UPDATE_PRIVACY_RATING_WITH_IGNORED =
            "UPDATE privacy_rating SET AppName = ?, Rating = ?, Ignored = ?  WHERE PackageName = ?";

    /**
     * Returns rows at or above the given floor with non-ignored apps first, then the highest
     * rating, then app name A to Z.
     */
    static final String SQL_SELECT_ALL_FROM_PRIVACY_RATING =
            "SELECT PackageName, AppName, Rating, Ignored FROM privacy_rating  WHERE Rating >= ? ORDER BY Ignored ASC, Rating DESC, AppName ASC";

    /**
     * Both bounds are inclusive, so a rating of exactly 1.0 counts when the upper bound is 1.0.
     * This version counts ignored rows too.
     */
    static final String SQL_SELECT_COUNT_ALL_APPS_IN_RATING_RANGE =
            "SELECT COUNT(*) FROM privacy_rating  WHERE Rating >= ? and Rating <= ?";


    /**
     * Same range, but only rows whose Ignored flag is 0.
     */
    static final String SQL_SELECT_COUNT_APPS_IN_RATING_RANGE =
            "SELECT COUNT(*) FROM privacy_rating  WHERE Ignored = 0 and Rating >= ? and Rating <= ?";

    static final String SQL_SELECT_SPECIFIC_FROM_PRIVACY_RATING =
            "SELECT PackageName, AppName, Rating, Ignored FROM privacy_rating  WHERE PackageName = ?";

    static final String SQL_DELETE_FROM_PRIVACY_RATING =
            "DELETE FROM privacy_rating WHERE PackageName = ?";

    /**
     * There is no WHERE clause, so this sets the flag on every row.
     */
    static final String SQL_SET_ALL_INGORED =
            "UPDATE privacy_rating SET Ignored = ? ";

    private static final int DATABASE_VERSION = 1;

    PrivacyControlDatabase(final Context context) {
        // Sets the database file name, which the base Database class receives along with the
        // version.
        super(context, DATABASE_VERSION, "torrilix_android_privacy_rating.db");
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_PRIVACY_RATING);
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
