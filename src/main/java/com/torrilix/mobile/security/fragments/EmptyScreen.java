/*
 * Has no behaviour of its own beyond supplying the empty_screen layout.
 */
package com.torrilix.mobile.security.fragments;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

public class EmptyScreen extends TorrilixFragment {

	@Override
	protected int getLayout() {
		return R.layout.empty_screen;
	}

}
