/*
 * Validates a newly entered password and its confirmation, leaving the reaction to each failure to
 * subclasses. checkPasswordRequirements tests the cases in a fixed order and stops at the first
 * failure. It then calls the matching abstract handler with a localized message and returns false.
 * Only when all checks pass does it defer to additionalChecksSuccessful, which accepts by default.
 * The constructor's screen is kept so callers can read the input fields from it.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;

import com.telnolin.android.owntheftprotection.R;

public abstract class PasswordRequirementsChecker
{
    private final static int PASSWORD_MIN_LENGTH = 6;

    private final static int PASSWORD_MAX_LENGTH = 15;

    private final PasswordScreen screen;

    // Only ASCII letters and digits are allowed, with at least one of each.
    private static boolean hasCorrectSyntax(String password)
    {
        boolean correctSyntax;

        // Length comes first: 6 to 15 characters inclusive, e.g. "abc12" (5) fails here and
        // "abc123" goes on to the character scan.
        if (password.length() < PASSWORD_MIN_LENGTH
                || password.length() > PASSWORD_MAX_LENGTH)
        {
            correctSyntax = false;
        }
        else
        {
            boolean containsLetter = false, containsDigit = false;

            for (int i = 0; i < password.length(); i++)
            {
                char currentLetter = password.charAt(i);

                boolean letter = (currentLetter >= 'a' && currentLetter <= 'z')
                        || (currentLetter >= 'A' && currentLetter <= 'Z');

                boolean digit = currentLetter >= '0' && currentLetter <= '9';

                if (digit == false && letter == false)
                {
                    // Any other character ends the check at once, e.g. "abc-123" fails at the '-'.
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

            // Passing the scan is not enough: both kinds are needed, e.g. "abcdef" fails for
            // lacking a digit.
            correctSyntax = containsDigit && containsLetter;
        }

        return correctSyntax;
    }

    PasswordRequirementsChecker(PasswordScreen screen)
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
        // Neither argument may be null, since length() is called on both. Both empty gives the
        // empty-password message, exactly one empty the enter-two message, e.g. ("abc123", "").
        // Mismatch is tested before syntax, so two different invalid strings report non-identical.
        if (password.length() == 0 && password2.length() == 0)
        {
            handleEmptyPassword(context,
                    context.getString(R.string.error_empty_password));
            return false;
        }
        else if (password.length() == 0 || password2.length() == 0)
        {
            handleNotTwoPassword(context,
                    context.getString(R.string.error_enter_two_passwords));
            return false;
        }
        else if (password.equals(password2) == false)
        {
            handlePasswordsNotIdentical(context,
                    context.getString(R.string.error_passwords_not_identical));
            return false;
        }
        else if (hasCorrectSyntax(password) == false)
        {
            handleIncorrectSyntax(context,
                    context.getString(R.string.error_passwords_syntax_incorrect));
            return false;
        }
        else
        {
            return additionalChecksSuccessful(context);
        }
    }

    protected boolean additionalChecksSuccessful(Context context)
    {
        return true;
    }

    abstract protected void handleEmptyPassword(Context context, String text);

    abstract protected void handlePasswordsNotIdentical(Context context,
            String text);

    abstract protected void handleIncorrectSyntax(Context context, String text);

    abstract protected void handleNotTwoPassword(Context context, String text);
}
