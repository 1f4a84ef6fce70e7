/*
 * Reads and writes per-app lock state in the AppLockDatabase table and turns rows into BlockedApp
 * objects. Each row carries two flags: IS_LOCKED, the choice to lock the app, and
 * LOCKED_TILL_SCREEN_OFF, which is 1 while the app is open and 0 while a lock is in force. A
 * package enters through initializeApp as unlocked. After that, its lock is toggled per package,
 * lifted for now per package, and re-armed for all locked packages at once. isAppBlocked reads
 * both flags to decide.
 */
package com.telnolin.android.appblocking;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;

import com.dexprotector.annotations.ClassEncryption;
import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.appblocking.AppLockDatabase.FeedEntry;

import java.util.ArrayList;
import java.util.List;

@ClassEncryption
@StringEncryption
final class AppLockDatabaseClient {

    /**
     * Columns read by every query; all five are mapped into BlockedApp.
     */
    private static String[] projection = {
            AppLockDatabase.FeedEntry.APP_PACKAGE_NAME,
            AppLockDatabase.FeedEntry.APP_NAME,
            AppLockDatabase.FeedEntry.IS_LOCKED,
            AppLockDatabase.FeedEntry.LOCKED_TILL_SCREEN_OFF,
            AppLockDatabase.FeedEntry.IS_SYSAPP
    };
    private AppLockDatabase appLockDatabase = null;

    AppLockDatabaseClient(Context context) {
        appLockDatabase = new AppLockDatabase(context);
    }

    /**
     * Inserts the default row for an installed app: not locked, with LOCKED_TILL_SCREEN_OFF at 1,
     * the same state the three-argument BlockedApp constructor produces. The label falls back to
     * applicationInfo.name when the package manager returns none, and the system flag comes from
     * FLAG_SYSTEM. Because the package name is the primary key, a second call for the same package
     * conflicts with the existing row.
     */
    void initializeApp(Context context , ApplicationInfo applicationInfo) {
        CharSequence applicationName = context.getPackageManager().getApplicationLabel(applicationInfo);

        ContentValues contentValues = new ContentValues();
        contentValues.put(AppLockDatabase.FeedEntry.APP_PACKAGE_NAME, applicationInfo.packageName);
        contentValues.put(AppLockDatabase.FeedEntry.APP_NAME, applicationName != null ? applicationName.toString() : applicationInfo.name);
        contentValues.put(AppLockDatabase.FeedEntry.IS_LOCKED, 0);
        contentValues.put(AppLockDatabase.FeedEntry.LOCKED_TILL_SCREEN_OFF, 1);
        contentValues.put(AppLockDatabase.FeedEntry.IS_SYSAPP, (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);

        appLockDatabase.insert(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS, null, contentValues);
    }

    List<BlockedApp> getAllApps() {
        List<BlockedApp> blockedApps = new ArrayList<>();

        // All selection, grouping and ordering arguments are null, so every row is returned in the
        // database's own order; a null cursor yields an empty list.
        Cursor cursor = appLockDatabase.getCursorForSql(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS, projection, null, null, null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                BlockedApp app = new BlockedApp(
                        cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.APP_PACKAGE_NAME)),
                        cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.APP_NAME)),
                        cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.IS_SYSAPP)) > 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.IS_LOCKED)) > 0,
                        cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.LOCKED_TILL_SCREEN_OFF)) > 0
                );

                blockedApps.add(app);
            }
            cursor.close();
        }
        return blockedApps;
    }

    /**
     * Filters a fresh full read, so each call queries the whole table again.
     */
    List<BlockedApp> getAllSystemApps() {

        List<BlockedApp> systemApps = new ArrayList<>();
        List<BlockedApp> allApps = getAllApps();

        for (BlockedApp blockedApp : allApps) {
            if (blockedApp.isSystem()) {
                systemApps.add(blockedApp);
            }
        }
        return systemApps;
    }

    /**
     * Same full read as getAllSystemApps, keeping the complement.
     */
    List<BlockedApp> getAllNonSystemApps() {

        List<BlockedApp> nonSystemApps = new ArrayList<>();
        List<BlockedApp> allApps = getAllApps();

        for (BlockedApp blockedApp : allApps) {
            if (!blockedApp.isSystem()) {
                nonSystemApps.add(blockedApp);
            }
        }
        return nonSystemApps;
    }

    boolean isAppBlocked(String appPackageName) {

        // Will output if app is locked
        // How it works:
        // first we check if the app is locked in DB
        // if app is locked we check if it's unlocked till device is sleep
        // the app counts as blocked only if it's locked and not unlocked till screen off
        boolean app_unblocked = false;

        // Will query for this App
        String selection = AppLockDatabase.FeedEntry.APP_PACKAGE_NAME + " = ?";
        String[] selectionArgs = {appPackageName};
        Cursor cursor = appLockDatabase.getCursorForSql(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        // Worked cases: IS_LOCKED 1 with LOCKED_TILL_SCREEN_OFF 0 gives true; IS_LOCKED 1 with
        // LOCKED_TILL_SCREEN_OFF 1 gives false; IS_LOCKED 0 gives false whatever the other flag
        // is. IS_LOCKED must equal exactly 1 here, not just be above 0. A missing row or a null
        // cursor also gives false, because app_unblocked starts false.
        if ((cursor != null) && (cursor.moveToFirst())) {
            boolean isLocked = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.IS_LOCKED)) == 1;
            boolean isLockedTillScreenOff = cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.LOCKED_TILL_SCREEN_OFF)) != 0;

            if (isLocked && !isLockedTillScreenOff) {
                app_unblocked = true;
            } else {
                app_unblocked = false;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return app_unblocked;
    }

    /**
     * Returns null when no row matches; the primary key allows at most one row, so moveToFirst
     * reads the only candidate.
     */
    BlockedApp getAppBlockedByPackageName(String appPackageName) {

        BlockedApp blockedApp = null;
        String selection = AppLockDatabase.FeedEntry.APP_PACKAGE_NAME + " = ?";
        String[] selectionArgs = {appPackageName};
        Cursor cursor = appLockDatabase.getCursorForSql(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                null
        );

        if ((cursor != null) && (cursor.moveToFirst())) {

            blockedApp = new BlockedApp(
                    cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.APP_PACKAGE_NAME)),
                    cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.APP_NAME)),
                    cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.IS_SYSAPP)) > 0,
                    cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.IS_LOCKED)) > 0,
                    cursor.getInt(cursor.getColumnIndexOrThrow(FeedEntry.LOCKED_TILL_SCREEN_OFF)) > 0
            );
        }

        if (cursor != null) {
            cursor.close();
        }

        return blockedApp;
    }

    /**
     * Writes both flags in one update: locking sets IS_LOCKED 1 and LOCKED_TILL_SCREEN_OFF 0, so
     * isAppBlocked turns true at once, while unlocking sets 0 and 1. Nothing changes when no row
     * has that package.
     */
    void setAppLockStatus(String appPackageName, boolean isLocked) {

        ContentValues cv = new ContentValues();
        cv.put(AppLockDatabase.FeedEntry.IS_LOCKED, isLocked ? 1 : 0);
        cv.put(AppLockDatabase.FeedEntry.LOCKED_TILL_SCREEN_OFF, isLocked ? 0 : 1);

        // Use package name to specify which item will be updated.
        String selection = AppLockDatabase.FeedEntry.APP_PACKAGE_NAME + " = ?";
        String[] selectionArgs = {appPackageName};

        appLockDatabase.update(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS, selection, selectionArgs, cv);
    }

    /**
     * Deletes the package's row through the prepared statement, binding the package name as its
     * single placeholder argument.
     */
    void removeFromDB(String appPackageName) {
        appLockDatabase.executeSql(AppLockDatabase.SQL_DELETE_FROM_APP_LOCK, new String[]{appPackageName});
    }

    /**
     * Sets only LOCKED_TILL_SCREEN_OFF to 1 and leaves IS_LOCKED as it is, so a locked app stops
     * counting as blocked until setAppsIntoLockStatus resets the flag.
     */
    void unlockAppTillDeviceIsNotSleep(String appPackageName) {
        // Will only Unlock App until Device goes in Sleep Mode
        ContentValues cv = new ContentValues();
        cv.put(AppLockDatabase.FeedEntry.LOCKED_TILL_SCREEN_OFF, 1);

        // Use package name to specify which item will be updated.
        String selection = AppLockDatabase.FeedEntry.APP_PACKAGE_NAME + " = ?";
        String[] selectionArgs = { appPackageName };

        appLockDatabase.update(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS, selection, selectionArgs, cv);
    }

    /**
     * Resets LOCKED_TILL_SCREEN_OFF to 0 on every row whose IS_LOCKED is 1, so temporarily opened
     * apps count as blocked again; rows that are not locked keep their 1.
     */
    void setAppsIntoLockStatus() {
        // Locks all apps marked as locked again
        ContentValues cv = new ContentValues();
        cv.put(AppLockDatabase.FeedEntry.LOCKED_TILL_SCREEN_OFF, 0);

        // Update every item that is marked as locked.
        String selection = AppLockDatabase.FeedEntry.IS_LOCKED + " = ?";
        String[] selectionArgs = {String.valueOf(1)};

        appLockDatabase.update(AppLockDatabase.FeedEntry.TABLE_INSTALLED_APPS, selection, selectionArgs, cv);
    }

    /**
     * Asks the database helper whether the file named by AppLockDatabase.getDatabaseName exists
     * for the given context.
     */
    public boolean isDbExist(Context context) {
        return appLockDatabase.doesDatabaseExist(context, AppLockDatabase.getDatabaseName());
    }

}
