/*
 * A setup wizard step where the user picks a password. The Next button calls checkPasswordAndGoOn,
 * which checks the two fields with a PasswordRequirementsCheckerSetup. When the input is valid,
 * the password is saved for the device locker and, if the application has app blocking, also for
 * app unlock, and the app blocker is started. A subclass hook runs next, then the fields are
 * cleared and the wizard moves on. When the activity is recreated, the field texts are restored
 * from the saved-state bundle if it holds them. Back clears the stored device locker password.
 */
package com.telnolin.android.owntheftprotection.password;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

public abstract class WizardPasswordScreen extends SetupActivity implements PasswordScreen {

    /**
     * Bundle keys used to read back the password and confirmation field texts in restoreState.
     */
    private static final String SAVED_STATE_KEY_PASSWORD              = "passwordField";
    private static final String SAVED_STATE_KEY_PASSWORD_CONFIRMATION = "passwordConfirmationField";

    /**
     * Does nothing when the checks fail; the checker's handlers then show the feedback and the
     * user stays on this step.
     */
    public void checkPasswordAndGoOn() {
        if (PasswordScreenCommonFunctionality.isInputOk(this, new PasswordRequirementsCheckerSetup(this))) {
            String password = PasswordScreenCommonFunctionality.getEnteredPassword(this);
            TorrilixDeviceLockerPassword.savePassword(this, password);
            // The same password also unlocks blocked apps. Apps are set to block after the screen
            // turns off, and the blocker is started only in this branch.
            if (TorrilixApplication.hasAppBlocking()) {
                TorrilixAppBlockerPassword.savePasswordForUnlock(password, this);
                TorrilixAppBlocker.blockAppsAfterScreenIsOff(true);
                TorrilixAppBlocker.start();
            }
            // The hook runs after the password is stored and before the fields are cleared, so
            // subclasses receive the entered value.
            doBeforeContinueInSetup(password);

            // The fields are emptied before navigating, so the password does not stay in the
            // views.
            PasswordScreenCommonFunctionality.clearEnteredPasswords(this);

            SetupActivityOrder.getInstance().goToNextActivity(this);
        }
    }

    protected void doBeforeContinueInSetup(String password) {
        // for subclasses
    }

    /**
     * The bundle is null on a fresh start. Each key is restored on its own, so a bundle with only
     * one key fills only that field.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(SAVED_STATE_KEY_PASSWORD)) {
                PasswordScreenCommonFunctionality.getEditPassword(this)
                                                 .setText(savedInstanceState.getString(SAVED_STATE_KEY_PASSWORD));
            }
            if (savedInstanceState.containsKey(SAVED_STATE_KEY_PASSWORD_CONFIRMATION)) {
                PasswordScreenCommonFunctionality.getEditPasswordConfirmation(this)
                                                 .setText(savedInstanceState
                                                         .getString(SAVED_STATE_KEY_PASSWORD_CONFIRMATION));
            }
        }
    }

    @Override
    protected final void onCreateSetupActivity(final Bundle savedInstanceState) {
        Button nextButton = (Button) findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                checkPasswordAndGoOn();
            }

        });
        // Restoring runs after the listener is wired, on every creation including the first, when
        // the bundle is null.
        restoreState(savedInstanceState);
    }

    public void onBackClicked(View view) {
        // Discards the device locker password saved by this step before returning to the previous
        // one.
        TorrilixDeviceLockerPassword.clearPassword(WizardPasswordScreen.this);
        onBackPressed();
    }

}
