/*
 * A progress bar for the setup screens that keeps the UpdateProgressBar behaviour and only
 * substitutes its own layout resource through getLayout.
 */
package com.telnolin.android.guicomponents.setup;

import android.content.Context;
import android.util.AttributeSet;

import com.telnolin.android.guicomponents.R;
import com.telnolin.android.guicomponents.UpdateProgressBar;

public final class SetupUpdateProgressBar extends UpdateProgressBar
{
    public SetupUpdateProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    protected int getLayout()
    {
        return R.layout.setup_update_progress_bar;
    }
}
