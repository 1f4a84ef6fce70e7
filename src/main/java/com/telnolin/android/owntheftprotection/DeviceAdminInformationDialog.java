package com.telnolin.android.owntheftprotection;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;

/**
 * Explains why the app needs device administration and, once the user agrees, opens the system
 * screen that activates it.
 */
public final class DeviceAdminInformationDialog {

    private DeviceAdminInformationDialog() {
        //Constructor that can not be called to disallow the instantiation of this class
    }

    /**
     * The result reaches no one; the admin receiver reports the new state.
     */
    public static void enableDeviceAdminInfoWithConfirmation(final FragmentActivity activity) {
        final String text = TorrilixApplication.hasFullTheftProtection()
                ? activity.getString(R.string.device_admin_permission) + activity.getString(R.string.device_admin_information)
                : activity.getString(R.string.device_admin_permission_only_sim_change_detection) + activity.getString(R.string.device_admin_information_only_sim_change_detection);
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(activity, null, text, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TorrilixDeviceAdminstratorControl.setAppAsDeviceAdministrator(activity);
            }
        }, activity.getString(android.R.string.ok));
    }

    /**
     * The result arrives in the activity's onActivityResult under requestCode.
     */
    public static void enableDeviceAdminInfoWithConfirmation(final Activity activity, final int requestCode, final String text) {
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(activity, null, text, false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TorrilixDeviceAdminstratorControl.setAppAsDeviceAdministrator(activity, requestCode, text);
            }
        }, activity.getString(android.R.string.ok));
    }
}
