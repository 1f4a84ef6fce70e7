/*
 * Starts a QR-code scan by launching a wrapper Activity, then passes its outcome to listeners
 * through a shared event dispatcher. startScan sets the static scanRequested flag and starts that
 * Activity. The Activity launches the capture and clears the flag. It then calls back into the
 * singleton, which sends a scanned or failed event to the listeners added through addListener.
 */
package com.torrilix.mobile.security.access.ikarusbilling.gui;

import android.content.Context;
import android.content.Intent;

import unnamed.ActivationCode;
import unnamed.ActivationCodeScanFailedEvent;
import unnamed.ActivationCodeScanListener;
import unnamed.ActivationCodeScannedEvent;
import unnamed.AppSettings;
import unnamed.EventDispatcher;

/**
 * Starts the scanning of an activation code from a QR-code and passes the result on to the
 * registered listeners.
 */
public final class TorrilixActivationCodeQrCodeScanner {
    
    private static final TorrilixActivationCodeQrCodeScanner instance = new TorrilixActivationCodeQrCodeScanner();
    
    // used for asynchronously passing the scan result from the Activity to the listeners
    static final EventDispatcher eventBus = new EventDispatcher();
    
    static boolean scanRequested = false;
    
    private TorrilixActivationCodeQrCodeScanner() {
        // Creating the singleton, when the class is first used, overwrites any stored scanned
        // activation code.
        AppSettings.getInstance().setScannedActivationCode("");
    }

    public static TorrilixActivationCodeQrCodeScanner getInstance() {
        return instance;
    }

    public static void startScan(Context context) {
        assert (context != null);
   
        final Intent i = new Intent(context, TorrilixActivationCodeQrCodeScanner$Activity.class);
        // Set before startActivity because the wrapper's doOnCreate launches the capture only
        // while this is true. The wrapper clears it afterwards, so a recreated wrapper does not
        // scan again.
        scanRequested = true;
        context.startActivity(i);    
    }

    public static void addListener(ActivationCodeScanListener newListener) {
        assert (newListener != null);
        eventBus.addListener(newListener);
    }

    public static void removeListener(ActivationCodeScanListener listenerToRemove) {
        assert (listenerToRemove != null);
        eventBus.removeListener(listenerToRemove);
    }

    /**
     * Package-private, so only code in this package, such as the wrapper Activity, can report
     * results.
     */
    void handleActivationCode(ActivationCode activationCode) {
        assert (activationCode != null);
        eventBus.dispatch(new ActivationCodeScannedEvent(this, activationCode));
    }

    void handleCouldNotExtractActivationCodeError() {
        eventBus.dispatch(new ActivationCodeScanFailedEvent(this));
    }
}
