/*
 * Moves the vertical scrollbars of every ViewGroup under a view's root to the left side, but only
 * when the application's configured language is "fa". The public method starts at the given view's
 * root and recurses through all nested ViewGroups. Any exception, including a root that is not a
 * ViewGroup, is logged rather than thrown.
 */
package com.telnolin.android.guicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.Log;

public final class ScrollBarLeftAligner
{
	private ScrollBarLeftAligner(){}
    private static void setLeftAlignedScrollBars(ViewGroup viewGroup)
    {
		viewGroup.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
        final int numChildren = viewGroup.getChildCount();
        for(int i = 0; i < numChildren; ++i)
        {
            final View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup)
                setLeftAlignedScrollBars((ViewGroup)child);
        }
    }
    
    public static void leftAlignScrollBarsIfNecessaryAndPossible(final View touchedView)
    {
		try
		{
			if(TorrilixApplication.getContext().getResources().getConfiguration().locale.getLanguage().equals("fa"))
				setLeftAlignedScrollBars((ViewGroup)touchedView.getRootView());
		}
		catch(Exception ex)
		{
            Log.e("Cannot set left-align scrollbars", ex);
		}
    }
}
