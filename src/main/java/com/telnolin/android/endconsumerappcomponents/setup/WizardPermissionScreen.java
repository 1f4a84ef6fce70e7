/*
 * Walks the user through granting what the app always needs, one step per tap of the grant button,
 * in a fixed order: all-files access on API 30 and above, then exemption from battery
 * optimization, then the remaining runtime permissions. The chain goes on in doOnActivityResult
 * when the all-files settings screen returns. The screen advances to the next setup activity only
 * from onResumeSetupActivity, once everything is granted. The requiredPermissions field is shared
 * state: requiresFileAccessPermission refreshes it, and requestRegularPermissions requests exactly
 * what it last stored.
 */
package com.telnolin.android.endconsumerappcomponents.setup;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;

import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PowerSaverHelper;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

/**
 * Abstract implementation of permission and battery optimization grant screen.
 *
 * This activity requests all the "always required" permissions that are not granted yet.
 */
public abstract class WizardPermissionScreen extends SetupActivity {

    /**
     * Request code for the all-files-access settings screen; doOnActivityResult checks it to carry
     * on with the chain.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2296;

    /**
     * Null until requiresFileAccessPermission first runs, and stale between calls to it, so the
     * runtime request may use the list from the last check rather than the current state.
     */
    String[] requiredPermissions = null;

    @Override
    protected int getLayout() {
        return R.layout.wizard_permission_screen;
    }

    @Override
    protected void onResumeSetupActivity() {
        super.onResumeSetupActivity();
        // Both checks must pass before advancing; otherwise the screen stays and the button drives
        // the next step. The second check also refreshes requiredPermissions as a side effect.
        if (getPermissionUtils().hasAllAlwaysRequiredPermissions(this)) {
            if (!requiresFileAccessPermission()) {
                enableComponentsAndContinue();
            }
        }
    }

    protected Button getGrantPermissionsButton() {
        return findViewById(R.id.buttonGrantPermission);
    }

    public void enableComponentsAndContinue() {
        // Listeners hear about the permission change before navigation moves on.
        PermissionUtilities.getImplementation().notifyListenersOnPermissionsUpdated();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    @Override
    protected void onCreateSetupActivity(Bundle savedInstanceState) {
        super.onCreateSetupActivity(savedInstanceState);
        getGrantPermissionsButton().setOnClickListener(v -> {
            // requiresFileAccessPermission is evaluated before the SDK check, so every tap
            // re-reads the pending permissions, even below API 30 where this branch is never
            // taken.
            if(requiresFileAccessPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestAllFilesAccesPermissionAndroidSDK30();
            } else if (!PowerSaverHelper.isWhiteListedFromBatteryOptimizations(WizardPermissionScreen.this)) {
                Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(WizardPermissionScreen.this);
                // When no whitelisting intent is available, this tap does nothing further.
                if (intent != null) {
                    startActivity(intent);
                }
            } else {
                requestRegularPermissions();
            }
        });
    }

    /**
     * Reads out if we have any file access permission left to request
     * @return true if we have filing permissions left to request
     */
    private boolean requiresFileAccessPermission() {

        // read all required permission
        requiredPermissions = PermissionUtilities.getImplementation().getAlwaysRequiredButNotGrantedPermissions(getActivity());
        // check, if we still need to ask for file permissions or for all files access
        return isFileAccessRequested(requiredPermissions) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager());
    }

    /**
     * Requests the remaining required permissions
     */
    @SuppressLint("NewApi")
    private void requestRegularPermissions() {
        // ask for the rest of the permissions
        if (requiredPermissions != null && requiredPermissions.length > 0) {
            // The request code 45 must match the check in onRequestPermissionsResult; with a null
            // or empty list no system dialog is shown.
            ActivityCompat.requestPermissions(this, requiredPermissions, 45);
        }
    }

    /**
     * Special code to enable file access in android API 30
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void requestAllFilesAccesPermissionAndroidSDK30() {

        // The per-package intent opens this app's own toggle; if starting it throws, the general
        // all-files-access list opens instead, and both report back under
        // REQUEST_CODE_PERMISSIONS.
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
            startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
        } catch (Exception e) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.doOnActivityResult(requestCode, resultCode, data);
        // On return the same order applies as on a tap: reopen all-files access if it is still
        // missing, then battery whitelisting, then runtime permissions using the array stored by
        // the last check.
        if(requestCode == REQUEST_CODE_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                requestAllFilesAccesPermissionAndroidSDK30();
            } else if (!PowerSaverHelper.isWhiteListedFromBatteryOptimizations(this)) {
                Intent intent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(this);
                if (intent != null) {
                    startActivity(intent);
                }
            }
            else {
                requestRegularPermissions();
            }
        }
    }


    /**
     * Matches either storage permission without regard to case; an empty array yields false.
     */
    private boolean isFileAccessRequested(String[] permissions) {
        for (String permission : permissions) {
            if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE) || permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull final int[] grantResults) {
        // Stops at the first denied permission; granted results alone do not advance the screen,
        // which is left to onResumeSetupActivity.
        if (requestCode == 45 && grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        //user has checked "never ask again" and the request was rejected: inform user and show the dialog to change permissions manually
                        Toast.makeText(this, getString(R.string.grant_permissions_manually), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Subclasses supply the utilities used for the all-granted check on resume; the other calls
     * here go through PermissionUtilities.getImplementation().
     */
    protected abstract PermissionUtilities getPermissionUtils();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Going back out of this step clears every listener registered with the shared permission
        // implementation.
        PermissionUtilities.getImplementation().removeAllListeners();
    }

}
