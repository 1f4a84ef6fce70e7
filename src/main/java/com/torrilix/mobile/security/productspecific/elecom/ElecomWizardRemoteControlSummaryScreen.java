/*
 * Gives the shared remote-control summary wizard screen a product-specific layout; all behavior
 * comes from the base class.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.telnolin.android.owntheftprotection.remotecontrol.WizardRemoteControlSummaryScreen;

public final class ElecomWizardRemoteControlSummaryScreen extends WizardRemoteControlSummaryScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_remote_control_summary;
   }
}
