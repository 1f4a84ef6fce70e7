/*
 * Gives the shared wizard screen for adding blacklist entries a product-specific layout; behavior
 * comes from the base class.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.setup.commonscreensbase.WizardBlacklistAddEntriesScreen;

public final class ElecomWizardBlacklistAddEntriesScreen extends WizardBlacklistAddEntriesScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_blacklist_add_entries;
   }
}
