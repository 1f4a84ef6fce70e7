package com.telnolin.android.endconsumergui.mainscreen;

import unnamed.ResourceIds;

/**
 * an empty screen containing only the background and header
 */
public class EmptyScreen
    extends TorrilixFragment
{
    /**
     * No init or cleanup hooks, only this layout.
     */
    @Override protected final int getLayoutId()
    {
        return ResourceIds.empty_screen;
    }
}
