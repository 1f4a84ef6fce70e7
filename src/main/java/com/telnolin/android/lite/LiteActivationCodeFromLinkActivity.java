/*
 * Activity that receives an activation code from a link and passes it to
 * LiteActivationCodeFromLinkHandler, which stores the code and starts setup.
 */
package com.telnolin.android.lite;

import android.os.Bundle;

import com.telnolin.android.endconsumerappcomponents.ActivationCodeFromLinkActivity;

public final class LiteActivationCodeFromLinkActivity extends ActivationCodeFromLinkActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
    }

    @Override
    protected void handleActivationCodeFromLink(
        ActivationCodeFromLinkActivity activity, String staticallyStoredCodeAsString )
    {
        // The base class supplies the code; the handler keeps it so the setup screen can prefill
        // it.
        LiteActivationCodeFromLinkHandler
                .handleActivationCodeFromLink( activity, staticallyStoredCodeAsString );
    }
}
