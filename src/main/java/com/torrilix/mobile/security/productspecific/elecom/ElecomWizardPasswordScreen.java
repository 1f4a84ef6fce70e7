/*
 * Gives the shared password wizard screen a product-specific layout; all behavior comes from
 * WizardPasswordScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardPasswordScreen;

public final class ElecomWizardPasswordScreen extends WizardPasswordScreen {
    @Override
    protected final int getLayout() {
        return R.layout.elecom_wizard_password;
    }
}
