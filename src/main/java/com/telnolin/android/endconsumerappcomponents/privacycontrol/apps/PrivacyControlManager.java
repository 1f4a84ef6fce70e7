package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.privacycontrol.TorrilixPrivacyRating;
import com.telnolin.android.utils.TorrilixInstalledAppsRetriever;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static facade. initialize must run first, because databaseClient starts as null and every
 * database call goes through it.
 */
public final class PrivacyControlManager {
    private static final List<String> WHITELIST = new CopyOnWriteArrayList<>();

    private static PrivacyControlDatabaseClient databaseClient = null;
    private static List<PrivacyControlListener> LISTENERS = new CopyOnWriteArrayList<>();

    public static void registerListener(PrivacyControlListener _listener)
    {
        // Duplicate registration is ignored, so each listener is called once per change.
        if(!LISTENERS.contains(_listener))
            LISTENERS.add(_listener);
    }

    public static void unregisterListener(PrivacyControlListener _listener)
    {
        LISTENERS.remove(_listener);
    }


    private static void notifyListenersListUpdated() {
        for(PrivacyControlListener listener : LISTENERS)
        {
            listener.onPrivacyControlListUpdated();
        }
    }

    private static void notifyListenersIgnoreListChanged() {
        for(PrivacyControlListener listener : LISTENERS)
        {
            listener.onPrivacyControlIgnoreListChanged();
        }
    }

    /**
     * Class is not Instantiable.
     */
    private PrivacyControlManager(){}

    /**
     * Also rewrites app name and rating from the given object, then notifies ignore-list
     * listeners.
     */
    public synchronized static void ignorePrivacyRating(final InternalPrivacyRating rating, final boolean ignore) {
        databaseClient.updatePrivacyRatingList(rating.getPackageName(), rating.getAppName(), rating.getRating(), ignore);

        notifyListenersIgnoreListChanged();
    }

    /**
     * Adds or overrides rating depending on already existing entries in the database.
     *
     * @param newRating Rating to store
     * @param ignored Whether the app is ignored
     */
    public synchronized static void addOrUpdatePrivacyRating(TorrilixPrivacyRating newRating, boolean ignored) {
        // The read and the following insert or update happen under the class lock, so concurrent
        // callers of these methods cannot both take the insert branch.
        final InternalPrivacyRating actuallyRating = databaseClient.getPrivacyRating(newRating.getPackageName());
        if (actuallyRating == null) {
            databaseClient.addToPrivacyRatingList(newRating.getPackageName(), newRating.getAppName(), newRating.getNormalized(), ignored);
        } else {
            databaseClient.updatePrivacyRatingList(newRating.getPackageName(), newRating.getAppName(), newRating.getNormalized(), ignored);
        }
    }

    /**
     * Returns the number of non-ignored entries within a rating range.
     *
     * @param min Minimum rating
     * @param max Maximum rating
     * @return Number of entries within a rating range, {@code 0} if no entries could be found or error occurred
     */
    public synchronized static int getAppCountInRatingRange(double min, double max) {
        return databaseClient.selectAppCountInRatingRange(min, max);
    }

    /**
     * Returns the number of entries within a rating range.
     *
     * @param min Minimum rating
     * @param max Maximum rating
     * @return Number of entries within a rating range, {@code 0} if no entries could be found or error occurred
     */
    public synchronized static int getAllAppCountInRatingRange(double min, double max) {
        return databaseClient.selectAllAppCountInRatingRange(min, max);
    }

    /**
     * Returns all privacy ratings form the local database which are greater than or equal to a specific score.
     *
     * @param minScore Minimum score to select
     * @return A dictionary containing all privacy ratings with a score greater than or equal to a specific score.
     */
    public synchronized static Map<String, InternalPrivacyRating> getPrivacyRatings(double minScore) {
        return databaseClient.getPrivacyRatings(minScore);
    }

    /**
     * Gets the current privacy rating for a package.
     *
     * @param packageName Package name to check
     * @return PrivacyRating Object (if rating exists in the local database), {@code null} if no privacy rating could be found in local database or an error occurred
     */
    public synchronized static InternalPrivacyRating getPrivacyRating(String packageName) {
        return databaseClient.getPrivacyRating(packageName);
    }

    /**
     * Clears the entire privacy rating list.
     */
    public static void clearPrivacyRatings() {
        // Deletes row by row. Ratings below 0 are not selected by getPrivacyRatings(0) and stay in
        // the table.
        Map<String, InternalPrivacyRating> apps = getPrivacyRatings(0);

        InternalPrivacyRating rating;
        for (Map.Entry<String, InternalPrivacyRating> entry : apps.entrySet()) {
            rating = entry.getValue();

            databaseClient.deleteFromPrivacyRating(rating.getPackageName());
        }
    }

    /**
     * Sets the ignored flag of all stored ratings.
     */
    public static void ignoreAllAppsForRating(boolean ignore) {
        databaseClient.setAllIgnored(ignore);

        // Sends a list-updated notification, not an ignore-list one.
        notifyListenersListUpdated();
    }

    /**
     * Creates database and fills the whitelist
     */
    public synchronized static void initialize(final Context context) {
        // The client is created once. Later calls keep the database built with the first context.
        if (databaseClient == null) {
            databaseClient = new PrivacyControlDatabaseClient(context);
        }

        // Runs on every initialize call; entries already present are not added again.
        initWhitelist(context);
    }

    /**
     * Adds known MDM clients and this application to the whitelist, so they are not rated.
     */
    private static void initWhitelist(Context context) {
        // Packages listed here are never rated by the loader, together with this app's own
        // package.
        addToWhitelist("com.sevenprinciples.android.mdm.client");
        addToWhitelist("com.sevenprinciples.android.mdm.safeclient");
        addToWhitelist("com.sevenprinciples.android.mdm.htcclient");

        if (context != null) {
            addToWhitelist(context.getPackageName());
        }
    }

    private static void addToWhitelist(String packageName) {
        if (!WHITELIST.contains(packageName)) {
            WHITELIST.add(packageName);
        }
    }


    public static void updateRatings(Context context) {
        // Each call starts a new thread. A run that overlaps one already in progress returns at
        // once.
        RatingsLoader r = new RatingsLoader(context);
        Thread t = new Thread(r);
        t.start();
    }

    public static List<String> getWHITELIST() {
        // Returns the live list, not a copy.
        return WHITELIST;
    }

    /**
     * Ratings Worker to load data from PackageManager
     */
    static class RatingsLoader implements Runnable
    {
        private final Context context;

        public RatingsLoader(final Context context) {
            this.context = context;
        }

        private static boolean isRunning = false;

        @Override
        public void run() {

            // Skips the whole refresh while another loader is running.
            synchronized (RatingsLoader.class) {
                if (isRunning) return;
                isRunning = true;
            }

            PackageManager packageManager = context.getPackageManager();

            ApplicationInfo applicationInfo;

            final Set<String> apps = TorrilixInstalledAppsRetriever.retrieveInstalledApps(context);

            // The snapshot is taken before clearing, so re-added apps keep their ignored flag.
            final Map<String, InternalPrivacyRating> existingRatings = PrivacyControlManager.getPrivacyRatings(0);

            // The table is cleared so removed apps drop out. Until the loop finishes, readers see
            // a partial list.
            PrivacyControlManager.clearPrivacyRatings();
            for (String app : apps) {
                try {
                    applicationInfo = packageManager.getApplicationInfo(app, PackageManager.GET_META_DATA);

                    if (applicationInfo == null || (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 1
                            && (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 1) {
                        if (!PrivacyControlManager.getWHITELIST().contains(app)) {
                            final TorrilixPrivacyRating rating = new TorrilixPrivacyRating(context, app);

                            final InternalPrivacyRating currRating = existingRatings.get(app);

                            // Apps missing from the snapshot start as not ignored.
                            PrivacyControlManager.addOrUpdatePrivacyRating(rating, currRating != null && currRating.isIgnored());
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    // A package removed between listing and lookup is logged and skipped.
                    Log.e("Cannot retrieve privacy rating: " + e);
                }
            }

            // Listeners run on this worker thread, not the UI thread.
            notifyListenersListUpdated();

            synchronized (RatingsLoader.class) {
                isRunning = false;
            }
        }
    }
}
