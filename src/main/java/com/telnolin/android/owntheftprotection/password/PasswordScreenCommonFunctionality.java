/*
 * Static helpers that read and clear the password and confirmation fields of a PasswordScreen and
 * run a checker against them.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.widget.EditText;

import com.telnolin.android.owntheftprotection.R;

public final class PasswordScreenCommonFunctionality
{
    static EditText getEditPassword(PasswordScreen screen)
    {
        return (EditText) screen.findViewById(R.id.editTextPassword);
    }

    static EditText getEditPasswordConfirmation(PasswordScreen screen)
    {
        return (EditText) screen.findViewById(R.id.editTextPassword2);
    }

    public static String getEnteredPassword(PasswordScreen screen)
    {
        EditText editText = getEditPassword(screen);
        // Trimming makes input of only spaces count as empty, so "  " and "" both reach the
        // empty-password branch.
        return editText.getText().toString().trim();
    }

    private static String getEnteredPasswordConfirmation(PasswordScreen screen)
    {
        EditText editText = getEditPasswordConfirmation(screen);
        return editText.getText().toString().trim();
    }

    public static boolean isInputOk(Context context,
            PasswordRequirementsChecker checker)
    {
        // The fields are read from the checker's own screen; the context is passed on for message
        // lookup and the failure handlers.
        PasswordScreen screen = checker.getScreen();

        return checker.checkPasswordRequirements(context,
                getEnteredPassword(screen),
                getEnteredPasswordConfirmation(screen));
    }

    static void clearEnteredPasswords(PasswordScreen screen)
    {
        getEditPasswordConfirmation(screen).setText("");
        getEditPassword(screen).setText("");
    }
}
