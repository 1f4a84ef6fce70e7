/*
 * Static gateway to a native license library. Each store operation takes LOCK, loads the native
 * library on first use and passes the store file path under the app's data directory to a native
 * method. Holding LOCK around both the lazy load and the native call serialises all store access
 * and keeps the load from running twice. Listeners in a SafeListenerCollection are told of changes
 * after a successful import and after every delete, whether or not the native delete succeeded.
 */
package com.telnolin.android.ikaruslicensing;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.io.File;
import java.util.Set;

public final class TorrilixLicenseStoreBackend {

    private static final Object LOCK = new Object();

    private static final SafeListenerCollection<TorrilixLicenseStoreListener> LISTENERS = SafeListenerCollection.newInstance();

    /**
     * Read and written only in loadNativeLibraryOnce, and every caller invokes that while holding
     * LOCK.
     */
    private static boolean isNativeLibraryLoaded = false;

    private TorrilixLicenseStoreBackend() {
        // Suppress default constructor for instantiation
    }

    /**
     * The caller must hold LOCK. If System.loadLibrary throws, the flag stays false, so the next
     * call tries again.
     */
    private static void loadNativeLibraryOnce() {
        if (!isNativeLibraryLoaded) {
            System.loadLibrary("torrilix_android_ikaruslicensing");
            isNativeLibraryLoaded = true;
        }
    }

    static void notifiyListeners() {
        // Runs each registered listener's onTorrilixLicenseChanged through
        // SafeListenerCollection.iterate. It is called under LOCK from an import and outside LOCK
        // from a delete.
        LISTENERS.iterate(new SafeListenerCollection.ListenerTask<TorrilixLicenseStoreListener>() {

            @Override
            protected void doRun(TorrilixLicenseStoreListener listener) {
                listener.onTorrilixLicenseChanged();
            }

        });

    }

    public static File getLicenseStoreFilePath(Context context) {
        // The file sits directly in the app's data directory, and every operation derives its path
        // from the Context here.
        return new File(context.getApplicationInfo().dataDir + File.separatorChar + "/licensestore.dat");
    }

    static boolean importFromString(Context context, String torrilixLicense, String imei) {
        Log.i("Importing license from string");

        synchronized (LOCK) {
            loadNativeLibraryOnce();

            // The native call writes the license into the store file, tied to the given device id,
            // and reports whether it succeeded.
            boolean importSuccessful = importFromStringImpl(torrilixLicense, getLicenseStoreFilePath(context).getAbsolutePath(), imei);

            if (importSuccessful) {
                // Only a successful import notifies listeners.
                notifiyListeners();
            }

            return importSuccessful;
        }
    }

    /**
     * @param userMailAddresses mail addresses to be considered for license checking
     */
    static boolean isValid(Context context, String product, File databasePath, BackwardCompatibilityOptions backwardCompatibility, String imei, String[] userMailAddresses) {
        // Any value other than BACKWARD_COMPATIBLE, including null, turns compatibility mode off.
        boolean backwardCompatibilityEnabled = backwardCompatibility == BackwardCompatibilityOptions.BACKWARD_COMPATIBLE;
        try {
            synchronized (LOCK) {
                loadNativeLibraryOnce();
                return isValidImpl(product, getLicenseStoreFilePath(context).getAbsolutePath(), backwardCompatibilityEnabled, userMailAddresses, databasePath.getAbsolutePath(), imei);
            }
        } catch (ManifestRequirementsNotMetException ex) {
            // A ManifestRequirementsNotMetException during the check is logged and reported as an
            // invalid license.
            Log.e("Could not read IMEI because of missing requirement " + ex.getMessage());
            return false;
        }
    }

    static TorrilixLicenseMetaData getLicenseMetaData(Context context, String product, BackwardCompatibilityOptions backwardCompatibility, String imei) {
        synchronized (LOCK) {
            File licenseStoreFilePath = getLicenseStoreFilePath(context);

            // A missing file returns null before the native library is loaded, so nothing native
            // runs when there is no store.
            if (!licenseStoreFilePath.exists()) {
                Log.i("No license store found, returning null");
                return null;
            }

            loadNativeLibraryOnce();

            // The compatibility flag is derived the same way as in isValid. No database path is
            // passed here.
            return getLicenseMetaDataImpl(product, licenseStoreFilePath.getAbsolutePath(), backwardCompatibility == BackwardCompatibilityOptions.BACKWARD_COMPATIBLE, imei);
        }
    }

    static void delete(Context context) {
        synchronized (LOCK) {
            loadNativeLibraryOnce();

            boolean result = deleteImpl(getLicenseStoreFilePath(context).getAbsolutePath());
            if (!result) {
                Log.e("Could not delete license store");
            }
        }
        // Notification happens after LOCK is released and regardless of deleteImpl's result.
        notifiyListeners();
    }

    static void registerListener(TorrilixLicenseStoreListener listener) {
        LISTENERS.add(listener);

    }

    static void unregisterListener(TorrilixLicenseStoreListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * These are native entry points. The Java signatures must keep matching the library's exported
     * functions, because renaming a method or changing its parameters breaks the binding at run
     * time.
     */
    private static native boolean isValidImpl(String product, String licenseStoreFilePath, boolean useBackwardCompatibility, String[] userMailAddresses, String db, String imei);

    private static native boolean importFromStringImpl(String serialNumber, String licenseStoreFilePath, String imei);

    private static native Set<String> getFeaturesImpl(String product, String licenseStoreFilePath, boolean useBackwardCompatibility, String imei);

    private static native TorrilixLicenseMetaData getLicenseMetaDataImpl(String product, String licenseStoreFilePath, boolean useBackwardCompatibility, String imei);

    private static native boolean deleteImpl(String licenseStoreFilePath);

}
