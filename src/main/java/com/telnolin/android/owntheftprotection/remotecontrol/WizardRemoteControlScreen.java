/*
 * A setup wizard step that asks through a radio group with next/previous buttons whether remote
 * control is wanted. Answering no clears five remote-feature flags and advances at once. Answering
 * yes opens the device admin information dialog with a request code, and navigation then waits for
 * doOnActivityResult. On RESULT_OK with full theft protection, the four remote command flags are
 * set; on RESULT_OK when typeOfTheftProtection() returns 1, only SIM change detection is set.
 * Either way the wizard then advances. Any other result leaves the user on this step with no flag
 * set.
 */
package com.telnolin.android.owntheftprotection.remotecontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.preferences.TorrilixBooleanRadioGroupPreferenceWithNextPrevious;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.owntheftprotection.DeviceAdminInformationDialog;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;

public abstract class WizardRemoteControlScreen extends SetupActivity
    implements
        TorrilixBooleanRadioGroupPreferenceWithNextPrevious.OnNextPreviousListener {

    /**
     * Request code passed to the device admin dialog and matched in doOnActivityResult; both
     * places must use this same value.
     */
    private static final int DEVICE_ADMIN_ACTIVATION_REQUEST_ID = 1216;

    private void next() {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private TorrilixBooleanRadioGroupPreferenceWithNextPrevious getRadioGroup() {
        return (TorrilixBooleanRadioGroupPreferenceWithNextPrevious) findViewById(R.id.radioGroup);
    }

    @Override
    protected final void onCreateSetupActivity(final Bundle savedInstanceState) {
        // This activity is the listener, so the radio group's buttons call onNextClicked and
        // onPreviousClicked.
        getRadioGroup().setOnNextPreviousListener(this);
    }

    @Override
    public final void onNextClicked(boolean remoteControlChoosed) {
        if (!remoteControlChoosed) {
            // SIM change detection is cleared along with the four remote command flags.
            TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(false);
            TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(false);
            TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(false);
            TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(false);
            TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(false);
            next();
        } else {
            String textForAlertDialog;
            // The dialog text is two joined strings, chosen by whether the application has full
            // theft protection.
            if (TorrilixApplication.hasFullTheftProtection()) {
                textForAlertDialog = getString(R.string.device_admin_permission)
                    + getString(R.string.device_admin_information);
            } else {
                textForAlertDialog = getString(R.string.device_admin_permission_only_sim_change_detection)
                    + getString(R.string.device_admin_information_only_sim_change_detection);
            }
            // No navigation here; the wizard only advances once the activity result arrives.
            DeviceAdminInformationDialog.enableDeviceAdminInfoWithConfirmation(getActivity(),
                DEVICE_ADMIN_ACTIVATION_REQUEST_ID, textForAlertDialog);
        }
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Tested first, so with full theft protection the SIM change detection flag is not set by
        // this method.
        if (requestCode == DEVICE_ADMIN_ACTIVATION_REQUEST_ID
            && resultCode == Activity.RESULT_OK && TorrilixApplication.hasFullTheftProtection()) {
            TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(true);
            TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(true);
            TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(true);
            TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(true);
            next();
        } else if (requestCode == DEVICE_ADMIN_ACTIVATION_REQUEST_ID
            && resultCode == Activity.RESULT_OK && TorrilixApplication.typeOfTheftProtection() == 1) {
            TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(true);
            next();
        }
    }

    @Override
    public final void onPreviousClicked() {
        onBackPressed();
    }
}
