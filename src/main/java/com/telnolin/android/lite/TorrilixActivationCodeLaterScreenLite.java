/*
 * Lite variant of TorrilixActivationCodeLaterScreen. It supplies the layout, the thanks screen
 * shown after an upgrade, the emails to use (only the stored activation email) and
 * TorrilixLicenseStoreLite as the store. A missing camera permission is ignored.
 */
package com.telnolin.android.lite;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeLaterScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class TorrilixActivationCodeLaterScreenLite extends TorrilixActivationCodeLaterScreen
{
    @Override
    protected int getLayout()
    {
        return R.layout.torrilix_activation_code_later_screen;
    }

    @Override
    protected Class< ? extends TorrilixFragment> doGetThanksForUpgradingLaterScreenClass()
    {
        return LiteThanksForUpgradingLaterScreen.class;
    }

    @Override
    protected Set<String> doGetEmails()
    {
        // Builds a new one-element set on each call, read fresh from storage.
        return new HashSet<>( Arrays.asList( EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get() ) );
    }

    @Override
    protected TorrilixLicenseStore getLicenseStore()
    {
        return TorrilixLicenseStoreLite.getInstance();
    }

    @Override
    public void onCameraPermissionNotAvailable()
    {
        // nothing to do
    }
}
