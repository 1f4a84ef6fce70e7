/*
 * Gives the shared blacklist wizard screen a product-specific layout; all behavior comes from
 * WizardBlacklistScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardBlacklistScreen;

public final class ElecomWizardBlacklistScreen extends WizardBlacklistScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_blacklist;
   }
}
