/*
 * Fragment on the main screen that lets the user request a trial license. The acquisition backend
 * gets this fragment as its frontend and the stored activation email as its identifier. When the
 * trial is obtained, the fragment swaps itself for LiteThanksForTrialLaterScreen.
 */
package com.telnolin.android.lite;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixTrialAcquisitionScreenBackend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixTrialAcquisitionScreenFrontend;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LiteTrialLaterScreen extends TorrilixFragment implements TorrilixTrialAcquisitionScreenFrontend
{
    /**
     * Built only while null, so repeated init calls reuse one backend instead of creating a new
     * one each time.
     */
    private TorrilixTrialAcquisitionScreenBackend functionality = null;

    @Override
    protected void init()
    {
        if(functionality == null)
        {
            // A one-element set holding the stored activation email.
            Set<String> identifiers = new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get()));
            functionality = new TorrilixTrialAcquisitionScreenBackend(this, identifiers);
        }
        final Button activateButton = (Button) findViewById(R.id.activateButton);

        activateButton.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                onActivateClicked();
            }
        });
    }

    @Override
    protected int getLayout()
    {
        return R.layout.torrilix_trial_screen;
    }

    private void onActivateClicked()
    {
        // Starts acquisition against the Lite license store; this fragment was passed to the
        // backend as its frontend.
        functionality.startAcquisition(TorrilixLicenseStoreLite.getInstance());
    }

    @Override
    protected void cleanup()
    {
        // Releases the backend that init created.
        functionality.cleanup();
    }

    @Override
    public void onTrialLicenseSuccessfullyObtained()
    {
        // Moves on to the thanks fragment, which shows the trial's expiration date.
        replaceFragment(LiteThanksForTrialLaterScreen.class);
    }
}
