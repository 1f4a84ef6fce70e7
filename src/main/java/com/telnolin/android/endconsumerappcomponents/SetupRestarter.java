/*
 * Restarts the first-run setup after the user confirms a warning. restartSetup asks for the
 * device-lock password only when one is saved, and otherwise goes straight to the warning.
 * Confirming the warning runs doRestartSetup, which writes default values back into the update,
 * malware-detection, theft-protection, newsletter, whitelist, USSD and privacy storage, clears
 * both passwords and opens the first setup activity. The same BasicMainScreen instance is carried
 * from restartSetup through the password dialog and the warning dialog down to the reset.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.content.DialogInterface;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.endconsumerappcomponents.common.PhoneFunctionalityChecker;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.owntheftprotection.password.PasswordDialog;
import com.telnolin.android.owntheftprotection.whitelist.WhitelistManager;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.ussd.UssdStorage;

public final class SetupRestarter {
    /**
     * Password gate used only when a device-lock password exists; it keeps the main screen so the
     * warning can be shown for it after a correct entry.
     */
    private static final class RestartSetupPasswordDialog extends PasswordDialog {
        private final BasicMainScreen activity;

        private RestartSetupPasswordDialog(BasicMainScreen activity) {
            super(activity);
            this.activity = activity;
        }

        @Override
        protected void onCorrectPasswordEntered() {
            showWarningDialog(activity);
        }
    }

    /**
     * Picks the warning text from what the device can do: dial and messaging gives the full text,
     * messaging without dial gives the no-dialer text, and neither gives the no-telephony text.
     * The header is resolved through the application's current activity, while the body comes from
     * the passed activity.
     */
    private static final void showWarningDialog(final BasicMainScreen activity) {
        int warningBody;
        if (PhoneFunctionalityChecker.hasDialAndMessaging(activity)) {
            warningBody = R.string.restart_setup_warning_body;
        } else if (PhoneFunctionalityChecker.hasMessageApp(activity)) {
            warningBody = R.string.restart_setup_warning_body_without_dialer;
        } else {
            warningBody = R.string.restart_setup_warning_body_without_telephony;
        }

        // Only the positive button, labelled with the platform OK string, has a listener that runs
        // the reset; the reset completes before the dialog is dismissed.
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(TorrilixApplication.getCurrentActivity(), TorrilixApplication.getCurrentActivity().getString(R.string.restart_setup_warning_header), activity.getString(warningBody), false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                doRestartSetup(activity);
                dialog.dismiss();
            }
        }, activity.getString(android.R.string.ok));
    }

    /**
     * Every value written here is a fixed default, so running the reset twice gives the same
     * state. The SIM-change phone number and the newsletter hash are emptied, and the newsletter
     * flag is set to true.
     */
    private static void doRestartSetup(final BasicMainScreen activity) {
        // first load the menu, then reset the settings
        activity.load();
        EndConsumerGuiStorage.SETUP_COMPLETED.set(false);
        UpdatesStorage.USER_WANTS_AUTOMATIC_UPDATES.set(true);
        // 12 hours
        UpdatesStorage.AUTOMATIC_UPDATES_INTERVAL_REQUESTED_BY_USER.set(43200000L);
        UpdatesStorage.USER_WANTS_UPDATE_ONLY_WIFI.set(false);
        MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS.set(false);
        // 24 hours
        MalwareDetectionStorage.AUTOMATIC_SCANS_INTERVAL_REQUESTED_BY_USER.set(86400000L);
        MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS_TO_BE_FULL_SCANS.set(false);
        MalwareDetectionStorage.USER_WANTS_APP_MONITORING.set(true);
        MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.set(true);
        MalwareDetectionStorage.USER_WANTS_SIGQA.set(true);
        MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(false);

        TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_TRACK.set(false);
        TheftProtectionStorage.USER_WANTS_REMOTE_WIPE.set(false);
        TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION.set(false);
        TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE.set(false);
        TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.set("");

        TorrilixDeviceLockerPassword.clearPassword(activity);
        TorrilixRemoteControlPassword.clearPassword(activity);
        // App blocking is reset only when the application offers that feature, so builds without
        // it never touch the app blocker.
        if (TorrilixApplication.hasAppBlocking()) {
            TorrilixAppBlocker.resetAppBlocking();
        }
        EndConsumerAppStorage.NEWSLETTER_HASH_VALUE.set("");
        EndConsumerAppStorage.NEW_NEWSLETTER_EXIST.set(true);

        WhitelistManager.getInstance().clearWhitelist();
        UssdBlockEnabler.deactivate();
        UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);

        PrivacyControlManager.clearPrivacyRatings();

        // Navigation comes last so the setup flow starts only after every setting above is back at
        // its default.
        SetupActivityOrder.getInstance().goToFirstActivity(activity);
    }

    /**
     * Entry point: with no saved device-lock password the warning is shown at once; otherwise the
     * password dialog must be passed first.
     */
    public static void restartSetup(BasicMainScreen onScreen) {
        if (!TorrilixDeviceLockerPassword.isPasswordSaved(onScreen)) {
            showWarningDialog(onScreen);
        } else {
            new RestartSetupPasswordDialog(onScreen).show();
        }
    }
}
