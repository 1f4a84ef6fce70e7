/*
 * Static helpers that find the two PIN EditTexts on a PasswordScreen by view id, read their text,
 * run the checks and clear them. isInputOk takes the screen from the checker and passes the
 * trimmed PIN and confirmation to checkPasswordRequirements. Both checker subclasses use
 * getEditPin and getEditPinConfirmation to reach the fields they shake.
 */
package com.telnolin.android.owntheftprotection.password;

import android.content.Context;
import android.widget.EditText;

import com.telnolin.android.owntheftprotection.R;

public final class PinScreenCommonFunctionality {

    static EditText getEditPin(PasswordScreen screen) {
        return (EditText) screen.findViewById(R.id.editTextPin);
    }

    static EditText getEditPinConfirmation(PasswordScreen screen) {
        return (EditText) screen.findViewById(R.id.editTextPin2);
    }

    /**
     * Leading and trailing whitespace is dropped, so an entry of " 1234 " is returned as "1234".
     */
    public static String getEnteredPin(PasswordScreen screen) {
        return getEditPin(screen).getText().toString().trim();
    }

    private static String getEnteredPinConfirmation(PasswordScreen screen) {
        return getEditPinConfirmation(screen).getText().toString().trim();
    }

    /**
     * The screen comes from the checker, so the checked values always come from the same screen
     * whose fields the checker shakes; the result is whatever checkPasswordRequirements returns.
     */
    public static boolean isInputOk(Context context, PinRequirementsChecker pinRequirementsChecker) {
        PasswordScreen screen = pinRequirementsChecker.getScreen();
        return pinRequirementsChecker
                .checkPasswordRequirements(context, getEnteredPin(screen), getEnteredPinConfirmation(screen));
    }

    static void clearEnteredPins(PasswordScreen screen) {
        getEditPinConfirmation(screen).setText("");
        getEditPin(screen).setText("");
    }

}
