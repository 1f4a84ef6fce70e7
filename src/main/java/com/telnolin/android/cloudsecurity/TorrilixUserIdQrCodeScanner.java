package com.telnolin.android.cloudsecurity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.qrcode.IntentResult;
import com.telnolin.android.qrcode.QRCodeScanIntent;

/**
 * Scans the cloud user id from a QR code. The scanned text reaches the registered listeners, not
 * the caller, so a screen registers before it starts a scan and unregisters when it goes away.
 */
public final class TorrilixUserIdQrCodeScanner {

    public interface Listener {

        /**
         * Called with the scanned text, or with null when the scan ended without a code.
         */
        void onQrCodeScanned(String userIdString);

    }

    private static final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();

    private static final int PERMISSION_REQUEST_ID = 243;

    private TorrilixUserIdQrCodeScanner() {
    }

    private static void notifyListeners(final String userIdString) {
        listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {

            @Override
            protected void doRun(Listener listener) {
                listener.onQrCodeScanned(userIdString);
            }
        });
    }

    public static void registerListener(Listener listener) {
        listeners.add(listener);
    }

    public static void unregisterListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * Opens the host activity below, which asks for the camera permission and runs the scan.
     */
    public static void start(android.app.Activity callingActivity) {
        callingActivity.startActivity(new Intent(callingActivity, Activity.class));
    }

    public static final class Activity extends TorrilixActivity {

        @Override
        protected int getLayout() {
            return R.layout.empty_screen;
        }

        @Override
        protected void doOnCreate(Bundle savedInstanceState) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, PERMISSION_REQUEST_ID);
            } else {
                initScan();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode == PERMISSION_REQUEST_ID) {
                // Without the camera there is nothing to scan.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initScan();
                } else {
                    finish();
                }
            }
        }

        private void initScan() {
            QRCodeScanIntent.initiateScan(this, R.layout.capture_qrcode, R.id.viewfinder_view, R.id.preview_view, true,
                    getString(R.string.activation_qr_code_scan_description));
        }

        @Override
        protected void doOnActivityResult(int requestCode, int resultCode, Intent intent) {
            // 49374 is the request code of the QR code scan; a cancelled scan notifies no listener.
            if (requestCode == 49374 && resultCode != RESULT_CANCELED) {
                IntentResult result = QRCodeScanIntent.parseActivityResult(requestCode, resultCode, intent);
                if (result != null) {
                    notifyListeners(result.getContents());
                }
            }
            finish();
        }
    }

}
