/*
 * Fragment that takes its layout resource from the hosting main-screen activity.
 */
package com.telnolin.android.guicomponents.mainscreen;

public final class MainScreenFragment extends TorrilixFragment {

	@Override
	protected int getLayout() {
		return ((BasicMainScreen) getActivity()).getLayout();
	}
	
	

}
