package com.telnolin.android.qrcode;

/**
 * Result of a QR code scan started by {@link QRCodeScanIntent}.
 */
public final class IntentResult {

    private final String contents;

    IntentResult(String contents) {
        this.contents = contents;
    }

    /**
     * Returns the scanned text, or null when the scan ended without a code.
     */
    public String getContents() {
        return contents;
    }

}
