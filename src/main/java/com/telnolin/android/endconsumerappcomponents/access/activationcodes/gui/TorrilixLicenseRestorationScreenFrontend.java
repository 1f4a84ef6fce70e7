/*
 * Callbacks a license restoration screen receives when restoring its license succeeds or fails.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import com.telnolin.android.guicomponents.TorrilixActivityOrFragment;

public interface TorrilixLicenseRestorationScreenFrontend extends TorrilixActivityOrFragment {

    void onTorrilixLicenseRestoredSuccessfully();

    void onTorrilixLicenseRestoreFailed();

}
