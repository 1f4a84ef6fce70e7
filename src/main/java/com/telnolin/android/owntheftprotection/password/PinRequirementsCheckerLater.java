/*
 * Gives feedback when the PIN checks fail on a password screen that lives inside an activity,
 * which it reaches through the screen's getActivity(). The base PinRequirementsChecker decides
 * which check failed and calls the matching handle method. Each override plays the shake animation
 * on the PIN fields and then shows the message in the hosting TorrilixActivity's error dialog. A
 * mismatch between PIN and confirmation shakes only the confirmation field; the other four
 * failures shake both fields.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.owntheftprotection.R;

public final class PinRequirementsCheckerLater extends PinRequirementsChecker {

    /**
     * The same screen handed to the superclass, kept here as a PasswordScreen so its activity can
     * be reached for animations and dialogs.
     */
    private final PasswordScreen fragment;

    public PinRequirementsCheckerLater(PasswordScreen screen) {
        super(screen);
        this.fragment = screen;
    }

    /**
     * The cast assumes the screen's activity is a TorrilixActivity; any other activity type throws
     * ClassCastException.
     */
    private TorrilixActivity getTorrilixActivity() {
        return (TorrilixActivity) fragment.getActivity();
    }

    /**
     * AnimationUtils builds a new Animation on each call, so the two fields never share one
     * instance.
     */
    private Animation loadAnimation() {
        return AnimationUtils.loadAnimation(getTorrilixActivity(), R.anim.shake);
    }

    private void shakePassword() {
        PinScreenCommonFunctionality.getEditPin(getScreen()).startAnimation(loadAnimation());
    }

    private void shakePasswordConfirmation() {
        PinScreenCommonFunctionality.getEditPinConfirmation(getScreen()).startAnimation(loadAnimation());
    }

    @Override
    protected void handleEmptyPassword(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(errorMsg);
    }

    @Override
    protected void handleNotTwoPassword(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(errorMsg);
    }

    @Override
    protected void handlePasswordsNotIdentical(Context context, String errorMsg) {
        // Only the confirmation is shaken, since the first PIN field is kept as the reference
        // value.
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(errorMsg);
    }

    @Override
    protected void handleIncorrectSyntax(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(errorMsg);
    }

    @Override
    protected void handlePinEqualsPassword(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(errorMsg);
    }
}
