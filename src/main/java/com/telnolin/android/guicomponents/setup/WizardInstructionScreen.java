/*
 * A setup screen offering Next or Skip. Both advance the order the same way and differ only in the
 * static flag, which holds the latest choice and is false until Skip is clicked.
 */
package com.telnolin.android.guicomponents.setup;

import android.view.View;

public abstract class WizardInstructionScreen extends SetupActivity
{
    private static boolean userSkippedWizard = false;

    public static boolean hasUserSkippedWizard()
    {
        return userSkippedWizard;
    }

    public final void onNextClicked(View v)
    {
        userSkippedWizard = false;
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    public final void onSkipClicked(View v)
    {
        userSkippedWizard = true;
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }
}
