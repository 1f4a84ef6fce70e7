/*
 * The final setup screen, which asks whether to run a full malware scan. Yes registers a shared
 * listener that starts the scan once the setup finishes, No deregisters it, and both then advance
 * the order.
 */
package com.telnolin.android.guicomponents.setup;

import android.view.View;

import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.ScanScope;

public abstract class WizardCompleteScreen extends SetupActivity
{
    public final void onYesClicked(View v)
    {
        // Registering before advancing matters: if this is the last entry, goToNextActivity
        // finishes the setup at once, so the listener must already be present.
        SetupActivityOrder.getInstance().addListener(SCAN_STARTER);
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private static final SetupActivityOrder.Listener SCAN_STARTER = new SetupActivityOrder.Listener()
    {
        @Override
        public void onSetupFinished()
        {
            TorrilixMalwareDetection.startScan(ScanScope.FULL, ScanReason.ON_DEMAND_FULL);
        }

        @Override
        public void onAllPoliciesAccepted() {}

        @Override
        public void onMainInitializedFinished() {}
    };

    public final void onNoClicked(View v)
    {
        SetupActivityOrder.getInstance().removeListener(SCAN_STARTER);
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    @Override
    public final void onBackPressed()
    {
        // back navigation is disabled on this screen
    }
}
