/*
 * Receives a link and stores the user-info part of its URI as an activation code. It then starts
 * setup, advances to the first step and finishes without showing anything. A missing URI or
 * missing user info only logs an error.
 */
package com.telnolin.android.lite;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.internal.utils.Log;

import unnamed.ResourceIds;
import unnamed.SetupHelper;
import unnamed.SetupLauncher;

public final class ActivationCodeFromLinkActivity extends Activity {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            if (getIntent() != null) {
                
                final Uri uri = getIntent().getData();

                if (uri != null) {
                    // getUserInfo returns the part of the authority before '@', or null when the
                    // URI has none.
                    final String code = uri.getUserInfo();

                    if (code != null) {
                        Log.i("Storing code");
                        // Kept in a static field, and written before the setup is started.
                        ResourceIds.staticallyStoredCodeAsString = code;

                        Log.i("Starting setup");
                        SetupHelper.startSetup();
                        SetupLauncher.getInstance().proceedToNext(this);
                    } else
                        Log.e("URI getUserInfo returned null");

                } else
                    Log.e("getIntent().getData() returned null");
            }
        }

        finally {
            // Placed in finally, so the activity closes on every path, including the logged error
            // paths and any exception thrown while starting setup.
            finish();
        }
    }
}
