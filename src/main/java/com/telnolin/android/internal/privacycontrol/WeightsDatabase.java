/*
 * Defines the SQLite schema and the SQL text for the privacy-control store. It holds a weights
 * table mapping permission name to weight, and a key/value settings table holding thres_low,
 * thres_high and timestamp. getInstance hands out one shared instance. onCreate creates both
 * tables and then seeds them from Weights and fixed thresholds. WeightsDatabaseClient runs the
 * statement constants through the Database base class.
 */
package com.telnolin.android.internal.privacycontrol;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.dexprotector.annotations.StringEncryption;
import com.telnolin.android.internal.utils.database.Database;

import java.util.Map;

@StringEncryption
final class WeightsDatabase extends Database {

    private static final int DATABASE_VERSION = 1;

    private static WeightsDatabase INSTANCE;


    /**
     * Private singleton constructor.
     */
    private WeightsDatabase(Context context) {
        super(context, DATABASE_VERSION, "torrilix_android_privacycontrol.db");
    }

    /**
     * Access of database object.
     *
     * @return db
     */
    static WeightsDatabase getInstance(Context context) {
        // Later calls return the first instance and ignore their context argument.
        if (INSTANCE == null) {
            INSTANCE = new WeightsDatabase(context);
        }
        return INSTANCE;
    }

    @Override
    protected void onCreate(final SQLiteDatabase db) {
        final String[] sqlStatements = new String[]{
                // Permission weights table
                SQL_CREATE_TABLE_WEIGHTS,
                // Ratings/timestamps table
                SQL_CREATE_TABLE_SETTINGS
        };

        // creating tables and populating them with initial values
        for (final String sqlStatement : sqlStatements) {
            db.execSQL(sqlStatement);
        }

        // setting initial values for each permission
        final Map<String, Double> initialWeights = Weights.getInitialPermissionWeights();

        for (Map.Entry<String, Double> pair : initialWeights.entrySet()) {
            // INSERT OR REPLACE keyed on permission_name yields one row per map key. The weight is
            // bound as text, so 2.48 becomes "2.48", and the DOUBLE column's numeric affinity
            // stores it as a number.
            db.execSQL(SQL_INSERT_OR_UPDATE_WEIGHT, new String[]{pair.getKey(), String.valueOf(pair.getValue())});
        }

        // setting initial thresholds
        final double initialThresholdLow = 0.13;
        final double initialThresholdHigh = 0.24;
        // setting initial timestamp (0 means that initial weights are used and no update has been made yet)
        final long timestamp = 0;

        // Settings values are kept as text. WeightsDatabaseClient parses them back with
        // Double.parseDouble and Long.parseLong, so each value must stay a plain decimal string
        // such as "0.13" or "0".
        db.execSQL(SQL_INSERT_OR_UPDATE_SETTINGS, new String[]{"thres_low", String.valueOf(initialThresholdLow)});
        db.execSQL(SQL_INSERT_OR_UPDATE_SETTINGS, new String[]{"thres_high", String.valueOf(initialThresholdHigh)});
        db.execSQL(SQL_INSERT_OR_UPDATE_SETTINGS, new String[]{"timestamp", String.valueOf(timestamp)});
    }

    @Override
    protected void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // SQL statements
    static final String SQL_CREATE_TABLE_WEIGHTS =
            "CREATE TABLE weights(permission_name VARCHAR(128) PRIMARY KEY NOT NULL, weight DOUBLE)";

    static final String SQL_CREATE_TABLE_SETTINGS =
            "CREATE TABLE settings(key VARCHAR(128) PRIMARY KEY NOT NULL, value VARCHAR(128))";

    static final String SQL_SELECT_ALL = "SELECT * FROM weights";

    static final String SQL_SELECT_PERMISSION = "SELECT * FROM weights WHERE permission_name=?";

    // rating queries
    static final String SQL_SELECT_SETTING = "SELECT value FROM settings WHERE key=?";

    /**
     * Both upsert statements replace the whole row when the key already exists, so writing a key
     * again overwrites its value instead of failing on the primary key.
     */
    static final String SQL_INSERT_OR_UPDATE_SETTINGS =
            "INSERT OR REPLACE INTO settings(key, value) VALUES (?,?)";

    static final String SQL_INSERT_OR_UPDATE_WEIGHT =
            "INSERT OR REPLACE INTO weights(permission_name, weight) VALUES (?,?)";
}
