package com.telnolin.android.endconsumerappcomponents;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.internal.utils.Log;

/** Activity which is activated with a link that contains an activation code.
 *
 * The activation code is taken from the user info part of the link's URI.
 * The activity finishes itself right after handling the link.
 */

public abstract class ActivationCodeFromLinkActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The finally block runs finish() on every path: a null intent, a missing code, or an
        // exception from the handler. So this activity never stays on screen.
        try {
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    String userInfo = uri.getUserInfo();
                    if (userInfo != null) {
                        handleActivationCodeFromLink(this, userInfo);
                    } else {
                        Log.e("URI getUserInfo returned null");
                    }
                } else {
                    Log.e("getIntent().getData() returned null");
                }
            }
        } finally {
            finish();
        }
    }
    
    /** Handle the activation code.
     *
     * @param activity The current activity. For showing a dialog or
     * other activities.
     * @param activationCode Activation code which was present in the link.
     */
    protected abstract void handleActivationCodeFromLink(
            final ActivationCodeFromLinkActivity activity, final String activationCode);

}
