/*
 * Defines the SQLite database behind app locking: one table with a row per package holding its
 * label, a lock flag, a temporary-unlock flag and a system-app flag. The base Database class
 * receives the name and version, onCreate builds the schema from SQL_CREATE_NEW_TABLES, and
 * AppLockDatabaseClient does all reads and writes through the base class.
 */
package com.telnolin.android.appblocking;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.database.Database;

@StringEncryption
final class AppLockDatabase extends Database {

    private static final String DATABASE_NAME = "torrilix_android_appblocking.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * The package name is the primary key, so each package has at most one row; the INTEGER
     * columns hold flags that the client writes as 0 or 1.
     */
    private static final String SQL_CREATE_ENTRIES = "CREATE TABLE IF NOT EXISTS "+ FeedEntry.TABLE_INSTALLED_APPS+" ( "
            +FeedEntry.APP_PACKAGE_NAME + " TEXT PRIMARY KEY, "
            +FeedEntry.APP_NAME+" TEXT, "
            +FeedEntry.IS_LOCKED +" INTEGER, "
            +FeedEntry.LOCKED_TILL_SCREEN_OFF + "  INTEGER, "
            +FeedEntry.IS_SYSAPP +" INTEGER )";

    // Removes the entry of a single app by its package name.
    static final String SQL_DELETE_FROM_APP_LOCK =
            "DELETE FROM "+ FeedEntry.TABLE_INSTALLED_APPS + " WHERE "+FeedEntry.APP_PACKAGE_NAME + " = ?";

    static class FeedEntry implements BaseColumns {
        static final String TABLE_INSTALLED_APPS = "lockedApps";
        static final String APP_PACKAGE_NAME = "appPackageName";
        static final String APP_NAME = "appName";
        static final String IS_LOCKED = "isLocked";
        static final String LOCKED_TILL_SCREEN_OFF ="lockedTillScreenOff" ;
        static final String IS_SYSAPP = "isSysApp";
    }

    private static final String[] SQL_CREATE_NEW_TABLES = {
            SQL_CREATE_ENTRIES
    };

    public static String getDatabaseName() {
        return DATABASE_NAME;
    }

    AppLockDatabase(Context context) {
        super(context, DATABASE_VERSION, DATABASE_NAME);
    }

    /**
     * Empty because the schema has only version 1; raising DATABASE_VERSION needs migration steps
     * here.
     */
    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        for (String table : SQL_CREATE_NEW_TABLES) {
            db.execSQL(table);
        }
    }
}
