/*
 * Same failure reactions as PasswordRequirementsCheckerLater, but for the setup wizard. The
 * WizardPasswordScreen serves both as the Context for loading the shake animation and as the place
 * that shows the error dialog. Empty, single-entry and syntax failures shake both fields, a
 * mismatch only the confirmation.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telnolin.android.owntheftprotection.R;

final class PasswordRequirementsCheckerSetup extends PasswordRequirementsChecker
{
    private final WizardPasswordScreen createPasswordScreen;

    PasswordRequirementsCheckerSetup(WizardPasswordScreen createPasswordScreen)
    {
        super(createPasswordScreen);

        this.createPasswordScreen = createPasswordScreen;
    }

    private Animation loadAnimation()
    {
        // Passing the wizard screen here requires it to be a Context, since
        // AnimationUtils.loadAnimation takes one.
        return AnimationUtils.loadAnimation(createPasswordScreen, R.anim.shake);
    }

    private void shakePassword()
    {
        Animation a = loadAnimation();
        PasswordScreenCommonFunctionality.getEditPassword(getScreen())
                .startAnimation(a);
    }

    private void shakePasswordConfirmation()
    {
        Animation a = loadAnimation();
        PasswordScreenCommonFunctionality.getEditPasswordConfirmation(
                getScreen()).startAnimation(a);
    }

    @Override
    protected void handleEmptyPassword(Context context, String text)
    {
        shakePassword();
        shakePasswordConfirmation();

        // The error goes to the wizard screen's own dialog rather than through a host activity.
        this.createPasswordScreen.showErrorDialog(text);
    }

    @Override
    protected void handleNotTwoPassword(Context context, String text)
    {
        shakePassword();
        shakePasswordConfirmation();

        this.createPasswordScreen.showErrorDialog(text);
    }

    @Override
    protected void handlePasswordsNotIdentical(Context context, String text)
    {
        shakePasswordConfirmation();

        this.createPasswordScreen.showErrorDialog(text);
    }

    @Override
    protected void handleIncorrectSyntax(Context context, String text)
    {
        shakePassword();
        shakePasswordConfirmation();

        this.createPasswordScreen.showErrorDialog(text);
    }
}
