package com.telnolin.android.qrcode;

import android.app.Activity;
import android.content.Intent;

import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * Starts a QR code scan in zxing's capture activity and reads its result. The result reaches the
 * calling activity's onActivityResult with request code 49374 ({@link IntentIntegrator#REQUEST_CODE}).
 */
public final class QRCodeScanIntent {

    private QRCodeScanIntent() {
    }

    /**
     * The capture activity draws its own camera preview and viewfinder, so the layout, the view ids
     * and the theme flag are not handed on. The prompt text is shown below the viewfinder.
     */
    public static void initiateScan(Activity activity, int layoutResID, int viewfinderViewResID, int previewViewResID, boolean isDarkTheme, String promptText) {
        new IntentIntegrator(activity)
                .setCaptureActivity(CaptureActivity.class)
                .setDesiredBarcodeFormats(IntentIntegrator.QR_CODE)
                .setPrompt(promptText)
                .initiateScan();
    }

    /**
     * Returns null for any other request code than the scan's. A cancelled scan gives a result
     * without contents.
     */
    public static IntentResult parseActivityResult(int requestCode, int resultCode, Intent intent) {
        com.google.zxing.integration.android.IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        return result == null ? null : new IntentResult(result.getContents());
    }

}
