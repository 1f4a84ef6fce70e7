/*
 * Per-app facade over TorrilixLicenseStoreBackend that binds a Context, a list of product types, a
 * database path and a compatibility mode. It also supplies the device id and mail addresses that
 * the backend needs. Validity and metadata queries try each product type in list order and stop at
 * the first hit, so the order of productTypes decides which product's metadata is returned.
 * Subclasses may override getMailAddresses and getDeviceId to change what the backend checks
 * against. Import, delete and listener registration go straight to the backend, which keeps one
 * license store file per app data directory.
 */
package com.telnolin.android.ikaruslicensing;

import android.content.Context;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.internal.utils.Imei;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.ManifestRequirementsNotMetException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Use an instance of this class to perform torrilix license related operations. 
 * You can import licenses, query if the licenses are valid
 * i.e. if the contained serial number fits the device id and e-mail addresses, 
 * read the license meta data and delete the license store.
 */
public abstract class TorrilixLicenseStore {

    private final Context context;

    private List<String> productTypes = new ArrayList<>();

    private final File databasePath;

    private final BackwardCompatibilityOptions backwardCompatibility;

    protected TorrilixLicenseStore(Context context, List<String> productTypes, File databasePath, BackwardCompatibilityOptions backwardCompatibility) {
        this.context = context;

        // Copies the caller's entries into this instance's own ArrayList.
        this.productTypes.addAll(productTypes);

        this.databasePath = databasePath;
        this.backwardCompatibility = backwardCompatibility;
    }

    public List<String> getProductTypes() {
        return productTypes;
    }

    public void setProductTypes(List<String> productTypes) {
        this.productTypes = productTypes;
    }

    public final boolean importFromString(String torrilixLicense) {
        // The device id is read afresh on every call. The backend notifies listeners only when the
        // import succeeds.
        return TorrilixLicenseStoreBackend.importFromString(context, torrilixLicense, getDeviceId());
    }

    public void notifyListeners() {
        TorrilixLicenseStoreBackend.notifiyListeners();
    }

    /**
     * Only the given mail address is considered for the license check.
     *
     * @param additionalMailAddress mail address to check against.
     * @return true, if license is valid, otherwise false
     */
    public boolean isValid(String additionalMailAddress) {
        // Wraps the single address in a one-element array so it passes through the same backend
        // call as the account-based check. Addresses from getMailAddresses are not used here.
        List<String> mailAddresses = new ArrayList<>();
        mailAddresses.add(additionalMailAddress);

        String[] convertedAddresses = mailAddresses.toArray(new String[mailAddresses.size()]);

        // Returns true at the first product type the backend accepts. An empty product list gives
        // false.
        for (String productType : productTypes) {
            if (TorrilixLicenseStoreBackend.isValid(context, productType, databasePath, backwardCompatibility, getDeviceId(), convertedAddresses)) {
                return true;
            }
        }

        return false;
    }

    public boolean isValid() {
        Set<String> mailAddresses = getMailAddresses();

        String[] convertedAddresses = mailAddresses.toArray(new String[mailAddresses.size()]);

        // Same first-match loop as the one-address overload, but it checks against the addresses
        // from getMailAddresses.
        for (String productType : productTypes) {
            if (TorrilixLicenseStoreBackend.isValid(context, productType, databasePath, backwardCompatibility, getDeviceId(), convertedAddresses)) {
                return true;
            }
        }

        return false;
    }

    public final TorrilixLicenseMetaData getLicenseMetaData() {
        for (String productType : productTypes) {
            // The backend returns null when the store file does not exist, so the next product
            // type is tried. A null result overall means no product type yielded metadata.
            TorrilixLicenseMetaData metaData = TorrilixLicenseStoreBackend.getLicenseMetaData(context, productType, backwardCompatibility, getDeviceId());
            if (metaData != null) {
                return metaData;
            }
        }

        return null;
    }

    public static void registerListener(TorrilixLicenseStoreListener listener) {
        TorrilixLicenseStoreBackend.registerListener(listener);
    }

    public static void unregisterListener(TorrilixLicenseStoreListener listener) {
        TorrilixLicenseStoreBackend.unregisterListener(listener);
    }

    public void delete() {
        TorrilixLicenseStoreBackend.delete(context);
    }

    /**
     * By default this returns the addresses of all accounts through EmailUtilities. Only the
     * no-argument isValid uses it.
     */
    protected Set<String> getMailAddresses() {

        return EmailUtilities.getEmailsForAllAccounts();

    }

    /**
     * If Imei.get throws ManifestRequirementsNotMetException, the error is logged and a fixed
     * fallback id is returned instead of propagating the exception.
     */
    protected String getDeviceId() {
        String imei;

        try {
            imei = Imei.get(context);

        } catch (ManifestRequirementsNotMetException e) {
            Log.e("Missing requirement: " + e.getMessage());

            imei = "0000000000";
        }
        return imei;
    }

    public Context getContext() {
        return context;
    }
}
