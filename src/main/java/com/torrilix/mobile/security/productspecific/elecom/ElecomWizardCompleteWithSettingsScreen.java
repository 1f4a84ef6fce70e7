/*
 * Gives the shared wizard-complete-with-settings screen a product-specific layout; all behavior
 * comes from the base class.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardCompleteWithSettingsScreen;

public final class ElecomWizardCompleteWithSettingsScreen extends WizardCompleteWithSettingsScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_complete_with_settings;
   }
}
