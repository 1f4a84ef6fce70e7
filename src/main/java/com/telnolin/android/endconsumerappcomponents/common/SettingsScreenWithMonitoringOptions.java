/*
 * Extends the settings screen with malware-monitoring and USSD-protection options. init registers
 * the fragment for changes to two malware-detection keys and one USSD key, and cleanup unregisters
 * them. Both listeners post their work to a Handler built with the fragment. There they apply the
 * new setting, refresh the check or warning icons and, for USSD, ask the user to confirm before
 * blocking is enabled. The USSD options are hidden when no dial app exists.
 * UssdEnablerDialogHandler is told of main-screen resume and pause, and it reports whether
 * enabling succeeded.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionNotReadyToScanException;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.ussd.UssdEnablerDialogHandler;
import com.telnolin.android.ussd.UssdStorage;

import java.util.ArrayList;
import java.util.List;

public class SettingsScreenWithMonitoringOptions extends SettingsScreen
        implements MalwareDetectionStorage.Listener, UssdStorage.Listener {
    protected enum UssdWarningOptions {
        USSD_WARNING_ENABLED,
        USSD_WARNING_DISABLED
    }
    /**
     * Built when the fragment is constructed, so posted runnables run on that thread's looper,
     * where views and dialogs are touched.
     */
    private final Handler handler = new Handler();
    /**
     * Turned on by the constructor; setUssdWarningEnabled(false) stops init and USSD changes from
     * updating the warning view.
     */
    private boolean ussdWarningEnabled;
    
    @Override
    protected final void doOnMainScreenResume() {
        // Forwards main-screen resume to the USSD enabler handler; final, so subclasses cannot
        // drop this forwarding.
        ussdEnablerDialogStateHandler.onResume();
    }
    private final UssdEnablerDialogHandler ussdEnablerDialogStateHandler = new UssdEnablerDialogHandler() {
        @Override
        protected void handleUssdDialogResult(boolean success) {
            // On failure the stored USSD preference is set back to false and an alert with the
            // not-default-USSD-app text is shown.
            if (!success) {
                UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);
                TorrilixAlertDialog.showDialogWithPositiveButton(getMainScreen(),
                        getString(android.R.string.dialog_alert_title),
                        getString(R.string.torrilix_not_default_ussd_app), true);
            }
        }
    };
    
    @Override
    protected final void doOnMainScreenPause() {
        ussdEnablerDialogStateHandler.onPause();
    }
    
    protected void doInit() {
    }
    
    public SettingsScreenWithMonitoringOptions() {
        super();
        // Warnings start enabled; setUssdWarningEnabled can change this before init runs.
        setUssdWarningEnabled(true);
    }
    
    /**
     * Builds a fresh list on each call; init passes it to tie the listener to the app-monitoring
     * and external-storage-monitoring keys.
     */
    private static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionListenerKeys() {
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> result = new ArrayList<ObservableKey<?, MalwareDetectionStorage.Listener>>();
        result.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        result.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        return result;
    }
    
    private static List<ObservableKey<?, UssdStorage.Listener>> getUssdListenerKeys() {
        List<ObservableKey<?, UssdStorage.Listener>> result = new ArrayList<ObservableKey<?, UssdStorage.Listener>>();
        result.add(UssdStorage.USER_WANTS_USSD_PROTECTION);
        return result;
    }
    
    /**
     * Text of the USSD confirmation dialog; subclasses can override it to change the message.
     */
    protected String getNotDefaultErrorMessage() {
        return getString(R.string.torrilix_not_default_ussd_app);
    }
    
    @Override
    protected void init() {
        // Replaces SettingsScreen.init without calling it, so the SigQA help text and the
        // password-reset row are not set up on this screen.
        setFragmentTitle(getString(R.string.menu_settings));
        MalwareDetectionStorage.registerListener(this, getMalwareDetectionListenerKeys());
        UssdStorage.registerListener(this, getUssdListenerKeys());
        
        // hide the notification setup for SDK 26 and above
        if (Build.VERSION.SDK_INT >= 26) {
            LinearLayout notificationView = (LinearLayout)getView().findViewById(R.id.notific);
            notificationView.setVisibility(View.GONE);
        }
        // Without a dial app, the USSD title, checkbox and warning are all hidden; with one, the
        // warning is refreshed only when warnings are enabled.
        if (!PhoneFunctionalityChecker.hasDialApp(getActivity())) {
            showUssdCheckbox(false);
            showUssdTitle(false);
            showUssdWarning(false);
        }
        else {
            if (ussdWarningEnabled)
                updateUssdWarnings();
        }
        
        // If blocking is not active, the stored choice is reset to false, so the checkbox does not
        // show protection that is off.
        if (!UssdBlockEnabler.isActivated()) {
            UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);
        }
        
        // Runs last, so the icons reflect the preference after the reset above.
        updateStatusSymbols();
    }
    
    @Override
    protected final void cleanup() {
        MalwareDetectionStorage.unregisterListener(this);
        UssdStorage.unregisterListener(this);
        // Unregistering here pairs with the registration in init, and it happens before the parent
        // cleanup.
        super.cleanup();
    }
    
    @Override
    public final void onMalwareDetectionStorageChanged(ObservableKey<?, MalwareDetectionStorage.Listener> key) {
        // Posted so the work runs on the handler's thread, whatever thread reported the change;
        // both settings are re-applied from storage, whichever key changed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Applies the app monitoring setting
                    TorrilixMalwareDetection.enableAppMonitoring(
                            MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get().booleanValue());
                    
                    // Applies the external storage monitoring setting
                    TorrilixMalwareDetection.enableExternalStorageMonitoring(
                            MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get().booleanValue());
                    
                    // Skipped when either enable call throws, because control jumps to the catch;
                    // then only an error is logged and the icons keep their old state.
                    updateStatusSymbols();
                }
                catch (TorrilixMalwareDetectionNotReadyToScanException e) {
                    Log.e("Malware Detection is not initilized yet", e);
                }
            }
        });
    }
    
    @Override
    public void onUssdStorageChanged(ObservableKey<?, UssdStorage.Listener> key) {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                // Turning the option off deactivates blocking right away; turning it on only opens
                // a dialog, and blocking is activated from its OK button.
                if (!UssdStorage.USER_WANTS_USSD_PROTECTION.get().booleanValue()) {
                    UssdBlockEnabler.deactivate();
                }
                else {
                    // The first listener goes with the Cancel label and sets the preference back
                    // to false; the second goes with OK, dismisses the dialog and then activates
                    // blocking.
                    TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(
                            getMainScreen(), getString(R.string.main_menu_info), getNotDefaultErrorMessage(), false,
                            new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);
                                    dialog.dismiss();
                                }
                            }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            UssdBlockEnabler.activate();
                        }
                    }, getString(android.R.string.ok));
                }
                // Runs right after the dialog is shown, before the user answers, so the warning
                // reflects the stored value at the time of the change.
                if (ussdWarningEnabled)
                    updateUssdWarnings();
            }
        });
    }
    
    /**
     * Sets the USSD row's icon: a check when protection is wanted, a warning otherwise; subclasses
     * may override it.
     */
    protected void updateCustomSatusSymbols() {
        TorrilixCheckBoxPreference ussdPreference = (TorrilixCheckBoxPreference)findViewById(R.id.ussdProtectionPreference);
        if (UssdStorage.USER_WANTS_USSD_PROTECTION.get().booleanValue()) {
            ussdPreference.setIconCheck();
        }
        else {
            ussdPreference.setIconWarning();
        }
    }
    
    /**
     * Each monitoring checkbox shows a check icon when its stored option is true and a warning
     * icon otherwise; the USSD row is handled by updateCustomSatusSymbols.
     */
    private void updateStatusSymbols() {
        TorrilixCheckBoxPreference appMonitoringCheckBoxPreference = (TorrilixCheckBoxPreference)findViewById(
                R.id.appMonitoringCheckbox);
        if (MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get().booleanValue()) {
            appMonitoringCheckBoxPreference.setIconCheck();
        }
        else {
            appMonitoringCheckBoxPreference.setIconWarning();
        }
        TorrilixCheckBoxPreference storageMonitoringCheckBoxPreference = (TorrilixCheckBoxPreference)findViewById(
                R.id.storageMonitoringCheckbox);
        if (MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get().booleanValue()) {
            storageMonitoringCheckBoxPreference.setIconCheck();
        }
        else {
            storageMonitoringCheckBoxPreference.setIconWarning();
        }
        updateCustomSatusSymbols();
    }
    
    private void updateUssdWarnings() {
        TextView warningUssdProtectionActive = getUssdWarningTextView();
        // Example: with a dial app present and the preference false, showUssdWarning(true) shows
        // the warning; with the preference true it is hidden. With no dial app or no text view,
        // the warning is forced visible and, if the view exists, its text says telephony is
        // unavailable.
        if (PhoneFunctionalityChecker.hasDialApp(getActivity()) && warningUssdProtectionActive != null) {
            showUssdWarning(!UssdStorage.USER_WANTS_USSD_PROTECTION.get().booleanValue());
        }
        else {
            showUssdWarning(true);
            if (warningUssdProtectionActive != null)
                warningUssdProtectionActive.setText(getActivity().getString(R.string.disabled_telephony_not_available));
        }
    }
    
    private TorrilixTitleWithHelp getUssdTitle() {
        return (TorrilixTitleWithHelp)findViewById(R.id.titleUssdProtection);
    }
    
    private TorrilixCheckBoxPreference getUssdCheckbox() {
        return (TorrilixCheckBoxPreference)findViewById(R.id.ussdProtectionPreference);
    }
    
    private TextView getUssdWarningTextView() {
        return (TextView)findViewById(R.id.warningUssdProtectionDisabled);
    }
    
    private void showUssdTitle(boolean show) {
        getUssdTitle().setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    private void showUssdCheckbox(boolean show) {
        getUssdCheckbox().setVisibility(show ? View.VISIBLE : View.GONE);
    }
    
    private void showUssdWarning(boolean show) {
        View warningUssdProtectionDisabled = getUssdWarningTextView();
        // The null check lets layouts without the warning view use this screen.
        if (warningUssdProtectionDisabled != null) {
            warningUssdProtectionDisabled.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Only affects later init or USSD-change handling; it does not hide a warning that is already
     * shown.
     */
    public void setUssdWarningEnabled(boolean enabled) {
        ussdWarningEnabled = enabled;
    }
}
