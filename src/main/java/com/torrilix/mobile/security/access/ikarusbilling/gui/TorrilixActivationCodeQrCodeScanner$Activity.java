package com.torrilix.mobile.security.access.ikarusbilling.gui;

import android.content.Intent;
import android.os.Bundle;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.qrcode.CaptureActivity;

import unnamed.ActivationCode;
import unnamed.Logger;
import unnamed.QrCodeScanResult;

public final class TorrilixActivationCodeQrCodeScanner$Activity extends TorrilixActivity {
    
    @Override
    protected final int getLayout() {
        // we return an "empty" layout that does not contain any text or anything else, because
        // this screen is only visible for a fraction of a second until the CaptureActivity is started
        return R.layout.empty_screen;
    }

    @Override
    protected final void doOnCreate(Bundle savedInstanceState) {
        // Starts the capture only when startScan asked for it.
        if (TorrilixActivationCodeQrCodeScanner.scanRequested) {
            final Intent i = new Intent(this, CaptureActivity.class);
            i.putExtra("layoutResId", R.layout.capture_qrcode);
            i.putExtra("viewFinderViewResId", R.id.viewfinder_view);
            i.putExtra("previewViewResId", R.id.preview_view);
            i.putExtra("useFrontLight", true);
            // 49374 is the request code of the QR-code capture
            startActivityForResult(i, 49374);
            // Cleared only after the capture has started. A later onCreate of this Activity then
            // does nothing but show the empty layout.
            TorrilixActivationCodeQrCodeScanner.scanRequested = false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled capture, or any other request code, dispatches nothing, so listeners get
        // neither a success nor a failure event; the Activity still finishes below. A non-OK,
        // non-cancelled result gives null contents, which is reported as a failure.
        if ((requestCode == 49374) && (resultCode != RESULT_CANCELED)) {
            final QrCodeScanResult result;
            if (requestCode == 49374) {
                if (resultCode == RESULT_OK) {
                    final String contents = intent.getStringExtra("SCAN_RESULT");
                    final String format = intent.getStringExtra("SCAN_RESULT_FORMAT");
                    result = new QrCodeScanResult(contents, format);
                }
                else {
                    result = new QrCodeScanResult(null, null);
                }
            }
            else {
                result = null;
            }
            if (result != null) {
                final String scannedData = result.contents;
                Logger.debug("QR-code scanner result: "
                        + ((scannedData != null) ? "<" + scannedData.length() + " characters>" : "null"));
                // The null check comes first so isActivationCode is never called with null.
                if ((scannedData != null) && ActivationCode.isActivationCode(scannedData)) {
                    // scanned code seems to be an activation code
                    TorrilixActivationCodeQrCodeScanner.getInstance().handleActivationCode(new ActivationCode(scannedData));
                }
                else {
                    // no, it's something else (like a serial number or gibberish)
                    TorrilixActivationCodeQrCodeScanner.getInstance().handleCouldNotExtractActivationCodeError();
                }
            }
        }
        
        // always exit this Activity as it was merely a transparent "wrapper" for facilitating
        // the scanning of the QR-code
        finish();
    }     
}
