/*
 * Runs the uninstall flow for the app. start shows a confirmation dialog. On OK,
 * initUninstallation either removes device-administrator rights and opens the system uninstall
 * screen, or, if a device-locker password is saved, first asks for it through
 * UninstallPasswordDialog. That dialog calls back into the same Uninstaller to send the uninstall
 * intent once the correct password is entered.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.owntheftprotection.password.PasswordDialog;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

public final class Uninstaller {
    
    /**
     * Shows the dialogs and starts the ACTION_DELETE intent; its package name decides which app is
     * removed.
     */
    private final Activity activity;
    
    public Uninstaller(Activity activity) {
        this.activity = activity;
    }
    
    public void start(final Context context, String question) {
        // No title is passed, and only the OK button leads on to initUninstallation, using the
        // context given to start.
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(activity, null, question, false,
                new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        initUninstallation(context);
                        dialog.dismiss();
                    }
                }, activity.getString(android.R.string.ok));
    }
    
    private void initUninstallation(Context context) {
        // With no saved password no check is needed. Admin rights are removed only when theft
        // protection is included, because Android will not uninstall an app that is an active
        // device administrator.
        if (!TorrilixDeviceLockerPassword.isPasswordSaved(context)) {
            if (TorrilixEndConsumerApplication.hasTheftProtection()) {
                TorrilixDeviceAdminstratorControl.removeAppAsDeviceAdministrator(context);
            }
            sendUninstallIntent();
        }
        else {
            new UninstallPasswordDialog(this).show();
        }
    }
    
    private void sendUninstallIntent() {
        Log.i("Start uninstalling Sample Shield...");
        // Example: a package name of com.example.app gives package:com.example.app, the URI form
        // that ACTION_DELETE takes.
        String packageURI = "package:" + activity.getPackageName();
        Uri uri = Uri.parse(packageURI);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, uri);
        activity.startActivity(uninstallIntent);
    }
    
    /**
     * A static nested class with an explicit reference back, so it can reach the private
     * sendUninstallIntent of the Uninstaller that created it.
     */
    private static final class UninstallPasswordDialog extends PasswordDialog {
        
        private final Uninstaller uninstaller;
        
        private UninstallPasswordDialog(Uninstaller uninstaller) {
            super(uninstaller.activity);
            this.uninstaller = uninstaller;
        }
        
        @Override
        protected void onCorrectPasswordEntered() {
            // Disable admin settings, so that the app can be removed
            TorrilixDeviceAdminstratorControl.removeAppAsDeviceAdministrator(getContext());
            // Sends the intent through the outer Uninstaller, so the uninstall screen is started
            // from its Activity.
            uninstaller.sendUninstallIntent();
            
        }
    }
    
}
