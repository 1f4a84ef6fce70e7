/*
 * Abstract sub-menu fragment for upgrade screens that reloads the main screen after a license has
 * been restored. A failed restore leaves the screen as it is.
 */
package com.telnolin.android.endconsumerappcomponents;

import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixLicenseRestorationScreenFrontend;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;

public abstract class UpgradeScreen extends TorrilixSubMenuFragment implements
TorrilixLicenseRestorationScreenFrontend {

    public UpgradeScreen() {
        super();
    }

    @Override
    public void onTorrilixLicenseRestoredSuccessfully() {
        getMainScreen().load();
    }

    @Override
    public void onTorrilixLicenseRestoreFailed() {

    }


}
