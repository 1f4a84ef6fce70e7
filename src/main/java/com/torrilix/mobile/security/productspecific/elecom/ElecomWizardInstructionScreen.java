/*
 * Gives the shared instruction wizard screen a layout chosen by what telephony the device offers.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardInstructionScreen;

import unnamed.TelephonyAvailability;

public final class ElecomWizardInstructionScreen extends WizardInstructionScreen
{
   @Override
   protected final int getLayout()
   {
      // Three cases: telephony and a dialer, telephony without a dialer, or no telephony at all.
      return TelephonyAvailability.hasTelephonyAndDialer() ? R.layout.elecom_wizard_instruction
            : (TelephonyAvailability.hasTelephony() ? R.layout.elecom_wizard_instruction_without_dialer
            : R.layout.elecom_wizard_instruction_without_telephony);
   }
}
