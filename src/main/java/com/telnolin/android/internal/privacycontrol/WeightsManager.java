package com.telnolin.android.internal.privacycontrol;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class for all data flow between database and Java
 */
public final class WeightsManager {

    /**
     * Null until initialize runs. Every method that delegates to it throws NullPointerException
     * before then.
     */
    private static WeightsDatabaseClient databaseClient;

    private WeightsManager() {
    }

    /**
     * Use this static initializer to set the necessary application context.
     */
    public static void initialize(Context context) {
        // Each call replaces the client. The underlying WeightsDatabase singleton is shared and is
        // not recreated.
        databaseClient = new WeightsDatabaseClient(context);
    }

    /**
     * Returns all permissions out of the database as Map with <permission,weight>
     *
     * @return Map with <permission, weight>
     */
    public static Map<String, Double> getAllPermissions() {
        return databaseClient.getAllPermissions();
    }

    /**
     * wrapper to AllSystemPermissions.get()
     * @param context
     * @return Set with all system permissions
     */
    public static Set<String> getAllSystemPermissions(Context context) {
        // The context is used only on the first call, when the set is built.
        return AllSystemPermissions.get(context);
    }

    /**
     * Ask Database Client for last timestamp of update
     *
     * @return last timestamp of update
     */
    public static long getLastUpdateTimestamp() {
        return databaseClient.getLastUpdateTimestamp();
    }

    /**
     * Tells database client to update weights, thresholds and timestamp
     *
     * @param weights     list of permissions with their new weight
     * @param threshLow   new low threshold
     * @param threshHigh  new high threshold
     * @param newestStamp timestamp of latest update
     */
    public static void updateDatabase(List<WeightedPermission> weights, double threshLow, double threshHigh, long newestStamp) {
        databaseClient.updateDatabase(weights, threshLow, threshHigh, newestStamp);
    }

    /**
     * Creates the sum of all permission-weights in the database
     *
     * @return sum of all permission-weights in the database
     */
    public static double getSum() {
        // The 0.0f literal is widened to double. Example: weights 5.0, 4.68 and 4.56 sum to 14.24.
        // An empty table gives 0.0.
        double sum = 0.0f;
        for (Double d : getAllPermissions().values())
            sum += d;

        return sum;
    }


    /**
     * Tells the Database Client to return the value of upper threshold
     *
     * @return value of ratingThresholdDangerous in database
     */
    public static double getRatingThresholdDangerous() {
        return databaseClient.getRatingThresholdDangerous();
    }

    /**
     * Tells the Database Client to return the value of lower threshold
     *
     * @return value of ratingThresholdSafe in database
     */
    public static double getRatingThresholdSafe() {
        return databaseClient.getRatingThresholdSafe();
    }

}
