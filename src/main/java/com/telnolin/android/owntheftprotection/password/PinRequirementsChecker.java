/*
 * Validates a new PIN and its confirmation with the same checks and order as
 * PasswordRequirementsChecker, but with PIN-specific messages. It adds one more step: a PIN that
 * passes syntax is rejected when it equals the saved device-locker password. Each failure calls
 * its abstract handler with the message and returns false. Otherwise additionalChecksSuccessful
 * decides, accepting by default. Subclasses supply every reaction, including
 * handlePinEqualsPassword.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;

import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

public abstract class PinRequirementsChecker
{
    /**
     * These bounds limit the PIN to 6 to 15 characters inclusive.
     */
    private final static int PASSWORD_MIN_LENGTH = 6;

    private final static int PASSWORD_MAX_LENGTH = 15;

    private final PasswordScreen screen;

    // Only ASCII letters and digits are allowed, with at least one of each.
    private static boolean hasCorrectSyntax(String pin)
    {
        boolean correctSyntax;

        if (pin.length() < PASSWORD_MIN_LENGTH
                || pin.length() > PASSWORD_MAX_LENGTH)
        {
            correctSyntax = false;
        }
        else
        {
            boolean containsLetter = false, containsDigit = false;

            for (int i = 0; i < pin.length(); i++)
            {
                char currentLetter = pin.charAt(i);

                boolean letter = (currentLetter >= 'a' && currentLetter <= 'z')
                        || (currentLetter >= 'A' && currentLetter <= 'Z');

                boolean digit = currentLetter >= '0' && currentLetter <= '9';

                // "12 3456" fails here at the space; a digits-only PIN such as "123456" passes the
                // scan but fails below for lacking a letter.
                if (digit == false && letter == false)
                {
                    return false;
                }
                else
                {
                    if (letter)
                    {
                        containsLetter = true;
                    }

                    if (digit)
                    {
                        containsDigit = true;
                    }
                }
            }

            correctSyntax = containsDigit && containsLetter;
        }

        return correctSyntax;
    }

    PinRequirementsChecker(PasswordScreen screen)
    {
        this.screen = screen;
    }

    final PasswordScreen getScreen()
    {
        return screen;
    }

    final boolean checkPasswordRequirements(Context context, String password,
            String password2)
    {
        // Neither argument may be null. Checks stop at the first failure, e.g. ("", "1a2b3c")
        // reports enter-two-PINs, not a syntax error.
        if (password.length() == 0 && password2.length() == 0)
        {
            handleEmptyPassword(context, context.getString(R.string.error_empty_pin));
            return false;
        }
        else if (password.length() == 0 || password2.length() == 0)
        {
            handleNotTwoPassword(context,
                    context.getString(R.string.error_enter_two_pins));
            return false;
        }
        else if (password.equals(password2) == false)
        {
            handlePasswordsNotIdentical(context,
                    context.getString(R.string.error_pins_not_identical));
            return false;
        }
        else if (hasCorrectSyntax(password) == false)
        {
            handleIncorrectSyntax(context,
                    context.getString(R.string.error_pins_syntax_incorrect));
            return false;
        }
        else if (TorrilixDeviceLockerPassword.equalsSavedPassword(context, password))
        {
            handlePinEqualsPassword(
                    context,
                    MiscellaneousCompanySpecificTheftProtectionStrings.get()
                            .getPinPasswordMustBeDifferent());
            return false;
        }
        else
        {
            return additionalChecksSuccessful(context);
        }
    }

    /**
     * Hook for subclasses to add checks after all built-in ones pass; the default accepts.
     */
    protected boolean additionalChecksSuccessful(Context context)
    {
        return true;
    }

    abstract protected void handleEmptyPassword(Context context, String text);

    abstract protected void handlePasswordsNotIdentical(Context context,
            String text);

    abstract protected void handleIncorrectSyntax(Context context, String text);

    abstract protected void handleNotTwoPassword(Context context, String text);

    /**
     * Called only from the branch where the PIN equals the saved password.
     */
    abstract protected void handlePinEqualsPassword(Context context, String text);
}
