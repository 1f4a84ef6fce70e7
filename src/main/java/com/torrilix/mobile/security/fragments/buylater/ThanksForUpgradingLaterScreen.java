/*
 * Final thank-you screen after an upgrade. Both the layout and the helper call depend on whether
 * exactly one valid license is counted. The back button is blocked here, and Continue leads to the
 * main screen.
 */
package com.torrilix.mobile.security.fragments.buylater;

import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.AppSettings;
import unnamed.ContinueClickListener;
import unnamed.ThanksScreenHelper;

public final class ThanksForUpgradingLaterScreen extends TorrilixFragment {

    @Override
    protected final boolean doAllowBackButton() {
        return false;
    }

    private boolean userIsUsingFirstValidTorrilixLicense() {
        // Only a count of exactly 1 counts as the first license; for example, a count of 2 or 0
        // selects the nth variants.
        return AppSettings.getInstance().getValidLicenseCount() == 1;
    }

    @Override
    protected final void init() {
        // The same test as getLayout, so the helper message matches the layout while the license
        // count stays unchanged between the two calls.
        if (userIsUsingFirstValidTorrilixLicense()) {
            ThanksScreenHelper.showFirstLicenseThanks(getActivity());
        } else {
            ThanksScreenHelper.showNthLicenseThanks(getActivity());
        }

        Button button = (Button)findViewById(R.id.buttonContinue);
        // The Continue button is required in both thank-you layouts.
        if (!assertionsDisabled && button == null) {
            throw new AssertionError();
        }
        button.setOnClickListener(new ContinueClickListener(this));
    }

    private static boolean assertionsDisabled = !ThanksForUpgradingLaterScreen.class.desiredAssertionStatus();

    private void onContinueClicked() {
        loadMainScreen();
    }

    @Override
    protected final int getLayout() {
        return userIsUsingFirstValidTorrilixLicense() ? R.layout.thanks_for_1st_upgrading_screen : R.layout.thanks_for_nth_upgrading_screen;
    }
}
