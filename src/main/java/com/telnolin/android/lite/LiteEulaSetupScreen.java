/*
 * Setup-flow EULA screen that only swaps in its own layout resource for the base EULA screen.
 */
package com.telnolin.android.lite;

import com.telnolin.android.endconsumerappcomponents.eula.EulaScreen;

/**
 * Setup screen showing the EULA.
 */
public final class LiteEulaSetupScreen extends EulaScreen
{

	@Override
	protected final int getLayout()
	{
		return R.layout.torrilix_eula_setup_screen;
	}

}
