/*
 * Gives the shared remote-control wizard screen a product-specific layout; all behavior comes from
 * the base class.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardRemoteControlScreen;

public final class ElecomWizardRemoteControlScreen extends WizardRemoteControlScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_remote_control;
   }
}
