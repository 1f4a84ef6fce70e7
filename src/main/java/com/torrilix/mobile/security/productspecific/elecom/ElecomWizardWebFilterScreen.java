/*
 * Gives the shared web-filter wizard screen a product-specific layout; all behavior comes from
 * WizardWebFilterScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardWebFilterScreen;

public final class ElecomWizardWebFilterScreen extends WizardWebFilterScreen
{
    @Override
    protected final int getLayout()
    {
        return R.layout.elecom_wizard_web_filter;
    }
}
