package com.telnolin.android.endconsumergui.mainscreen;

/**
 * fragment representing the main screen (showing the items)
 */
public final class MainScreenFragment extends TorrilixFragment
{
    @Override protected final int getLayoutId()
    {
        // The host activity must be a BasicMainScreen, whose presenter supplies the layout.
        return ((BasicMainScreen) getActivity()).getContentLayoutId();
    }
}
