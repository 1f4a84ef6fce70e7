/*
 * Instruction step of the wizard whose Next and Skip buttons do the same thing: both ask the setup
 * launcher to advance past this screen.
 */
package com.telnolin.android.endconsumergui.setup;

import android.view.View;

import unnamed.SetupLauncher;

public abstract class WizardInstructionScreen extends SetupActivity {

    public final void onNextClicked(View v) {
        SetupLauncher.getInstance().proceedToNext(this);
    }

    public final void onSkipClicked(View v) {
        SetupLauncher.getInstance().proceedToNext(this);
    }

}
