package com.telnolin.android.lite;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.ActivationCodeFromLinkActivity;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.internal.utils.Log;

final class LiteActivationCodeFromLinkHandler
{
    private LiteActivationCodeFromLinkHandler() {}

    /**
     * Static, so the code survives across activities until clearCode runs. Null means no code is
     * pending.
     */
    private static String staticallyStoredCodeAsString;

    static void clearCode()
    {
        staticallyStoredCodeAsString = null;
        TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.set( "" );
    }

    static String getCode()
    {
        return staticallyStoredCodeAsString;
    }

    static void handleActivationCodeFromLink(
        final ActivationCodeFromLinkActivity activity, String staticallyStoredCodeAsString )
    {
        Log.i( "Storing code" );
        // Stored before setup starts so that the setup screen's onResume finds the code.
        LiteActivationCodeFromLinkHandler.staticallyStoredCodeAsString =
                staticallyStoredCodeAsString;
        // The license and upgrade screens read the code from the storage.
        TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.set( staticallyStoredCodeAsString );
        Log.i( "Starting setup" );
        // Marks Torrilix as chosen before jumping to the first setup activity, so that setup follows
        // the Torrilix path.
        SetupActivityOrderImplementationLite.setUserHasChosenTorrilix();
        if ( SetupActivityOrder.getInstance().isInitialized() )
        {
            SetupActivityOrder.getInstance().goToFirstActivity( activity );
            return;
        }
        // The link opened a new process: setup's order is made by the app's initialisation, so
        // setup starts once that has finished.
        SetupActivityOrder.getInstance().runOnceMainInitializedFinished( new Runnable()
        {
            @Override
            public void run()
            {
                SetupActivityOrder.getInstance().goToFirstActivity( activity );
            }
        } );
        ( (TorrilixApplication) activity.getApplication() ).initializeApp( activity.getApplication() );
    }
}
