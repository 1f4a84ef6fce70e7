/*
 * Reacts to password validation failures on a screen hosted by a TorrilixActivity. It shakes the
 * affected input fields and shows the error text in the activity's error dialog. Empty,
 * single-entry and syntax failures shake both fields; a mismatch shakes only the confirmation
 * field. The fragment field holds the same object as the base class's screen and is used to reach
 * the host activity.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.owntheftprotection.R;

public final class PasswordRequirementsCheckerLater extends
        PasswordRequirementsChecker
{
    private final PasswordScreen fragment;

    public PasswordRequirementsCheckerLater(PasswordScreen fragment)
    {
        super(fragment);

        this.fragment = fragment;
    }

    private TorrilixActivity getTorrilixActivity()
    {
        // The host activity must be an TorrilixActivity, or this cast throws ClassCastException.
        return (TorrilixActivity) fragment.getActivity();
    }

    private Animation loadAnimation()
    {
        // Each call loads a new Animation, so each field gets its own instance.
        return AnimationUtils.loadAnimation(getTorrilixActivity(), R.anim.shake);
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

        getTorrilixActivity().showErrorDialog(text);
    }

    @Override
    protected void handleNotTwoPassword(Context context, String text)
    {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(text);
    }

    @Override
    protected void handlePasswordsNotIdentical(Context context, String text)
    {
        // A mismatch marks only the confirmation field; the first entry is left still.
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(text);
    }

    @Override
    protected void handleIncorrectSyntax(Context context, String text)
    {
        shakePassword();
        shakePasswordConfirmation();

        getTorrilixActivity().showErrorDialog(text);
    }
}
