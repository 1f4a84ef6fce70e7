/*
 * Trial activation screen that hands the work to a presenter. The presenter is created on the
 * first init and kept afterwards. It runs the activation when the Activate button is pressed and
 * is stopped in cleanup. When it reports a trial license, the fragment moves on to the thanks
 * screen.
 */
package com.torrilix.mobile.security.fragments.buylater;

import android.widget.Button;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.ActivateClickListener;
import unnamed.ActivityHost;
import unnamed.TrialPresenter;
import unnamed.TrialView;

public final class LiteTrialLaterScreen extends TorrilixFragment implements TrialView {

    public TrialPresenter presenter = null;

    @Override
    protected final void init() {
        // An existing presenter is reused, so a repeated init keeps the same presenter instead of
        // building a new one.
        if (presenter == null) {
            presenter = new TrialPresenter(this, new ActivityHost((TorrilixActivity) getActivity()));
        }

        Button button = (Button)findViewById(R.id.activateButton);
        button.setOnClickListener(new ActivateClickListener(this));
    }

    @Override
    protected final int getLayout() {
        return R.layout.torrilix_trial_screen;
    }

    private void onActivateClicked() {
        presenter.activate();
    }

    @Override
    protected final void cleanup() {
        // Requires that init ran first, because the presenter is only created there.
        presenter.stop();
    }

    @Override
    public final void onTrialLicenseSuccessfullyObtained() {
        replaceFragment(ThanksForUpgradingLaterScreen.class);
    }
}
