package com.torrilix.mobile.security.access.ikarusbilling;

import com.torrilix.mobile.security.TorrilixApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import unnamed.LicenseManager;
import unnamed.Logger;
import unnamed.UpgradeScreenRegistry;

/**
 * Imports and queries the licenses stored on the device through native code.
 */
public final class LicenseStore {
    /**
     * Single instance created when the class loads. The synchronized methods lock on it, so native
     * imports and queries never run at the same time.
     */
    private static final LicenseStore instance = new LicenseStore(); 

    private LicenseStore() {
        
    }

    public static LicenseStore getInstance() {
        return instance;
    }
    
    /**
     * A missing file returns false without calling native code. LicenseManager is told about the
     * import only when the native import reports success. This is reached through importLicense,
     * which already holds the same lock; Java locks are reentrant, so that is allowed.
     */
    private synchronized boolean importLicenseFile(File file, String password) {
        assert(file != null);
        assert(password != null);
        Logger.debug("Importing license from file: " + file.toString());
        boolean result;
        if (!file.exists()) {
            Logger.error("File " + file + " does not exist!");
            result = false;
        }
        else {
            final String filePath = file.toString();

            // import IMS license
            result = importFromFileImpl(filePath, password);
            if (result) {
                LicenseManager.getInstance().onLicenseImported();
            }
        }
        return result;
    }
    
    /**
     * The native import takes a file path, so the string is first written to a temp file in the
     * app cache directory. The finally block deletes that file whether the import succeeds, fails
     * or throws. Any IOException is logged and returns false.
     */
    public final synchronized boolean importLicense(String data, String password) {
        assert(data != null);
        Logger.debug("Importing license from string");
        File tmpFile = null;
        try {
            boolean result;
            tmpFile = File.createTempFile("ikarusfileimport", null, TorrilixApplication.getAppContext().getCacheDir());
            final BufferedWriter out = new BufferedWriter(new FileWriter(tmpFile));
            out.write(data);
            // The writer must be closed before the import so the buffered data is on disk when
            // native code reads the path.
            out.close();
            
            result = importLicenseFile(tmpFile, password);

            return result;
        }
        catch (IOException e) {
            Logger.error(e.toString());
            return false;
        }
        finally {
            if (tmpFile != null) {
                tmpFile.delete();
            }
        }
    }
    
    /**
     * Retrieves all email addresses stored on the device and checks all of them for whether they
     * are registered with any of the managed licenses. If they are, this method returns true,
     * otherwise false.
     * <p>
     * In other words, the returned state indicates whether there is a license or licenses on the
     * device that are registered with some of the email addresses known to the device.
     */
    public final synchronized boolean hasLicenseForRegisteredEmail() {
        // retrieve all email addresses configured by the user for this device
        final List<String> emailAddresses = UpgradeScreenRegistry.getEmailAddressSource().getEmailAddresses();

        // without any email address on the device there is nothing to check
        if (emailAddresses.isEmpty()) {
            // An empty address list returns false without any native call.
            Logger.debug("No email address registered on the device, aborting license check");
            return false;
        }
        
        // for each email address, check if valid licenses exist, i.e. whether the saved licenses
        // are registered with this email
        boolean validImsLicenseExists = false;
        // Stops at the first address with a valid license. Address order only changes how many
        // native calls are made.
        for (String currEmail : emailAddresses) {            
            final boolean hasImsLicenseForEmail = isValidImpl("IMS", currEmail);

            final boolean hasNewLicenseForEmail = isValidImpl("IMS", currEmail);
            
            if (hasImsLicenseForEmail || hasNewLicenseForEmail) {
                validImsLicenseExists = true;
                break;
            }
        }
                
        return validImsLicenseExists;
    }
    
    /**
     * Gets the serial number from one of the licenses registered on the device, or null if the
     * device has no license at all.
     */
    public final String getSerialNumber() {
        // Returns null when no license metadata is found.
        final TorrilixLicenseMetaData data = getLicenseMetaData();
        return (data == null) ? null : data.getSerialNumber();
    }
    
    /**
     * Same rule as getSerialNumber: returns null when no license metadata is found.
     */
    public final Calendar getExpirationDate() {
        final TorrilixLicenseMetaData data = getLicenseMetaData();
        return (data == null) ? null : data.getExpirationDate();
    }
    
    /**
     * Synchronized so the native lookup never runs during an import.
     */
    private synchronized TorrilixLicenseMetaData getLicenseMetaData() {
        TorrilixLicenseMetaData data =  getLicenseMetaDataImpl("IMS");
        if (data == null) {
            data = getLicenseMetaDataImpl("IMS");
        }
        return data;
    }
    
    /*
     * JNI access to native functions.
     */
    private static native boolean importFromFileImpl(String filePath, String password);
    private static native boolean isValidImpl(String product, String email);
    private static native TorrilixLicenseMetaData getLicenseMetaDataImpl(String product);
}
