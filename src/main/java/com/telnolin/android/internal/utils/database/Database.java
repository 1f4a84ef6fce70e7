/*
 * Wraps a SQLiteOpenHelper so subclasses supply only schema creation and upgrade, while the public
 * methods run queries and writes that log failures and return null, -1 or nothing instead of
 * throwing. Every write path fetches its connection through getWritableDatabase, which turns on
 * foreign-key enforcement first; reads use the readable connection without that step. Static and
 * instance helpers also convert SQLite datetime text to a Calendar and check whether a database
 * file exists.
 */
package com.telnolin.android.internal.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.telnolin.android.internal.utils.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public abstract class Database {

    /**
     * The helper opens the file only when a connection is first requested, and that is when
     * onCreate or onUpgrade runs, not at construction.
     */
    private final SQLiteOpenHelper helper;

    protected Database(Context context, int version, String name) {
        // The anonymous helper forwards both lifecycle callbacks to the abstract methods below, so
        // subclasses never extend SQLiteOpenHelper themselves; the null factory means default
        // cursors.
        helper = new SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(SQLiteDatabase sqliteDatabase) {
                Database.this.onCreate(sqliteDatabase);
            }

            @Override
            public void onUpgrade(SQLiteDatabase sqliteDatabase, int oldVersion, int newVersion) {
                Database.this.onUpgrade(sqliteDatabase, oldVersion, newVersion);
            }
        };
    }

    @NonNull
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase sqliteDatabase = helper.getWritableDatabase();
        // Foreign-key enforcement is a per-connection SQLite setting that is off by default, so it
        // is re-issued on every write access; without it constraint and cascade rules would not be
        // applied.
        sqliteDatabase.execSQL("PRAGMA foreign_keys = ON");
        return sqliteDatabase;
    }

    @NonNull
    private SQLiteDatabase getReadableDatabase() {
        return helper.getReadableDatabase();
    }

    @Nullable
    public final Cursor getCursorForSql(@NonNull String sql, @Nullable String[] selectionArgs) {
        try {
            // The caller owns the returned cursor and must close it; null means the query threw
            // and was logged, and selectionArgs fill the ? placeholders in order.
            return getReadableDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            Log.e("getCursorForSql failed for query \"" + sql + "\"", e);
            return null;
        }
    }

    @Nullable
    public final Cursor getCursorForSql(@NonNull String table, @Nullable String[] columns, @Nullable String selection,
                                        @Nullable String[] selectionArgs, @Nullable String groupBy,
                                        @Nullable String having, @Nullable String orderBy) {
        try {
            return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        } catch (Exception e) {
            Log.e("getCursorForSql failed for table \"" + table + "\"", e);
            return null;
        }
    }

    /**
     * Returns the number of rows deleted, 0 when nothing matched, or -1 when the call threw; a
     * null whereClause deletes every row.
     */
    public final int delete(@NonNull String table, @Nullable String whereClause, @Nullable String[] whereArgs) {
        try {
            return getWritableDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e("getCursorForSql failed for table \"" + table + "\"", e);
        }
        return -1;
    }

    public final int update(@NonNull String table, @Nullable String whereClause, @Nullable String[] whereArgs,
                            @NonNull ContentValues contentValues) {
        try {
            // Returns the count of changed rows, or -1 below when the update threw.
            return getWritableDatabase().update(table, contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            Log.e("getCursorForSql failed for table \"" + table + "\"", e);
        }
        return -1;
    }

    public final void executeSql(@NonNull String sql, @Nullable String[] bindArgs) {
        try {
            // bindArgs fill the ? placeholders; for statements that return no rows.
            getWritableDatabase().execSQL(sql, bindArgs);
        } catch (Exception e) {
            Log.e("executeSql failed for query \"" + sql + "\"", e);
        }
    }

    public final void executeSql(@NonNull String sql) {
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception e) {
            Log.e("executeSql failed for query \"" + sql + "\"", e);
        }
    }

    public final void insert(String table, String nullColumnHack, ContentValues values) {
        try {
            // The row id from insert is not passed back to the caller.
            getWritableDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            Log.e("executeSql failed for table \"" + table + "\" with values" + values.toString(), e);
        }
    }

    @Nullable
    public static Calendar getCalendarFromSqliteDateTime(@Nullable String date) {
        // Null or empty text gives null without logging.
        if (date == null || date.length() == 0) return null;
        try {
            Calendar result = Calendar.getInstance();
            // Locale.ENGLISH keeps digit parsing fixed whatever the device locale, and with no
            // zone set the text is read in the default time zone; text not in exactly this
            // millisecond form fails, is logged and gives null.
            result.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).parse(date));
            return result;
        } catch (ParseException e) {
            Log.e("Cannot interpret SQLite DATETIME value \"" + date + "\"", e);
            return null;
        }
    }

    public boolean doesDatabaseExist(@NonNull Context context, @NonNull String databaseName){
        // Only checks the file at the context's database path, without opening it; the name passed
        // need not be this instance's name.
        File dbFile = context.getDatabasePath(databaseName);
        return dbFile.exists();
    }

    /**
     * Runs when the helper first creates the file; onUpgrade runs when the stored version is lower
     * than the version given to the constructor.
     */
    protected abstract void onCreate(SQLiteDatabase sqliteDatabase);
    protected abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

}
