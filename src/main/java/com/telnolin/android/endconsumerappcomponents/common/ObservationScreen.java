/*
 * A submenu fragment with app-monitoring, external-storage-monitoring and USSD-protection
 * settings. It keeps the malware detection engine in step with the stored flags and switches the
 * USSD block on or off as that setting changes. init subscribes to the three keys, hides the USSD
 * controls without a dial app and clears the USSD flag when the block is inactive; cleanup
 * unsubscribes. Storage callbacks are posted through a Handler and end in updateDynamicContents,
 * which redraws the status icons and the safety status. getFeatureStatus supplies the monitoring
 * status, and dialogs use the main screen as their context.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.ussd.UssdBlockEnabler;
import com.telnolin.android.ussd.UssdEnablerDialogHandler;
import com.telnolin.android.ussd.UssdStorage;

import java.util.ArrayList;
import java.util.List;

public class ObservationScreen extends TorrilixSubMenuFragment implements MalwareDetectionStorage.Listener, UssdStorage.Listener {

    /**
     * The constructor sets it to false and init leaves it alone, so warnings are refreshed only
     * after setUssdWarningEnabled(true) is called.
     */
    private boolean ussdWarningEnabled;
    /**
     * Empty hook, called as the last step of cleanup after both listeners are removed.
     */
    protected void doCleanup() {

    }

    /**
     * Empty hook, called as the last step of init after the analytics event.
     */
    protected void doInit() {

    }

    /**
     * When the dialog result says the app is not the default, the stored USSD flag is cleared and
     * an alert is shown on the main screen.
     */
    private final UssdEnablerDialogHandler ussdEnablerDialogStateHandler = new UssdEnablerDialogHandler() {
        @Override
        protected void handleUssdDialogResult(boolean isDefault) {
            if (!isDefault) {
                UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);

                TorrilixAlertDialog.showDialogWithPositiveButton(getMainScreen(), getString(android.R.string.dialog_alert_title),
                        getString(R.string.torrilix_not_default_ussd_app), true);
            }
        }
    };

    /**
     * Final so that subclasses cannot skip forwarding resume and pause to the USSD dialog handler.
     */
    @Override
    protected final void doOnMainScreenResume() {
        ussdEnablerDialogStateHandler.onResume();
    }

    @Override
    protected final void doOnMainScreenPause() {
        ussdEnablerDialogStateHandler.onPause();
    }

    private TorrilixTitleWithHelp getUssdTitle() {
        return (TorrilixTitleWithHelp) findViewById(R.id.titleUssdProtection);
    }

    private TorrilixCheckBoxPreference getUssdCheckbox() {
        return (TorrilixCheckBoxPreference) findViewById(R.id.ussdProtectionPreference);
    }

    private TextView getUssdWarningTextView() {
        return (TextView) findViewById(R.id.warningUssdProtectionDisabled);
    }

    /**
     * Unlike showUssdWarning, these helpers do not check for a null view, so the title and
     * checkbox must exist in the layout.
     */
    private final void showUssdTitle(boolean show) {
        getUssdTitle().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private final void showUssdCheckbox(boolean show) {
        getUssdCheckbox().setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private final void showUssdWarning(boolean show) {
        final TextView tw = getUssdWarningTextView();
        if (tw != null) tw.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds a new list on each call holding the two monitoring keys that init subscribes to.
     */
    private final static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionListenerKeys() {
        final List<ObservableKey<?, MalwareDetectionStorage.Listener>> listenerKeys = new ArrayList<>();
        listenerKeys.add(MalwareDetectionStorage.USER_WANTS_APP_MONITORING);
        listenerKeys.add(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING);
        return listenerKeys;
    }

    private final static List<ObservableKey<?, UssdStorage.Listener>> getUssdListenerKeys() {
        final List<ObservableKey<?, UssdStorage.Listener>> listenerKeys = new ArrayList<>();
        listenerKeys.add(UssdStorage.USER_WANTS_USSD_PROTECTION);
        return listenerKeys;
    }

    /**
     * Body of the confirmation dialog shown when USSD protection is switched on; subclasses can
     * override it.
     */
    protected String getNotDefaultErrorMessage() {
        return getString(R.string.torrilix_not_default_ussd_app);
    }

    protected enum UssdWarningOptions {
        USSD_WARNING_ENABLED,
        USSD_WARNING_DISABLED
    }

    public ObservationScreen() {
        super();
        // Turns the USSD warning refresh off by default for this screen.
        setUssdWarningEnabled(false);
    }

    @Override
    protected int getLayout() {
        return R.layout.observation_screen;
    }

    @Override
    protected final void init() {
        // Sets the fragment data from the observation menu string instead of setting a plain
        // title.
        setFragmentData(R.string.main_menu_observation);

        MalwareDetectionStorage.registerListener(this, getMalwareDetectionListenerKeys());
        UssdStorage.registerListener(this, getUssdListenerKeys());

        // Make sure to disable/update warning UI
        if (!PhoneFunctionalityChecker.hasDialApp(getActivity())) {
            // Remove UI components if device has no dial app
            showUssdCheckbox(false);
            showUssdTitle(false);
            showUssdWarning(false);
        } else if (ussdWarningEnabled) {
            // Skipped unless a caller has enabled warnings, because the constructor disables them.
            updateUssdWarnings();
        }

        // Make sure the USSD setting is cleared if the USSD block isn't active
        if (!UssdBlockEnabler.isActivated()) {
            // Runs after both listeners are registered, so a stale "on" flag without an active
            // block is reset to off.
            UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);
        }

        // Skips the analytics event when the fragment has no context.
        if (getContext() != null) {
            FirebaseAnalytics.getInstance(getContext()).logEvent("Observation_screen_init", null);
        }

        doInit();
    }

    /**
     * Single refresh point for the icons and the safety status; both storage callbacks call it
     * after acting on a change.
     */
    @Override
    protected void updateDynamicContents() {
        updateStatusSymbols();
        udpateSyfetyStatus();
    }

    @Override
    protected final void cleanup() {
        MalwareDetectionStorage.unregisterListener(this);
        UssdStorage.unregisterListener(this);

        doCleanup();
    }

    /**
     * Handler on the constructing thread's looper; both storage callbacks post their work through
     * it.
     */
    private final Handler handler = new Handler();

    @Override
    public final void onMalwareDetectionStorageChanged(final ObservableKey<?, MalwareDetectionStorage.Listener> key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both flags are pushed to the engine whichever key changed, since the key
                // argument is not inspected.
                TorrilixMalwareDetection.enableAppMonitoring(MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get());
                TorrilixMalwareDetection.enableExternalStorageMonitoring(MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get());

                updateDynamicContents();
            }
        });
    }

    @Override
    public void onUssdStorageChanged(final ObservableKey<?, UssdStorage.Listener> key) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Switching the flag off deactivates the block directly; switching it on only asks
                // first. Going by argument order, the listener before the cancel label clears the
                // flag again, and the one before the OK label activates the block.
                if (!UssdStorage.USER_WANTS_USSD_PROTECTION.get())
                    UssdBlockEnabler.deactivate();
                else {
                    TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getMainScreen(), getString(R.string.main_menu_info), getNotDefaultErrorMessage(), false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UssdStorage.USER_WANTS_USSD_PROTECTION.set(false);
                            dialog.dismiss();
                        }
                    }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            UssdBlockEnabler.activate();
                        }
                    }, getString(android.R.string.ok));

                }

                // Runs before the OK or cancel choice is made, so the warning reflects the flag at
                // the time of the callback.
                if (ussdWarningEnabled) {
                    updateUssdWarnings();
                }

                updateDynamicContents();
            }
        });
    }

    /**
     * Only when protection is off does it uncheck the preference's switch and invalidate the view
     * so it redraws; while protection is on the switch is left as it is and no icon is set.
     */
    protected void updateCustomSatusSymbols() {
        TorrilixCheckBoxPreference ussdProtectionPreference = (TorrilixCheckBoxPreference) findViewById(R.id.ussdProtectionPreference);

        if (!UssdStorage.USER_WANTS_USSD_PROTECTION.get()) {
            ussdProtectionPreference.getSwitch().setChecked(false);
            ussdProtectionPreference.invalidate();
        }

    }


    /**
     * Both monitoring checkboxes are enabled only while the engine reports it is ready to scan,
     * and their icons follow the stored flags: for example, storage monitoring off gives a warning
     * icon.
     */
    private void updateStatusSymbols() {
        TorrilixCheckBoxPreference appMonitoringPreference = (TorrilixCheckBoxPreference) findViewById(R.id.appMonitoringCheckbox);
        appMonitoringPreference.setEnabled(TorrilixMalwareDetection.isReadyToScan());
        if (MalwareDetectionStorage.USER_WANTS_APP_MONITORING.get()) {
            appMonitoringPreference.setIconCheck();
        } else {
            appMonitoringPreference.setIconWarning();
        }

        TorrilixCheckBoxPreference storageMonitoringPreference = (TorrilixCheckBoxPreference) findViewById(R.id.storageMonitoringCheckbox);
        storageMonitoringPreference.setEnabled(TorrilixMalwareDetection.isReadyToScan());
        if (MalwareDetectionStorage.USER_WANTS_EXTERNAL_STORAGE_MONITORING.get()) {
            storageMonitoringPreference.setIconCheck();
        } else {
            storageMonitoringPreference.setIconWarning();
        }

        updateCustomSatusSymbols();

    }

    /**
     * If there is no dial app, or the warning view is missing, the "telephony not available"
     * branch runs; with a null view, both calls in it do nothing. Otherwise the warning is shown
     * exactly when protection is off.
     */
    private void updateUssdWarnings() {
        final TextView twarning = getUssdWarningTextView();

        if (!PhoneFunctionalityChecker.hasDialApp(getActivity()) || twarning == null) {
            showUssdWarning(true);
            if (twarning != null)
                twarning.setText(getActivity().getString(R.string.disabled_telephony_not_available));

        } else {
            showUssdWarning(!UssdStorage.USER_WANTS_USSD_PROTECTION.get());
        }
    }

    /**
     * Enables or disables the warning refresh in init and in the USSD callback.
     */
    public void setUssdWarningEnabled(boolean ussdWarningEnabled) {
        this.ussdWarningEnabled = ussdWarningEnabled;
    }

    /**
     * Returns the value of FeatureStatusStorage.updateMonitoringStatus for the current activity.
     */
    @Override
    protected FeatureStatus getFeatureStatus() {
        return FeatureStatusStorage.updateMonitoringStatus(getActivity());
    }
}
