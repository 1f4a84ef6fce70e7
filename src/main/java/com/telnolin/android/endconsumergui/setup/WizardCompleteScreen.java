/*
 * Final wizard screen with a yes/no choice. Yes adds a static DefaultSetupCompletionListener to
 * the setup launcher, no removes it, and both then advance the wizard.
 */
package com.telnolin.android.endconsumergui.setup;

import android.view.View;

import unnamed.DefaultSetupCompletionListener;
import unnamed.SetupCompletionListener;
import unnamed.SetupLauncher;

public abstract class WizardCompleteScreen extends SetupActivity {

    /**
     * One listener instance is shared by every instance of this screen, so a later removeListener
     * removes the same object an earlier addListener added.
     */
    private static final SetupCompletionListener listener = new DefaultSetupCompletionListener();

    @Override
    public final void onBackPressed() {
        // Back navigation is disabled on this screen
    }
    
    public final void onNoClicked(View v) {
        SetupLauncher.getInstance().removeListener(listener);
        SetupLauncher.getInstance().proceedToNext(this);
    }

    public final void onYesClicked(View v) {
        // Added before proceedToNext, so the listener is registered by the time the launcher moves
        // on.
        SetupLauncher.getInstance().addListener(listener);
        SetupLauncher.getInstance().proceedToNext(this);
    }

}
