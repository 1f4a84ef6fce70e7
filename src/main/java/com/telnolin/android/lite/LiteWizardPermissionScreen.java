/*
 * Lite form of the setup permission step: it gives WizardPermissionScreen LitePermissionUtilities
 * and its own layout, and hides the action bar after the base resume logic runs.
 */
package com.telnolin.android.lite;

import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.endconsumerappcomponents.setup.WizardPermissionScreen;

public class LiteWizardPermissionScreen extends WizardPermissionScreen {

    @Override
    protected void onResumeSetupActivity() {
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }

    @Override
    protected PermissionUtilities getPermissionUtils() {
        return new LitePermissionUtilities();
    }

    @Override
    protected int getLayout() {
        return R.layout.wizard_permission_screen;
    }


}
