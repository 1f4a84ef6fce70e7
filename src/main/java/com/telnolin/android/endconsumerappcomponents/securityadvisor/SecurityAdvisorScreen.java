/*
 * Builds a settings fragment with a status row for USB debugging, device encryption, root, screen
 * lock and Wi-Fi security. Each row's switch state, text and icon come from live checks, and some
 * rows open a system settings screen when a stored SecurityAdvisorStorage flag asks for it. init
 * draws the rows, subscribes to seven storage keys, registers a Wi-Fi broadcast receiver and may
 * prompt for permissions or location services; cleanup undoes the subscription and receiver. A
 * storage change, a granted permission request or a relevant Wi-Fi broadcast each re-run the row
 * updates. Flags are flipped when a settings screen is launched, so one user choice leads to at
 * most one launch.
 */
package com.telnolin.android.endconsumerappcomponents.securityadvisor;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.FirmwareInformation;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.TorrilixWifiStatus;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.SecurityAdvisor;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Security advisor screen that displays a few security settings of the phone
 * and allows the user to call the system's respective security settings.
 */

public class SecurityAdvisorScreen extends TorrilixSubMenuFragment
    implements SecurityAdvisorStorage.Listener {

    /**
     * Request code matched in onRequestPermissionsResult to recognize the answer to this screen's
     * permission request.
     */
    private static final int PERMISSION_ACTIVATE_REQUEST_ID = 48;
    /**
     * Kept as a single field so cleanup unregisters the same receiver object that init registered.
     */
    private final WifiConnectionReceiver wifiConnectionReceiver = new WifiConnectionReceiver();


    public SecurityAdvisorScreen() {

    }

    @Override
    protected void init() {
        setFragmentTitle(getString(R.string.security_advisor));
        // Rows are drawn once up front, since the storage listener only fires on later changes.
        updateDynamicContents();

        // Only the keys returned by getKeys trigger onSecurityAdvisorStorageChanged.
        SecurityAdvisorStorage.registerListener(this, getKeys());

        IntentFilter wifiIntentFilter = new IntentFilter();
        wifiIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        wifiIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Without an attached activity the receiver is not registered and no analytics event is
        // logged; cleanup tolerates the missing registration.
        if (getActivity() != null) {
            getActivity().registerReceiver(wifiConnectionReceiver, wifiIntentFilter);

            FirebaseAnalytics.getInstance(getActivity()).logEvent("SecurityAdvisor_screen_init", null);
        }


        if (!PermissionsChecker.allSecurityAdvisorPermissionsAreEnabled(getContext())) {
            // The first listener is paired with the cancel label and only dismisses; the second is
            // paired with OK and asks for the permissions, whose answer arrives in
            // onRequestPermissionsResult.
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(
                getContext(),
                getContext().getString(R.string.grant_permissions),
                getContext().getString(R.string.provide_wifi_permission),
                false,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                getContext().getString(android.R.string.cancel),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(PermissionsChecker.requiredPermissionsForSecurityAdvisorScreen(), PERMISSION_ACTIVATE_REQUEST_ID);
                        dialog.dismiss();
                    }
                },
                getContext().getString(android.R.string.ok));
        }


        // The location services check runs only on API 28 and above; OK opens the system location
        // settings.
        if(Build.VERSION.SDK_INT >= 28) {
            if (!PermissionsChecker.locationServicesAreEnabled(getContext())) {
                TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(
                    getContext(),
                    getContext().getString(R.string.not_all_location_services_enabled),
                    getContext().getString(R.string.not_all_location_services_enabled_info),
                    false,
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    },
                    getContext().getString(android.R.string.cancel),
                    new OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent locationSettingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(locationSettingsIntent);
                            dialog.dismiss();
                        }
                    },
                    getContext().getString(android.R.string.ok));
            }
        }
    }

    @Override
    protected void cleanup() {
        SecurityAdvisorStorage.unregisterListener(this);
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which happens when init found no activity.
        try {
            getActivity().unregisterReceiver(wifiConnectionReceiver);
        } catch (IllegalArgumentException e) {
            //In case wifiConnectionReceiver has not been registered yet
        }
    }


    /**
     * These seven keys are the ones whose changes re-render this screen.
     */
    private Collection<ObservableKey<?, SecurityAdvisorStorage.Listener>> getKeys() {
        List<ObservableKey<?, SecurityAdvisorStorage.Listener>> result = new ArrayList<>();
        result.add(SecurityAdvisorStorage.USER_WANTS_APPS_FROM_UNKNOWN_DEVICES_DISABLE);
        result.add(SecurityAdvisorStorage.USER_WANTS_WARNINGS_FOR_SECURITY_ADVISOR);
        result.add(SecurityAdvisorStorage.USER_WANTS_DEVICE_ENCRYPTION);
        result.add(SecurityAdvisorStorage.USER_WANTS_DEBUGGING_DISABLE);
        result.add(SecurityAdvisorStorage.USER_WANTS_SCREEN_LOCK);
        result.add(SecurityAdvisorStorage.USER_WANTS_ROOT);
        result.add(SecurityAdvisorStorage.WIFI_CONNECTION);
        return result;
    }

    @Override
    protected void updateDynamicContents() {
        updateSettingViews();
        udpateSyfetyStatus();
    }

    @Override
    protected FeatureStatus getFeatureStatus() {
        // When the security advisor status lists any problems, the list is replaced by one generic
        // "check settings" line with the same safety level. For example, two listed issues become
        // a single line, while an empty list returns the status unchanged.
        FeatureStatus securityAdvisorFeatureStatuse = FeatureStatusStorage.updateSecurityAdvisorStatus(getActivity());
        //overwrite the latest threat summary when there is still something wrong with the Security Advisor configuration
        if (securityAdvisorFeatureStatuse.getDescription().size() != 0) {
            List<String> description = new ArrayList<>();
            description.add(getString(R.string.security_advisor_check_settings));
            return new FeatureStatus(securityAdvisorFeatureStatuse.getSafetyLevel(), description);
        } else {
            return securityAdvisorFeatureStatuse;
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.security_advisor_screen;
    }


    /**
     * Updates the enabled view set for all individual preferences.
     */
    private void updateSettingViews() {
        updateDebuggingEnabledView();
        updateDeviceEncryptedView();
        updateDeviceRootedView();
        updateScreenLockView();
        updateWifiStatus();
    }

    /**
     * Updates the enabled view and fetches the wifi status.
     */
    private void updateWifiStatus() {
        //get views
        TorrilixTitleWithHelp wifiDescriptionText = findViewById(R.id.description_wifi_connection);
        // The Wi-Fi row has three outcomes, chosen by the case-insensitive status string:
        // "insecure" shows a warning with the SSID and encryption and an enabled switch, "secure"
        // shows a check and a disabled switch, and anything else hides the row and its header.
        TorrilixCheckBoxPreference wifiSettings = findViewById(R.id.setting_wifi_connection);

        //Get the wifi connection status
        boolean wifiIsInsecure = true;
        TorrilixWifiStatus torrilixWifiStatus = new TorrilixWifiStatus(getContext());
        String wifiConnectionStatus = torrilixWifiStatus.checkWifiConnection();

        //Setup the views based on the wifi connection status
        if (wifiConnectionStatus.equalsIgnoreCase("insecure")) {
            wifiSettings.setVisibility(View.VISIBLE);
            wifiDescriptionText.setVisibility(View.VISIBLE);
            wifiSettings.setSwitchEnabled(true);
            wifiSettings.setDescriptionText(String.format(
                getString(R.string.insecure_wifi_connection),
                torrilixWifiStatus.getSSID(), torrilixWifiStatus.getConnectionEncryptionStatus()));
            wifiSettings.setIconWarning();
        } else if (wifiConnectionStatus.equalsIgnoreCase("secure")) {
            wifiSettings.setVisibility(View.VISIBLE);
            wifiDescriptionText.setVisibility(View.VISIBLE);
            wifiSettings.setSwitchEnabled(false);
            wifiSettings.setDescriptionText(String.format(
                getString(R.string.secure_wifi_connection),
                torrilixWifiStatus.getSSID(), torrilixWifiStatus.getConnectionEncryptionStatus()));
            wifiSettings.setIconCheck();
            wifiIsInsecure = false;
        } else {
            wifiSettings.setVisibility(View.GONE);
            wifiDescriptionText.setVisibility(View.GONE);
            wifiIsInsecure = false;
        }

        // Launches Wi-Fi settings only when the connection is insecure and the flag is still
        // false; setting the flag first means a later run of this method sees true and does not
        // open settings again.
        if (!SecurityAdvisorStorage.WIFI_CONNECTION.get() && wifiIsInsecure) {
            SecurityAdvisorStorage.WIFI_CONNECTION.set(true);
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    /**
     * Updates 'device encrypted'-settings, such that users can change the setting.
     * If device encryption is not supported, the view is hidden instead.
     */
    private void updateDeviceEncryptedView() {
        TorrilixCheckBoxPreference deviceEncryptionSettings = findViewById(R.id.setting_device_encrypted);

        boolean deviceEncryptionEnabled = SecurityAdvisor.isDeviceEncryptionEnabled(getContext());

        if (SecurityAdvisor.isDeviceEncryptionSupported(TorrilixApplication.getContext())) {
            // The switch is active only while the device is unencrypted, so an encrypted device
            // shows a fixed checked row.
            deviceEncryptionSettings.setSwitchEnabled(!deviceEncryptionEnabled);

            if (deviceEncryptionEnabled)//Device encrypted
            {
                deviceEncryptionSettings.setDescriptionText(getResources().getString(R.string.status_device_encrypted));
                deviceEncryptionSettings.setIconCheck();
            } else//Device not encrypted
            {
                deviceEncryptionSettings.setDescriptionText(getResources().getString(R.string.warning_device_not_encrypted));
                deviceEncryptionSettings.setIconWarning();
            }

            // This flag works the opposite way from the debugging and Wi-Fi flags: true requests
            // the launch, and it is reset to false after opening the security settings.
            if (
                SecurityAdvisorStorage.USER_WANTS_DEVICE_ENCRYPTION.get()
                    && !deviceEncryptionEnabled
            ) {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                //Ensures that the user is only forwarded to settings when selecting the respective option
                SecurityAdvisorStorage.USER_WANTS_DEVICE_ENCRYPTION.set(false);
            }
        } else {
            // On devices without encryption support the row is hidden and no settings launch is
            // attempted.
            deviceEncryptionSettings.setVisibility(View.GONE);
        }
    }

    /**
     * Updates 'device rooted'-warnings, such that users are warned about that.
     */
    private void updateDeviceRootedView() {
        TorrilixCheckBoxPreference deviceRootSettings = findViewById(R.id.setting_device_rooted);

        boolean deviceIsRooted = FirmwareInformation.isDeviceRooted();
        boolean deviceIsNotRooted = !deviceIsRooted;

        // The root row never offers a working switch; it only reports status.
        deviceRootSettings.setSwitchEnabled(false);
        //Warning + Icon if device is rooted.
        if (deviceIsRooted)//Device rooted
        {
            deviceRootSettings.setDescriptionText(getResources().getString(R.string.warning_device_rooted));
            deviceRootSettings.setIconWarning();
            // Both branches store the negation of the root check, so USER_WANTS_ROOT is false on a
            // rooted device and true otherwise.
            SecurityAdvisorStorage.USER_WANTS_ROOT.set(deviceIsNotRooted);
        } else /// Device not rooted
        {
            deviceRootSettings.setDescriptionText(getResources().getString(R.string.status_device_not_rooted));
            deviceRootSettings.setIconCheck();
            SecurityAdvisorStorage.USER_WANTS_ROOT.set(deviceIsNotRooted);
        }
    }

    /**
     * Updates 'Screen lock'- settings, such that users can jump directly to the system's 'screen lock' configurator.
     */
    private void updateScreenLockView() {
        TorrilixCheckBoxPreference screenLockSettings = findViewById(R.id.setting_screen_lock);

        boolean deviceIsLocked = SecurityAdvisor.isDeviceLockEnabled(getContext());

        // The switch is usable only while no screen lock is set.
        screenLockSettings.setSwitchEnabled(!deviceIsLocked);

        //If screen of device is locked
        if (deviceIsLocked)//Device is locked
        {
            screenLockSettings.setDescriptionText(getResources().getString(R.string.status_device_locked));
            screenLockSettings.setIconCheck();
        } else//Device is NOT locked
        {
            screenLockSettings.setDescriptionText(getResources().getString(R.string.warning_no_device_lock));
            screenLockSettings.setIconWarning();
        }

        if (
            SecurityAdvisorStorage.USER_WANTS_SCREEN_LOCK.get()
                && !deviceIsLocked /*If option is on and the device is not locked*/
        ) {
            // The flag is cleared before launching the password screen, so an update triggered by
            // that change does not launch it a second time.
            SecurityAdvisorStorage.USER_WANTS_SCREEN_LOCK.set(false);
            startActivity(new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD));
        }
    }

    /**
     * Updates 'USB debug mode'-warning settings, such that it displays when USB Debugging is enabled,
     * that the setting has been changed and allows the user to jump directly to the corresponding system settings button.
     */
    private void updateDebuggingEnabledView() {
        TorrilixCheckBoxPreference debuggingEnabledSettings = findViewById(R.id.setting_debugging_enabled);

        boolean usbDebuggingEnabled = SecurityAdvisor.isUsbDebuggingEnabled(getContext());

        // Unlike the other rows, the switch is enabled while the reported state is on, here
        // meaning USB debugging is active.
        debuggingEnabledSettings.setSwitchEnabled(usbDebuggingEnabled);

        //If USB debugging is disabled
        if (!usbDebuggingEnabled)//Disabled
        {
            debuggingEnabledSettings.setDescriptionText(getResources().getString(R.string.status_debugging_disabled));
            debuggingEnabledSettings.setIconCheck();
        } else // Enabled
        {
            debuggingEnabledSettings.setDescriptionText(getResources().getString(R.string.warning_usb_debugging_enabled));
            debuggingEnabledSettings.setIconWarning();
        }

        // Here the launch happens while the flag is false, and it is then set to true so the
        // developer settings open only once.
        if (
            !SecurityAdvisorStorage.USER_WANTS_DEBUGGING_DISABLE.get()
                && usbDebuggingEnabled /*If option is off and USB debugging is enabled*/
        ) {
            startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
            SecurityAdvisorStorage.USER_WANTS_DEBUGGING_DISABLE.set(true);
        }
    }


    @Override
    public void onSecurityAdvisorStorageChanged(ObservableKey<?, SecurityAdvisorStorage.Listener> key) {
        updateDynamicContents();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code counts, and only after every requested permission was
        // granted; then just the Wi-Fi row is refreshed.
        if(requestCode == PERMISSION_ACTIVATE_REQUEST_ID && PermissionsChecker.allPermissionsGranted(getActivity(),permissions,grantResults,getString(R.string.grant_permissions_manually))) {
            updateWifiStatus();
        }
    }

    private final class WifiConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On API 23 and above, a scan result broadcast with updated results causes a full
            // refresh; other scan result broadcasts fall through and are ignored below.
            if (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
            ) {
                //Checks whether the scan results were updated (using refresh button) or the state was changed.
                updateDynamicContents();//Updates Security advisor status after refresh button or a wifi connection is selected/disconnected
            } else {
                //Otherwise only react to wifi state changes.
                if (intent.getAction() == null) {
                    // A broadcast without an action cannot be classified and is ignored.
                    return;
                }
                if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                    NetworkInfo activeNetwork = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // Network state changes refresh the rows only when the reported network is of
                    // Wi-Fi type.
                    if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                        updateDynamicContents();//Updates Security advisor status after refresh button or a wifi connection is selected/disconnected
                }
            }
        }
    }
}
