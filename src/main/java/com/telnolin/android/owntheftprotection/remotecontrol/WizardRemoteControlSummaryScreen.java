/*
 * A setup wizard summary step with no state: Next advances in the setup order and Back behaves
 * like the system back action.
 */
package com.telnolin.android.owntheftprotection.remotecontrol;

import android.view.View;

import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

public abstract class WizardRemoteControlSummaryScreen extends SetupActivity {

    public final void onNextClicked(View view) {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    public final void onBackClicked(View view) {
        onBackPressed();
    }
}
