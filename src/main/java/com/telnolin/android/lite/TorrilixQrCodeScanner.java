/*
 * Starts the QR scanner as soon as the screen is created, over an empty layout, and passes the
 * scanner's outcome back as its own activity result before finishing. A scan with text returns
 * RESULT_OK with the text in the "result" extra. A scan that yields no text returns
 * RESULT_CANCELED.
 */
package com.telnolin.android.lite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnolin.android.endconsumergui.TorrilixActivity;
import com.telnolin.android.internal.utils.Log;

import unnamed.ResourceIds;
import unnamed.ScanResult;
import unnamed.ViewUtils;

/**
 * The only purpose of this activity is to start the QR code scanner
 * and pass the result back.
 */
public final class TorrilixQrCodeScanner extends TorrilixActivity {

    @Override
    protected final void onScreenCreated(Bundle savedInstanceState) {
        ViewUtils.startQrCodeScanner(this, ResourceIds.capture_qrcode, ResourceIds.viewfinder_view,
                ResourceIds.preview_view, true,
                getString(ResourceIds.activation_qr_code_scan_description));
    }

    @Override
    protected final int getContentLayoutId() {
        return ResourceIds.empty_screen;
    }
    
    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, final Intent intent) {
        // Only request code 49374 with a non-cancelled result is parsed. In any other case no
        // result is set, so finish returns the default RESULT_CANCELED.
        if (requestCode == 49374 && resultCode != Activity.RESULT_CANCELED) {
            
            final ScanResult scanResult = ViewUtils.parseScanResult(requestCode, resultCode, intent);
            
            if (scanResult != null) {
                final String scannedQrString = scanResult.text;

                // Logs only whether text arrived, not the scanned content.
                Log.i("QR-code scanner result: " + ((scannedQrString != null) ? "received" : "null"));
                
                final Intent data = new Intent();
                if (scannedQrString != null) {
                    data.putExtra("result", scannedQrString);
                    setResult(Activity.RESULT_OK, data);
                } else {
                    setResult(Activity.RESULT_CANCELED, data);
                }
            }
        }

        // Runs for every result, so this activity never stays open after the scanner returns.
        finish();
    }
}
