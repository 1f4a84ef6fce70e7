/*
 * The PIN variant of the password step. It checks the two PIN fields with a
 * PinRequirementsCheckerSetup, then rejects a PIN equal to the saved device locker password by
 * showing the subclass's message and clearing both fields. An accepted PIN is saved as the remote
 * control password; the hook runs, the fields are cleared and the wizard advances.
 */
package com.telnolin.android.owntheftprotection.password;

import android.view.View;

import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

public abstract class WizardPinScreen extends WizardPasswordScreen implements PasswordScreen {

    protected abstract String getPasswordEqualsPinErrorMsg();

    @Override
    public final void checkPasswordAndGoOn() {
        if (PinScreenCommonFunctionality.isInputOk(this, new PinRequirementsCheckerSetup(this))) {
            String pin = PinScreenCommonFunctionality.getEnteredPin(this);

            // Even a PIN that passed all checks is refused when it matches the device locker
            // password, and the user must enter both fields again.
            if (!(TorrilixDeviceLockerPassword.equalsSavedPassword(this, pin))) {
                TorrilixRemoteControlPassword.savePassword(this, pin);
                doBeforeContinueInSetup(pin);

                PinScreenCommonFunctionality.clearEnteredPins(this);

                SetupActivityOrder.getInstance().goToNextActivity(this);
            } else {
                showErrorDialog(getPasswordEqualsPinErrorMsg());
                PinScreenCommonFunctionality.clearEnteredPins(this);
            }
        }
    }

    @Override
    public final void onBackClicked(View view) {
        // Replaces the parent's back action, so this step clears only the remote control password
        // and leaves the device locker password in place.
        TorrilixRemoteControlPassword.clearPassword(this);
        onBackPressed();
    }
}
