package com.telnolin.android.internal.privacycontrol;

import android.content.Context;
import android.database.Cursor;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightsDatabaseClient {

    private final WeightsDatabase database;

    /**
     * Rows read by getAllPermissions are merged into this map, and the map itself is returned.
     * Entries from earlier reads remain, and every caller shares the same instance.
     */
    private Map<String, Double> permissions = new HashMap<>();

    WeightsDatabaseClient(Context context) {
        database = WeightsDatabase.getInstance(context);
    }

    /**
     * adds or updates a single permission
     *
     * @param weightedPermission WeightedPermission object containing the permission that should be added or updated
     */
    void addOrUpdatePermission(WeightedPermission weightedPermission) {
        // Failures are logged and swallowed, so callers get no signal that a row was not written.
        try {
            database.executeSql(WeightsDatabase.SQL_INSERT_OR_UPDATE_WEIGHT, new String[]{
                    weightedPermission.getName().toUpperCase(),
                    weightedPermission.getWeight() + ""});
        } catch (Exception e) {
            Log.e("adding/updating permission failed");
        }
    }

    /**
     * @param key   should be "thres_low" or "thres_high" or "timestamp"
     * @param value new value that should be inserted into the database
     */
    void addOrUpdateSetting(String key, String value) {
        try {
            database.executeSql(WeightsDatabase.SQL_INSERT_OR_UPDATE_SETTINGS, new String[]{key, value});
        } catch (Exception e) {
            Log.e("adding/updating setting failed");
        }
    }

    /**
     * adds a weighted list of permission to the database
     *
     * @param weightedPermissions weighted list of the new permissions
     */
    void addAllPermissions(ArrayList<WeightedPermission> weightedPermissions) {
        // Each permission is written separately, so one failure does not stop the rest.
        for (WeightedPermission element : weightedPermissions) {
            this.addOrUpdatePermission(element);
        }
    }

    /**
     * function to update all weights with new values, timestamp
     * and thresholds for setting the app to safe or dangerous
     *
     * @param weightedPermissions new weighted permission list
     * @param newThreshLow        new threshold to call app safe
     * @param newThreshHigh       new threshold to call app dangerous
     * @param newTimestamp        new timestamp to indicate the state of weightings in comparison to the latest database version
     */
    void updateDatabase(List<WeightedPermission> weightedPermissions, double newThreshLow, double newThreshHigh, long newTimestamp) {
        // Weights are written first, then the thresholds, then the timestamp. There is no
        // enclosing transaction and errors are swallowed, so the timestamp advances even if some
        // writes failed.
        for (WeightedPermission element : weightedPermissions) {
            this.addOrUpdatePermission(element);
        }
        this.addOrUpdateSetting("thres_low", String.valueOf(newThreshLow));
        this.addOrUpdateSetting("thres_high", String.valueOf(newThreshHigh));
        this.addOrUpdateSetting("timestamp", String.valueOf(newTimestamp));

    }

    /**
     * gets all weighted permissions out of the database
     *
     * @return Map<String, Double> containing key-value pairs of permissions and weights
     */
    Map<String, Double> getAllPermissions() {
        Cursor cursor = null;

        try {
            cursor = database.getCursorForSql(WeightsDatabase.SQL_SELECT_ALL, null);

            if (cursor.moveToFirst()) {
                do {
                    // SELECT * returns columns in CREATE TABLE order: 0 is permission_name and 1
                    // is weight.
                    permissions.put(cursor.getString(0), Double.parseDouble(cursor.getString(1)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("getAllPermissions failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return permissions;
    }

    /**
     * get threshold for app to be dangerous
     *
     * @return thres_high value from the database
     */
    double getRatingThresholdDangerous() {
        Cursor cursor = null;

        // Stays 0.0 if the row is missing or its text does not parse.
        double result = 0.0;

        try {
            cursor = database.getCursorForSql(WeightsDatabase.SQL_SELECT_SETTING, new String[]{"thres_high"});

            if (cursor != null && cursor.moveToFirst()) {
                result = Double.parseDouble(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;

    }


    /**
     * get threshold for app to be safe
     *
     * @return thres_low value from the database
     */
    double getRatingThresholdSafe() {
        Cursor cursor = null;

        double result = 0.0;

        try {
            cursor = database.getCursorForSql(WeightsDatabase.SQL_SELECT_SETTING, new String[]{"thres_low"});

            if (cursor != null && cursor.moveToFirst()) {
                result = Double.parseDouble(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;

    }

    /**
     * get timestamp of the last update out of the database
     *
     * @return timestamp of last update
     */
    long getLastUpdateTimestamp() {
        Cursor cursor = null;

        // Stays 0 on a missing row or a failure. 0 is also the value meaning no update yet.
        long result = 0;

        try {
            cursor = database.getCursorForSql(WeightsDatabase.SQL_SELECT_SETTING, new String[]{"timestamp"});

            if (cursor != null && cursor.moveToFirst()) {
                result = Long.parseLong(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e("checking timestamp of last udpate failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * Updates the weight of a single permission
     *
     * @param wp permission that should be updated
     */
    void updatePermissionWeight(WeightedPermission wp) {
        try {
            // Unlike addOrUpdatePermission, the name is written as given. It must already match
            // the stored upper-case key, otherwise a separate row is created.
            database.executeSql(WeightsDatabase.SQL_INSERT_OR_UPDATE_WEIGHT, new String[]{wp.getName(), wp.getWeight() + ""});
        } catch (Exception e) {
            Log.e("updating permission " + wp.getName() + " failed");
        }
    }

}
