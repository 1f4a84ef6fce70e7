/*
 * Gives the shared wizard-complete screen a product-specific layout; behavior comes from
 * WizardCompleteScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.telnolin.android.guicomponents.setup.WizardCompleteScreen;

public final class ElecomWizardCompleteScreen extends WizardCompleteScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_complete;
   }
}
