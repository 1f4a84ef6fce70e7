/*
 * Setup screen that requests a trial license. onCreate builds the acquisition backend with this
 * activity as its frontend and the stored activation email as its only identifier. The Activate
 * handler starts acquisition against the Lite license store, and success advances
 * SetupActivityOrder. The backend is cleaned up on destroy, and the action bar is hidden on
 * resume.
 */
package com.telnolin.android.lite;

import android.os.Bundle;
import android.view.View;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixTrialAcquisitionScreenBackend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixTrialAcquisitionScreenFrontend;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LiteTrialSetupScreen extends SetupActivity implements
        TorrilixTrialAcquisitionScreenFrontend
{
    private TorrilixTrialAcquisitionScreenBackend torrilixTrialAcquisitionScreenBackend;

    @Override
    protected void onCreateSetupActivity(Bundle savedInstanceState)
    {
        Set<String> identifiers = new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get()));
        // Created in onCreate, so it exists before the Activate handler or onDestroySetupActivity
        // can use it.
        torrilixTrialAcquisitionScreenBackend = new TorrilixTrialAcquisitionScreenBackend(this, identifiers);
    }

    /**
     * The public method with a View parameter matches what a layout onClick attribute binds to.
     */
    public final void onActivateButtonClicked(View view)
    {
        torrilixTrialAcquisitionScreenBackend.startAcquisition(TorrilixLicenseStoreLite.getInstance());
    }

    @Override
    protected int getLayout()
    {
        return R.layout.torrilix_trial_setup_screen;
    }

    @Override
    protected void onDestroySetupActivity()
    {
        torrilixTrialAcquisitionScreenBackend.cleanup();
    }

    @Override
    public void onTrialLicenseSuccessfullyObtained()
    {
        // Obtaining a trial is the only way this screen advances setup; no choice is recorded
        // before moving on.
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    @Override
    protected void onResumeSetupActivity() {
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }
}
