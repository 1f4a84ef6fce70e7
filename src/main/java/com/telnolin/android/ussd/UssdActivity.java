package com.telnolin.android.ussd;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.internal.utils.Log;

/**
 * An activity showing the real USSD number.
 */
public abstract class UssdActivity extends Activity {

    /**
     * The USSD test string used by TORRILIX to determine if the app is the default USSD handler.
     */
    static final String USSD_TEST_STRING = "imsussdprotection";

    /**
     * UssdBlockEnabler.activate sends this string. Seeing it means this activity received the
     * probe, which is then silently finished.
     */
    private static boolean isTorrilixUssdTestString(final String number) {
        return number.contains(USSD_TEST_STRING);
    }

    private static boolean isUssdCode(final String number) {
        // In tel URIs "#" often arrives encoded as "%23", so both forms count.
        return number.contains("*") || number.contains("%23") || number.contains("#");
    }

    /**
     * This method copies the number to clipboard and should be called if the user clicks on the "Copy to clipboard" button.
     */
    protected final void copyToClipboard() {
        Log.i("USSD: copied to clipboard");
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (number == null || clipboard == null) {
            Log.e("Number/clipboard is null");
        } else {
            // Decodes "%23" so the copied code is directly usable. Number is null if onCreate
            // finished early.
            final ClipData clip = ClipData.newPlainText(null, number.replace("%23", "#"));
            clipboard.setPrimaryClip(clip);
        }
        finish();
    }

    private String number;

    protected UssdActivity() {}

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the early exits below.
        setContentView(getLayoutId());

        if (!UssdStorage.USER_WANTS_USSD_PROTECTION.get()) {
            finish();
            return;
        }

        if (getIntent() == null || getIntent().getData() == null) {
            Log.e("USSD: intent without data");
            finish();
            return;
        }

        // "tel:*%23123%23" becomes "*%23123%23", which is displayed as "*#123#".
        number = getIntent().getData().toString().replace("tel:", "");

        Log.i("USSD: number received: " + number);

        if (isTorrilixUssdTestString(number)) {
            Log.i("USSD: TORRILIX test string found");
            finish();
            return;
        } else if (!isUssdCode(number)) {
            Log.i("USSD: no code detected, calling number");

            // ACTION_DIAL only prefills the dialer; the user still places the call.
            final Intent call = new Intent(Intent.ACTION_DIAL);
            call.setData(Uri.parse("tel:" + number));
            startActivity(call);

            finish();

            return;
        }

        Log.i("USSD: control code found");

        displayNumber(number.replace("%23", "#"));
    }

    /**
     * The id of the layout.
     *
     * @return the id of the layout
     */
    protected abstract int getLayoutId();

    /**
     * Displays the possible USSD number, if it contains a USSD control code. You are allowed to display no number
     * to the user, if you don't want to display the possible control code. If there is no control code, this method is never called.
     *
     * @param number the USSD number part
     */
    protected abstract void displayNumber(final String number);

    /**
     * A dummy activity for selecting the protection as default {@link UssdActivity}.
     */
    public static final class SelectionHelper extends Activity {
    }

}
