/*
 * Gives the shared USSD wizard screen a product-specific layout; all behavior comes from
 * WizardUssdScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardUssdScreen;

public final class ElecomWizardUssdScreen extends WizardUssdScreen
{
    @Override
    protected final int getLayout()
    {
        return R.layout.elecom_wizard_ussd;
    }
}
