/*
 * Gives feedback when the PIN checks fail during the setup wizard, where the screen is itself a
 * WizardPinScreen activity. The base checker picks the failed check and calls one of the handle
 * methods. Each handle method shakes the affected PIN fields and then shows the error through the
 * wizard screen's own showErrorDialog. A PIN and confirmation that differ shake only the
 * confirmation field; every other failure shakes both.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telnolin.android.owntheftprotection.R;

final class PinRequirementsCheckerSetup extends PinRequirementsChecker {

    /**
     * The wizard activity is used directly as the Context for loading the animation and as the
     * host of the error dialog.
     */
    private final WizardPinScreen createPasswordScreen;

    PinRequirementsCheckerSetup(WizardPinScreen createPasswordScreen) {
        super(createPasswordScreen);
        this.createPasswordScreen = createPasswordScreen;
    }

    private Animation loadAnimation() {
        return AnimationUtils.loadAnimation(createPasswordScreen, R.anim.shake);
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

        createPasswordScreen.showErrorDialog(errorMsg);
    }

    @Override
    protected void handleNotTwoPassword(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        createPasswordScreen.showErrorDialog(errorMsg);
    }

    @Override
    protected void handlePasswordsNotIdentical(Context context, String errorMsg) {
        // Only the confirmation field shakes, so the first entry stays marked as the reference.
        shakePasswordConfirmation();

        createPasswordScreen.showErrorDialog(errorMsg);
    }

    @Override
    protected void handleIncorrectSyntax(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        createPasswordScreen.showErrorDialog(errorMsg);
    }

    @Override
    protected void handlePinEqualsPassword(Context context, String errorMsg) {
        shakePassword();
        shakePasswordConfirmation();

        createPasswordScreen.showErrorDialog(errorMsg);
    }

}
