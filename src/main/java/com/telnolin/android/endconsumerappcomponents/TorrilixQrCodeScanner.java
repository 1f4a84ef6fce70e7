/*
 * Activity with an empty layout that obtains the camera permission, launches a QR code scan and
 * hands the scanned text back to its caller. A scan with content returns RESULT_OK with the text
 * in the "result" extra, and a scan without content returns RESULT_CANCELED. The activity finishes
 * after any activity result and after a denied permission.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.qrcode.IntentResult;
import com.telnolin.android.qrcode.QRCodeScanIntent;

public class TorrilixQrCodeScanner extends TorrilixActivity {

    @Override
    protected int getLayout() {
        return R.layout.empty_screen;
    }

    @Override
    protected void doOnCreate(final Bundle savedInstanceState) {
        // Without the camera permission the scan waits for the permission answer; request code 45
        // must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
                    45);
        } else {
            initScan();
        }
    }

    private void initScan() {
        QRCodeScanIntent.initiateScan(this, R.layout.capture_qrcode, R.id.viewfinder_view,
                R.id.preview_view, true, getString(R.string.activation_qr_code_scan_description));
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
            final int[] grantResults) {
        if (requestCode == 45) {
            // An empty grant array counts as a denial, so the activity closes without scanning.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initScan();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void doOnActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // 49374 is the request code used by the QR code scan intent
        if (requestCode == 49374 && resultCode != RESULT_CANCELED) {

            // When parsing yields null, no result is set, so the caller gets the activity's
            // default result.
            IntentResult result = QRCodeScanIntent.parseActivityResult(requestCode, resultCode, intent);
            if (result != null) {
                String content = result.getContents();
                Log.i("QR-code scanner result: " + (content != null ? "\"" + content + "\"" : "null"));
                Intent data = new Intent();
                if (content != null) {
                    data.putExtra("result", content);
                    setResult(RESULT_OK, data);
                } else {
                    setResult(RESULT_CANCELED, data);
                }
            }
        }
        // Runs for every request code and result code, so this activity never stays open after a
        // scan returns.
        this.finish();
    }

}
