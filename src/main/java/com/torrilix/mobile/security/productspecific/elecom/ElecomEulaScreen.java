/*
 * Gives the shared EULA screen a product-specific layout; all other behavior comes from
 * EulaScreen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import com.torrilix.mobile.security.R;
import com.telnolin.android.endconsumerappcomponents.eula.EulaScreen;

public final class ElecomEulaScreen extends EulaScreen
{
   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_eula_screen;
   }
}
