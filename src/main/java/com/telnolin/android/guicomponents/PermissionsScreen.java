/*
 * A screen that holds the user until the always-required permissions are granted, battery
 * optimization is whitelisted and, on API 30 (R) and later, all-files access is given; it then
 * starts the main screen and finishes. On each resume, updateScreen either moves on or lists the
 * missing permissions by name. The grant button and the return from the all-files settings page
 * follow the same order: all-files access first, then battery whitelisting, then the runtime
 * permission request. The answer to that request comes back in onRequestPermissionsResult, which
 * ends with another updateScreen. requiresFileAccessPermission refreshes the shared
 * requiredPermissions field, and requestRegularPermissions reads it.
 */
package com.telnolin.android.guicomponents;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.commonappcomponents.PowerSaverHelper;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;

import java.util.Locale;

public class PermissionsScreen extends TorrilixActivity
{
    /**
     * This request code goes with the all-files settings intent and is matched in
     * doOnActivityResult; runtime permission requests use 45 instead.
     */
    private static final int REQUEST_CODE_PERMISSIONS = 2296;
    /**
     * This stays null until the first requiresFileAccessPermission call; requestRegularPermissions
     * uses whatever list that call stored most recently.
     */
    String[] requiredPermissions = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void doOnCreate(Bundle bundle)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        setActionBarIcon(MiscellaneousCompanySpecificUserInterfaceStrings.get().getAppLogoId());
        setActionBarTitle(getString(R.string.permissions_title));
       
		// Each tap starts only the first missing step. The next step starts from
		// doOnActivityResult, or from another tap after the user returns.
		getOpenAppDetailsButton().setOnClickListener((v) -> {
			// requiresFileAccessPermission is always evaluated before the SDK check, so
			// requiredPermissions is refreshed before the else branch may use it.
			if (requiresFileAccessPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				requestAllFilesAccesPermissionAndroidSDK30();
			} else {
				if (!PowerSaverHelper.isWhiteListedFromBatteryOptimizations(this)) {
					Intent battrystatus = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(this);
					// If the helper returns no intent, this tap does nothing.
					if (battrystatus != null) {
						startActivity(battrystatus);
					}
				} else {
					requestRegularPermissions();
				}
			}
		});
    }

    private boolean requiresFileAccessPermission()
    {
        // As a side effect, this call replaces the shared requiredPermissions field with the
        // current list of missing permissions.
        requiredPermissions = PermissionUtilities.getImplementation().getAlwaysRequiredButNotGrantedPermissions(getActivity());
       
        // This returns true when the list contains a storage permission, or on API 30 and later
        // when the app is not the external storage manager. For example, on API 31 without
        // all-files access it returns true even when the list is empty.
        if ((isFileAccessRequested(requiredPermissions)) || 
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager())) 
            return true;
        
        return false;
    }

    private void requestRegularPermissions()
    {
        // Nothing is requested when the list is null or empty.
        if(requiredPermissions != null && requiredPermissions.length > 0)
        	ActivityCompat.requestPermissions(this, requiredPermissions, 45);
    }

    private void requestAllFilesAccesPermissionAndroidSDK30()
    {
            // The settings page for this package is tried first; if starting it throws, the
            // general all-files access settings page opens instead.
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(String.format("package:%s", getApplicationContext().getPackageName())));
                // Because startActivityForResult is used, the return from settings arrives in
                // doOnActivityResult with REQUEST_CODE_PERMISSIONS.
                startActivityForResult(intent, REQUEST_CODE_PERMISSIONS);
            } catch (Exception e) {
                Intent requestAllFileAccess = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                startActivityForResult(requestAllFileAccess, REQUEST_CODE_PERMISSIONS);
            }
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.doOnActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // If access is still missing, the settings page opens again, so the user keeps
                // coming back to it until access is granted.
                if (!Environment.isExternalStorageManager())
                    requestAllFilesAccesPermissionAndroidSDK30();
                else {
                    // After access is granted, the same battery-then-permissions order as the
                    // button handler follows, using the requiredPermissions list from the last
                    // requiresFileAccessPermission call.
                    if (!PowerSaverHelper.isWhiteListedFromBatteryOptimizations(this)) {
                        Intent batteryHelperIntent = PowerSaverHelper
                                .prepareIntentForWhiteListingOfBatteryOptimization(this);
                        if (batteryHelperIntent != null) {
                            startActivity(batteryHelperIntent);
                        }
                    } else {
                        requestRegularPermissions();
                    }
                }
            } else {
                // Below API 30 there is no all-files step, so this result leads only to the
                // battery step or the runtime permission step.
                if (!PowerSaverHelper.isWhiteListedFromBatteryOptimizations(this)) {
                    Intent batteryHelperIntent = PowerSaverHelper.prepareIntentForWhiteListingOfBatteryOptimization(this);
                    if (batteryHelperIntent != null) {
                        startActivity(batteryHelperIntent);
                    }
                } else {
                    requestRegularPermissions();
                }
            }
        }
    }
    
    /**
     * The two storage permission names are compared without regard to case; an empty array returns
     * false.
     */
    private boolean isFileAccessRequested(String[] perms) {
        String fileAccessStrR = "android.permission.READ_EXTERNAL_STORAGE";
        String fileAccessStrW = "android.permission.WRITE_EXTERNAL_STORAGE";
        for (String p : perms) {
            if (p.equalsIgnoreCase(fileAccessStrR) || p.equalsIgnoreCase(fileAccessStrW)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doOnResume()
    {
        updateScreen();
    }

    protected void updateScreen()
    {
    	// The file-access check runs only when the first two checks pass, because && stops at the
    	// first false.
    	if (PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(getActivity())
    		&& PowerSaverHelper.isWhiteListedFromBatteryOptimizations(this)
    		&& !requiresFileAccessPermission()) 
        {
            startActivity(new Intent(this, BasicMainScreen.getConcreteClass()));
            // Finishing removes this screen, so leaving the main screen does not return here.
            finish();
        }
        else
        {
            final String[] permissions = requiredPermissions();
            String missingPermissionsString = "";
            for(String permission : permissions)
            {
                // Only the text after the last dot is kept; for example, android.permission.CAMERA
                // becomes CAMERA, which is then lowercased to look up a string resource named
                // camera.
                permission = permission.substring(permission.lastIndexOf('.') + 1);
                int identifier = getResources().getIdentifier(permission.toLowerCase(Locale.getDefault()), "string", getActivity().getPackageName());
                // An identifier of 0 means no such string resource exists, so the short name
                // itself is shown.
                if(identifier != 0)
                    permission = getString(identifier);
                missingPermissionsString += permission + "\n";
            }
            getMissingPermissionsTextView().setText(missingPermissionsString);
        }
        // The event is logged on every call, whether the screen moves on or lists permissions.
        mFirebaseAnalytics.logEvent("Permission_screen_init", null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String[] permissions,
            int[] grantResults)
    {
        // Code 45 matches requestRegularPermissions. Any other code, or an empty result, goes
        // straight to the updateScreen call at the end.
        if(requestCode == 45)
            if (grantResults.length > 0)
            {
                boolean allGranted = true;
                // The loop stops at the first denied permission. When
                // shouldShowRequestPermissionRationale returns false for that permission, a toast
                // appears and the app details settings open.
                for(int i=0;i<permissions.length;++i) if(grantResults[i] != PackageManager.PERMISSION_GRANTED)
                {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), permissions[i]))
                    {
                        // Permission permanently denied, send the user to the app settings
                        Toast.makeText(getActivity(),
                                getString(R.string.grant_permissions_manually), Toast.LENGTH_LONG).show();
                        final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                        intent.setData(uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                       
                    }
                    // Any denial skips the listener notification and reaches the updateScreen at
                    // the end, which refreshes the list of missing permissions.
                    allGranted = false;
                    break;
                }

                if(allGranted)
                {
                    // Update screen again to check if a new permission has been
                    // granted:
                    updateScreen();
                    // Listeners are notified only when every permission in this result was
                    // granted.
                    PermissionUtilities.getImplementation().notifyListenersOnPermissionsUpdated();
                    // The screen is up to date, so the main screen is not started a second time.
                    return;
                }
            }
        updateScreen();
    }

    //we want to prevent pressing the back button
    @Override
    public void onBackPressed() { }

    protected String[] requiredPermissions()
    {
        // The list comes straight from PermissionUtilities, and a null list is returned unchanged.
        final String[] requiredPermissions = PermissionUtilities.getImplementation().getAlwaysRequiredButNotGrantedPermissions(getActivity());
        if(requiredPermissions == null)
            return null;

        return requiredPermissions;
    }

    protected Button getOpenAppDetailsButton()
    {
        // These lookups search the permissions_screen layout that getLayout supplies.
        return (Button)this.findViewById(R.id.buttonGrantPermissions);
    }

    protected TextView getMissingPermissionsTextView()
    {
        return (TextView)this.findViewById(R.id.missingPermissionsListTextView);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.permissions_screen;
    }
}
