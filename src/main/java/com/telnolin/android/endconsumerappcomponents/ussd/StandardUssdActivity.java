package com.telnolin.android.endconsumerappcomponents.ussd;

import android.view.View;
import android.widget.TextView;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.ussd.UssdActivity;

/**
 * Shows an intercepted USSD code instead of dialling it. The user can copy it to the clipboard
 * and enter it in the dialer himself.
 */
public class StandardUssdActivity extends UssdActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.standard_ussd_activity;
    }

    @Override
    protected void displayNumber(final String number) {
        ((TextView) findViewById(R.id.ussdNumber)).setText(number);
        findViewById(R.id.ussdCopyToClipboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyToClipboard();
            }
        });
    }
}
