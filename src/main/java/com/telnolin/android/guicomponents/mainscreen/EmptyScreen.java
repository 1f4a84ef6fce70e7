package com.telnolin.android.guicomponents.mainscreen;

import com.telnolin.android.guicomponents.R;

/**
 * An "empty" fragment that can be loaded onto the back stack.
 */
public class EmptyScreen extends TorrilixFragment {

	/**
	 * Adds nothing to TorrilixFragment beyond its empty layout.
	 */
	@Override
	protected int getLayout() {
		return R.layout.empty_screen;
	}
}
