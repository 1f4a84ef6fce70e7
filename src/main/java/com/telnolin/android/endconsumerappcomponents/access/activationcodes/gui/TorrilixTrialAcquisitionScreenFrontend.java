package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import com.telnolin.android.guicomponents.TorrilixActivityOrFragment;

/**
 * Frontend of a trial acquisition screen as seen from its
 * {@link TorrilixTrialAcquisitionScreenBackend}.
 */
public interface TorrilixTrialAcquisitionScreenFrontend extends TorrilixActivityOrFragment {
    /**
     * Called by the {@link TorrilixTrialAcquisitionScreenBackend}.
     */
    public void onTrialLicenseSuccessfullyObtained();
}
