/*
 * Gives the shared initial-update screen a product-specific layout; all other behavior comes from
 * InitialUpdateScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.telnolin.android.endconsumerappcomponents.update.InitialUpdateScreen;

public final class ElecomInitialUpdateScreen extends InitialUpdateScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_wizard_initial_update;
   }
}
