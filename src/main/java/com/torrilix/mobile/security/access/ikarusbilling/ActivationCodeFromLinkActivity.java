package com.torrilix.mobile.security.access.ikarusbilling;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import unnamed.ActivationCodeHandler;
import unnamed.Logger;
import unnamed.UpgradeScreenRegistry;

/**
 * This is the Activity that gets called when the user clicks on a link that carries an activation
 * code as the user info part of its URI.
 */
public final class ActivationCodeFromLinkActivity extends Activity {

    /**
     * Takes the activation code from the user info of the launching link and hands it to the
     * registered handler. If the intent, data, user info or handler is missing, the code is logged
     * and dropped instead of throwing.
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getIntent() != null) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    // the activation code is carried as the user info of the link
                    String activationCode = uri.getUserInfo();
                    if (activationCode != null) {
                        ActivationCodeHandler buyScreen = UpgradeScreenRegistry.getActivationCodeHandler();
                        if (buyScreen == null) {
                            // This happens if the product does not support in-app activation code
                            // registration.
                            Logger.error("Activation code link received, but product does not support such "
                                    + "links");
                        }
                        else {
                            buyScreen.handleActivationCode(this, activationCode);
                        }
                    }
                    else {
                        Logger.warn("URI getUserInfo returned null");
                    }
                }
                else {
                    Logger.warn("getIntent().getData() returned null");
                }
            }
        }
        finally {
            // Finishing in finally means this Activity never stays on screen, even if a step above
            // throws. Its only job is to forward the code.
            finish();
        }
    }
}
