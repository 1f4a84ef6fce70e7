/*
 * Launches a camera QR code scan through a helper activity and broadcasts the outcome to static
 * listeners. start sets a static flag and opens the nested Activity, which first asks for the
 * camera permission if needed and starts the scan only while the flag is set. On the scan result
 * it validates the text, stores a valid code in TorrilixActivationCodeStorage, notifies listeners
 * of a correct or incorrect scan and finishes itself. Listeners and the flag are static and shared
 * by every screen and activity instance in the process, so a listener must be added before the
 * result arrives.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.qrcode.IntentResult;
import com.telnolin.android.qrcode.QRCodeScanIntent;

public final class TorrilixActivationCodeQrCodeScanner {

    private TorrilixActivationCodeQrCodeScanner() {
    }

    /**
     * Listener for the user input screen.
     */
    public interface Listener {

        void onCorrectQrCodeScanned(ActivationCode activationCode);

        void onIncorrectQrCodeScanned();

        void onCameraPermissionNotAvailable();

    }

    /**
     * One collection serves all screens; each notify method runs its callback on every registered
     * listener through the collection's iterate.
     */
    private static final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();

    private static void notifyListenersAboutCorrectScan(final ActivationCode activationCode) {
        listeners.iterate(new SafeListenerCollection.ListenerTask<TorrilixActivationCodeQrCodeScanner.Listener>() {

            @Override
            protected void doRun(TorrilixActivationCodeQrCodeScanner.Listener listener) {
                listener.onCorrectQrCodeScanned(activationCode);
            }
        });
    }

    private static void notifyListenersAboutIncorrectScan() {
        listeners.iterate(new SafeListenerCollection.ListenerTask<TorrilixActivationCodeQrCodeScanner.Listener>() {

            @Override
            protected void doRun(TorrilixActivationCodeQrCodeScanner.Listener listener) {
                listener.onIncorrectQrCodeScanned();
            }
        });
    }

    private static void notifyListenersCameraPermissionNotAvailable() {
        listeners.iterate(new SafeListenerCollection.ListenerTask<TorrilixActivationCodeQrCodeScanner.Listener>() {

            @Override
            protected void doRun(TorrilixActivationCodeQrCodeScanner.Listener listener) {
                listener.onCameraPermissionNotAvailable();
            }
        });
    }

    /**
     * Set by start and cleared once a scan is launched, so a re-creation of the helper activity
     * without a new start call does not open the scanner a second time.
     */
    private static boolean startScanIntentAtNextActivityCreation = false;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult to recognize this
     * activity's own camera request.
     */
    private static final int PERMISSION_REQUEST_ID = 239;

    public static void start(android.app.Activity callingActivity) {
        final Intent intent = new Intent(callingActivity, Activity.class);
        startScanIntentAtNextActivityCreation = true;
        callingActivity.startActivity(intent);
    }

    public static void addListener(Listener listener) {
        listeners.add(listener);
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public static void init() {
        // Clears any code stored by an earlier valid scan, so a backend's init then finds the
        // empty string and leaves the field unfilled.
        TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.set("");
    }

    public static final class Activity extends TorrilixActivity {

        @Override
        protected int getLayout() {
            return R.layout.empty_screen;
        }

        @Override
        protected void doOnCreate(Bundle savedInstanceState) {
            // Ask for permissions first.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_ID);
            } else {
                initScan();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_ID) {
                // An empty grantResults array counts as a denial: listeners hear that the camera
                // is unavailable and the activity closes without scanning. Results for other
                // request codes are ignored.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScan();
                } else {
                    notifyListenersCameraPermissionNotAvailable();
                    finish();
                }
            }
        }

        private void initScan() {
            if (startScanIntentAtNextActivityCreation) {
                final int layoutResID = R.layout.capture_qrcode;
                final int viewfinderViewResID = R.id.viewfinder_view;
                final int previewViewResID = R.id.preview_view;
                final boolean isDarkTheme = true;
                final String annoyingPopupText = TorrilixActivationCodeQrCodeScanner.Activity.this.getString(R.string.activation_qr_code_scan_description);
                QRCodeScanIntent.initiateScan(this, layoutResID, viewfinderViewResID, previewViewResID, isDarkTheme, annoyingPopupText);
                startScanIntentAtNextActivityCreation = false;
            }
        }

        @Override
        protected void doOnActivityResult(int requestCode, int resultCode, Intent intent) {
            // The do-while(false) lets each early break jump to the single finish call below, so
            // cancelled, unmatched or unparsable results close the activity without notifying any
            // listener.
            do {
                // Request code of the QR code scan.
                if (requestCode != 49374) {
                    break;
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    break;
                }

                final IntentResult result = QRCodeScanIntent.parseActivityResult(requestCode, resultCode, intent);

                if (result == null) {
                    // Not our case. This should not happen.
                    break;
                }

                final String contents = result.getContents();

                {
                    // Only the length reaches the log, not the code itself; for example, a
                    // 16-character scan is logged as "<16 characters>".
                    final String description = contents == null ? "null" : "<" + contents.length() + " characters>";
                    Log.i("QR-code scanner result: " + description);
                }

                // The code is stored before listeners run, so a screen initialized later can
                // reload it from storage even if it was not registered at scan time.
                if (contents != null && ActivationCode.hasStringValidFormat(contents)) {
                    TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.set(contents);
                    final ActivationCode activationCode = new ActivationCode(contents);
                    notifyListenersAboutCorrectScan(activationCode);
                } else {
                    notifyListenersAboutIncorrectScan();
                }

            } while (false);

            finish();
        }
    }

}
