package com.torrilix.mobile.security.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;
import com.torrilix.mobile.security.preference.frontend.TorrilixCheckBoxPreference;
import com.torrilix.mobile.security.scanner.VirusScanner;
import com.torrilix.mobile.security.service.TorrilixService;
import com.torrilix.mobile.security.update.UpdateResult;
import com.torrilix.mobile.security.update.Updater;
import com.torrilix.mobile.security.view.InfectionList;
import com.torrilix.mobile.security.view.ScanProgressBar;
import com.torrilix.mobile.security.view.UpdateProgressBar;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.AccessChangedRunnable;
import unnamed.AccessListener;
import unnamed.AppScanButtonListener;
import unnamed.AppSettings;
import unnamed.DeviceTypeChecker;
import unnamed.FullScanButtonListener;
import unnamed.InfectionRegistry;
import unnamed.InfectionsButtonListener;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.PreferenceChangedRunnable;
import unnamed.RescanCompletedRunnable;
import unnamed.ScanCompletedRunnable;
import unnamed.ScanHistory;
import unnamed.ScanKind;
import unnamed.ScanProgressInfo;
import unnamed.ScanProgressRunnable;
import unnamed.ScanStartedRunnable;
import unnamed.ScanStateListener;
import unnamed.UpdateButtonListener;
import unnamed.UpdateCompletedRunnable;
import unnamed.UpdateProgressInfo;
import unnamed.UpdateProgressRunnable;
import unnamed.UpdateStartedRunnable;
import unnamed.UpdateStateListener;
import unnamed.VirusFoundRunnable;
import unnamed.VirusRemovedRunnable;

/**
 * Screen with scan and update buttons.
 *<p>
 * This class contains the logic for the screen showing the scan and update buttons
 * and associated information, including the text showing the time and date of the last
 * scan and update, as well as various status texts.
 * <p>
 * In addition to indicating the state of the scanner and updater and giving information
 * about the time of the last scan and update to the user, the main task of this fragment
 * is to invoke the correct scan and update code in the TorrilixService upon clicking on the
 * respective buttons.
 * <p>
 * The class implements the {@link ScanStateListener} and {@link UpdateStateListener} interfaces so
 * that it gets notified when an update or scan starts, is in progress and ends. On each of these
 * events, the screen adjusts the GUI accordingly, as well as when the user manually presses the
 * "on demand scan" or "update" buttons.
 *
 * @see ScanStateListener
 * @see Updater
 */
public final class AntiVirusScreen extends TorrilixFragment implements SharedPreferences.OnSharedPreferenceChangeListener,
                                                               AccessListener,
                                                               ScanStateListener,
                                                               UpdateStateListener {
    
    // separate Handlers for scan, update, preference and access callbacks, all of which are
    // removed using Handler.removeCallbacksAndMessages(null)
    private final Handler scanHandler = new Handler();
    /**
     * Listener callbacks never touch views themselves. They post to these Handlers, which run the
     * work on the Looper of the thread that created the fragment. That is also what lets cleanup
     * drop pending work.
     */
    private final Handler updateHandler = new Handler();
    private final Handler preferenceHandler = new Handler();
    private final Handler accessHandler = new Handler();
    
    // must be post()-ed to the Handler
    private final Runnable virusFoundRunnable = new VirusFoundRunnable(this);
    /**
     * These Runnables are reused for every post. Posting again before the first one runs queues
     * the same instance twice.
     */
    private final Runnable virusRemovedRunnable = new VirusRemovedRunnable(this);
    private final Runnable preferenceChangedRunnable = new PreferenceChangedRunnable(this);

    @Override
    protected final void init() {
        // Keeps the soft keyboard hidden whenever this screen's window is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        // register ourselves as scan listener
        VirusScanner.getInstance().addListener(this);
        // register ourselves as update state listener
        Updater.getInstance().addListener(this);
        // register ourselves as listener for changes to app settings
        AppSettings.getInstance().registerListener(this);
        // register ourselves as listener for changes of the access level
        LicenseManager.getInstance().addAccessListener(this);

        // The scan and update buttons are null-checked, so the layout may leave them out. The
        // layout must contain buttonInfections, because it is used without a check.
        Button button = (Button) findViewById(R.id.buttonFullScan);
        if (button != null)
            button.setOnClickListener(new FullScanButtonListener(this));
        button = (Button) findViewById(R.id.buttonAppScan);
        if (button != null)
            button.setOnClickListener(new AppScanButtonListener(this));

        button = (Button) findViewById(R.id.buttonUpdate);
        if (button != null)
            button.setOnClickListener(new UpdateButtonListener(this));

        button = (Button) findViewById(R.id.buttonInfections);
        button.setOnClickListener(new InfectionsButtonListener(this));
        
        // initially display the various GUI elements correctly
        updateDynamicContents();
        
        // initially fill the infection list on extra large screens
        if (DeviceTypeChecker.isXlarge()) {
            // Fills the list once, then registers it. cleanup unregisters it under the same xlarge
            // check.
            getInfectionList().refresh();
            getInfectionList().register();
        }
    }

    /**
     * Refreshes every dynamic part from the current scanner, updater, settings and license state.
     * It touches views, so it must run on the GUI thread.
     */
    public final void updateDynamicContents() {
        updateScanBarAndButtons();
        updateUpdateBarAndButtons();
        updateLastAppScanText();
        updateLastFullScanText();
        updateLastUpdateText();
        updateNextAutomaticScanText();
        updateNextAutomaticUpdateText();
        updateInfectionsButton();
        
        updateAutomaticScansGui();
        updateAutomaticUpdatesGui();
        
        updateWarningTexts();
    }
    
    public final void updateInfectionsButton() {
        InfectionRegistry.initialize();
        final List<?> infectionList = InfectionRegistry.getInfections();
        final Button infectionsButton = (Button) findViewById(R.id.buttonInfections);
        assert(infectionsButton != null);
        // On xlarge screens the list is inline and the button shows or hides it. Elsewhere the
        // button opens a separate fragment and is enabled only when infections exist.
        if (DeviceTypeChecker.isXlarge()) {
            final View infectionListContainer = findViewById(R.id.infectionListContainer);
            
            // If there are no infections, hide the list and display a button that cannot be clicked.
            if (infectionList.isEmpty()) {
                // An empty list always hides the container and disables the button, resetting its
                // text to the show wording.
                infectionListContainer.setVisibility(View.GONE);
                infectionsButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_infections));
                infectionsButton.setEnabled(false);
            }
            else {
                infectionListContainer.setVisibility(View.VISIBLE);
                infectionsButton.setText(getString(R.string.button_infections_hide));
                infectionsButton.setEnabled(true);
            }
        }
        else {
            infectionsButton.setEnabled(!infectionList.isEmpty());
        }
    }
    
    /**
     * Valid only on xlarge layouts, the only layouts where this list is looked up.
     */
    private InfectionList getInfectionList() {
        assert (DeviceTypeChecker.isXlarge());
        return (InfectionList) findViewById(R.id.infectionList);
    }
    
    /**
     * updateScanButtons disables this button while a full scan runs, so this toggle normally sees
     * either no scan or a quick scan.
     */
    public final void onAppScanClicked() {
        // if not an app-only scan is currently running, start an app-only scan
        if (!isQuickScan(VirusScanner.getInstance().getCurrentScanKind())) {
            startAppScan();
        }
        // else cancel it - thus, toggles between "start app-only scan" and "cancel scan"
        else {
            cancelScan();
        }
    }
    
    /**
     * updateScanButtons disables this button while a quick scan runs, so this toggle normally sees
     * either no scan or a full scan.
     */
    public final void onFullScanClicked() {
        // if no full scan is currently running, start a full scan
        if (!isFullScan(VirusScanner.getInstance().getCurrentScanKind())) {
            startFullScan();
        }
        // else cancel it - thus, toggles between "start full scan" and "cancel scan"
        else {
            cancelScan();
        }        
    }
    
    /**
     * Scans run in TorrilixService; the intent action picks the scan kind. The application context
     * lets the start work without the hosting Activity.
     */
    private void startAppScan() {
        final Intent loader =  new Intent(TorrilixApplication.getAppContext(),
                TorrilixService.class);
        loader.setAction(TorrilixService.scanOnDemandAppOnlyIntent);
        TorrilixApplication.getAppContext().startService(loader);
    }
    
    private void startFullScan() {
        final Intent loader =  new Intent(TorrilixApplication.getAppContext(),
                TorrilixService.class);
        loader.setAction(TorrilixService.scanOnDemandFullIntent);
        TorrilixApplication.getAppContext().startService(loader);
    }
    
    /**
     * Uses the hosting Activity, so this must only be called while the fragment is attached.
     */
    public final void startUpdate() {
        // if an update is currently running, the button offers to cancel it
        if (Updater.getInstance().isUpdateRunning()) {
            cancelUpdate();
            return;
        }
        final Intent loader =  new Intent(getActivity(),
                                          TorrilixService.class);
        loader.setAction(TorrilixService.updateManualIntent);
        getActivity().startService(loader);
    }

    @Override
    protected final int getLayout() {
        return R.layout.anti_virus_screen;
    }

    @Override
    protected final void cleanup() {
        // remove pending callbacks to ensure they don't access any disposed GUI elements
        scanHandler.removeCallbacksAndMessages(null);
        updateHandler.removeCallbacksAndMessages(null);
        preferenceHandler.removeCallbacksAndMessages(null);
        accessHandler.removeCallbacksAndMessages(null);
        
        // Unregisters the list under the same xlarge check that init used to register it.
        if (DeviceTypeChecker.isXlarge()) {
            getInfectionList().unregister();
        }
        // unregister ourselves to ensure the scanner won't have a hanging reference to a destroyed fragment
        VirusScanner.getInstance().removeListener(this);
        // unregister ourselves to ensure the updater won't have a hanging reference to a destroyed fragment
        Updater.getInstance().removeListener(this);
        // unregister ourselves as listener for changes to app settings
        AppSettings.getInstance().unregisterListener(this);
        // release the access listener
        LicenseManager.getInstance().removeAccessListener(this);
    }
    
    private ScanProgressBar getScanProgressBar() {
        return (ScanProgressBar) findViewById(R.id.scanProgressBar);
    }
    
    private UpdateProgressBar getUpdateProgressBar() {
        return (UpdateProgressBar) findViewById(R.id.updateProgressBar);
    }

    /**
     * Scanner callbacks only post a Runnable. The GUI work runs later on the Handler's thread, and
     * cleanup discards it if it has not run yet.
     */
    @Override
    public final void onScanStarted() {
        scanHandler.post(new ScanStartedRunnable(this));
    }
    
    public final void updateScanBarAndButtons() {
        final ScanProgressInfo riSummary = VirusScanner.getInstance().getProgress();
        
        // update the progress bar before the button texts
        getScanProgressBar().setProgress(riSummary);
        updateScanButtons();
    }

    /**
     * Updates what a finished scan changes. The last-scan texts are read again from ScanHistory.
     */
    public final void onScanOrRescanCompleted() {
        // update all items which change when a scan has finished
        updateScanBarAndButtons();
        updateLastAppScanText();
        updateLastFullScanText();
    }
    
    @Override
    public final void onScanCompleted() {
        scanHandler.post(new ScanCompletedRunnable(this));
    }

    @Override
    public final void onInfectedRescanCompleted() {
        scanHandler.post(new RescanCompletedRunnable(this));
    }
    
    @Override
    public final void onScanProgress() {
        scanHandler.post(new ScanProgressRunnable(this));
    }
    
    @Override
    public final void onVirusFound() {
        scanHandler.post(virusFoundRunnable);
    }
    
    @Override
    public final void onVirusRemoved() {
        scanHandler.post(virusRemovedRunnable);
    }
    
    @Override
    public final void onUpdateStarted() {
        updateHandler.post(new UpdateStartedRunnable(this));
    }
    
    public final void updateUpdateBarAndButtons() {
        UpdateProgressInfo progressInfo = Updater.getInstance().getProgress();
        
        // update the progress bar before the button text
        getUpdateProgressBar().setProgress(progressInfo);
        // call method to update the button
        updateButtonUpdate();
    }

    @Override
    public final void onUpdateCompleted(UpdateResult resultCode) {
        updateHandler.post(new UpdateCompletedRunnable(this, resultCode));
    }
    
    @Override
    public final void onUpdateProgress() {
        updateHandler.post(new UpdateProgressRunnable(this));
    }
    
    private void cancelScan() {
        VirusScanner.getInstance().cancelScan();
    }
    
    private void cancelUpdate() {
        Updater.getInstance().cancelUpdate();
    }
    
    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared. The
     * pattern comes from string resources.
     */
    private String dateToString(Date date) {
        final SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.about_license_torrilix_lite_date_format));
        return dateFormat.format(date);
    }
    
    private String timeToString(Date date) {
        final SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.time_format));
        return timeFormat.format(date);
    }
    
    /**
     * Updates the text showing the time of the last app-only scan. The time is taken from the scan history.
     */
    private void updateLastAppScanText() {
        final TextView lastScanTextView = (TextView) findViewById(R.id.textViewAppScan);
        final long scanTime = ScanHistory.getLastScanTime(ScanKind.ON_DEMAND_APP_ONLY);
        
        // 0 from ScanHistory means no on-demand app-only scan is recorded, which shows the
        // never-scanned text.
        if (scanTime != 0) {
            final String date = dateToString(new Date(scanTime)); 
            final String time = timeToString(new Date(scanTime));
            // The format resource takes the date first and the time second.
            final String lastScanText = String.format(
                    TorrilixApplication.getAppContext().getString(R.string.last_app_scan),
                    date, time);
            lastScanTextView.setText(lastScanText);
        }
        else {
            lastScanTextView.setText(TorrilixApplication.getAppContext().getString(R.string.scan_menu_entry_never_scanned));
        }
    }
    
    /**
     * Updates the text showing the time of the last full scan. The time is taken from the scan history.
     */
    private void updateLastFullScanText() {
        final TextView lastScanTextView = (TextView) findViewById(R.id.textViewFullScan);
        final long scanTime = ScanHistory.getLastScanTime(ScanKind.ON_DEMAND_FULL);

        // As with the app-only text, 0 means no on-demand full scan is recorded.
        if (scanTime != 0) {
            final String date = dateToString(new Date(scanTime)); 
            final String time = timeToString(new Date(scanTime));
            final String lastScanText = String.format(
                TorrilixApplication.getAppContext().getString(R.string.last_full_scan),
                date, time);
            lastScanTextView.setText(lastScanText);
        }
        else {
            lastScanTextView.setText(TorrilixApplication.getAppContext().getString(R.string.scan_menu_entry_never_scanned));
        }
    }

    /**
     * Updates the text of the update button depending on whether an update is in progress.
     */
    private void updateButtonUpdate() {
        Button updateButton = (Button) findViewById(R.id.buttonUpdate);
        if (!Updater.getInstance().isUpdateRunning()) {
            // If no update is in progress now, offer to start one
            updateButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_update_now));
        }
        else {
            // If an update is currently in progress, offer to cancel it
            updateButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_cancel));
        }
    }
    
    private void updateScanButtons() {
        final Button appScanButton = (Button) findViewById(R.id.buttonAppScan);
        final Button fullScanButton = (Button) findViewById(R.id.buttonFullScan);
        final ScanKind currentScanKind = VirusScanner.getInstance().getCurrentScanKind();
        
        // Any access level other than NO_ACCESS allows scanning.
        final boolean hasAccess = !LicenseManager.getInstance().getAccessLevel().equals(LicenseLevel.NO_ACCESS);
        
        // A null scan kind means no scan is running.
        if (currentScanKind == null) {
            // no scan currently running - allow to start a scan in both fashions but only if user has access
            appScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_app_only_scan));
            fullScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_full_scan));
            fullScanButton.setEnabled(hasAccess);
            appScanButton.setEnabled(hasAccess);
        }
        else {
            // a quick scan is currently running if the current scan is an app-only scan, on demand
            // or automatic
            final boolean quickScanCurrentlyRunning = AntiVirusScreen.this.isQuickScan(currentScanKind);
            
            // the button of the running scan becomes a cancel button
            if (quickScanCurrentlyRunning) {
                appScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_cancel));
                fullScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_full_scan));
            }
            else {
                appScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_app_only_scan));
                fullScanButton.setText(TorrilixApplication.getAppContext().getString(R.string.button_cancel));
            }
            
            // don't allow to start another scan
            fullScanButton.setEnabled(!quickScanCurrentlyRunning && hasAccess);
            appScanButton.setEnabled(quickScanCurrentlyRunning && hasAccess);
        }
    }
    
    /**
     * Returns true if the given scan kind is an app-only scan, either on demand or automatic.
     */
    private boolean isQuickScan(ScanKind n) {
        // Automatic app-only scans count too, so they also turn the app button into Cancel.
        return (n == ScanKind.ON_DEMAND_APP_ONLY) || (n == ScanKind.AUTOMATIC_APP_ONLY);
    }
    
    /**
     * Returns true if the given scan kind is a full scan, either on demand or automatic.
     */
    private boolean isFullScan(ScanKind n) {
        return (n == ScanKind.ON_DEMAND_FULL) || (n == ScanKind.AUTOMATIC_FULL);
    }
    
    private void enableAutomaticScansCheckBoxAccordingToAccessLevel() {
        final TorrilixCheckBoxPreference checkBoxAutomaticScans =
            (TorrilixCheckBoxPreference) findViewById(R.id.checkBoxAutomaticScans);
        // The checkbox is usable only when the access level is not NO_ACCESS.
        checkBoxAutomaticScans.setEnabled(!LicenseManager.getInstance().getAccessLevel().equals(LicenseLevel.NO_ACCESS));
    }
    
    public final void updateNextAutomaticScanText() {
        final TextView nextAutomaticScanTextView = (TextView) findViewById(R.id.textViewNextAutomaticScan);
        
        final boolean hasAccess = !LicenseManager.getInstance().getAccessLevel().equals(LicenseLevel.NO_ACCESS);

        // Without access, the text only says there is no license, whatever the schedule is.
        if (!hasAccess) {
            nextAutomaticScanTextView.setText(R.string.no_automatic_scans_because_no_license);
        }
        else {
            final long nextScanTime = AppSettings.getInstance().getNextAutomaticScanTime();
            
            // 0 means no automatic scan is scheduled.
            if (nextScanTime == 0) {
                nextAutomaticScanTextView.setText(TorrilixApplication.getAppContext().getString(R.string.next_automatic_scan_none));
            }
            else {
                final String date = dateToString(new Date(nextScanTime));
                final String lastScanText;
                // The wording follows the automatic full-scan setting, not the kind of any scan
                // that is running.
                if (AppSettings.getInstance().isAutomaticFullScan()) {
                    lastScanText = String.format(TorrilixApplication.getAppContext().getString(R.string.next_automatic_full_scan),
                                             date);
                }
                else {
                    lastScanText = String.format(TorrilixApplication.getAppContext().getString(R.string.next_automatic_app_scan),
                                             date);
                }
                nextAutomaticScanTextView.setText(lastScanText);
            }
        }
        
        // Runs on every text refresh, so the checkbox follows access changes too.
        enableAutomaticScansCheckBoxAccordingToAccessLevel();
    }
    
    public final void updateNextAutomaticUpdateText() {
        final TextView registrationDateTextView = (TextView) findViewById(R.id.textViewNextAutomaticUpdate);
        
        final Long timeOfNextUpdate = AppSettings.getInstance().getNextAutomaticUpdateTime();
        
        // The null check must come first. Comparing the Long with 0 unboxes it and would throw on
        // null. Both null and 0 mean none scheduled.
        if ((timeOfNextUpdate == null) || (timeOfNextUpdate == 0)) {
            registrationDateTextView.setText(TorrilixApplication.getAppContext().getString(R.string.next_automatic_update_none));
        }
        else {
            final String date = dateToString(new Date(timeOfNextUpdate));
            final String dateOfLastUpdateText = String.format(
                                                     TorrilixApplication.getAppContext().getString(R.string.next_automatic_update),
                                                     date);
            registrationDateTextView.setText(dateOfLastUpdateText);
        }
    }
    
    public final void updateLastUpdateText() {
        final TextView lastUpdateTextView = (TextView) findViewById(R.id.textViewLastUpdate);
        
        final Long updateTime = AppSettings.getInstance().getLastUpdateTime();
        // Same order as for the next update time: null is checked before the unboxing comparison,
        // and either null or 0 means never updated.
        if ((updateTime == null) || (updateTime == 0)) {
            lastUpdateTextView.setText(getString(R.string.main_menu_update_never_updated));
        }
        else {
            final Date date = new Date(updateTime);
            
            final SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.about_license_torrilix_lite_date_format));
            final String dateStr = dateFormat.format(date);
            
            final SimpleDateFormat timeFormat = new SimpleDateFormat(getString(R.string.time_format));
            final String timeStr = timeFormat.format(date);
            
            final String lastUpdateText = String.format(getString(R.string.main_screen_anti_virus_line2), dateStr, timeStr);
            lastUpdateTextView.setText(lastUpdateText);
        }
    }

    public final void updateWarningTexts() {
        // show a warning if automatic updates are disabled
        findViewById(R.id.warningAutomaticUpdatesDisabled).setVisibility(AppSettings.getInstance().isAutomaticUpdatesEnabled() ? View.GONE : View.VISIBLE);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // post the change handler to the GUI thread, but only while the view is available
        if (isViewAvailable()) {
            preferenceHandler.post(preferenceChangedRunnable);
        }
    }
    
    public final void updateAutomaticScansGui() {
        // Without access the wrapper is hidden even if automatic scans are switched on in the
        // settings.
        final boolean automaticScansEnabled = AppSettings.getInstance().isAutomaticScansEnabled()
                && !LicenseManager.getInstance().getAccessLevel().equals(LicenseLevel.NO_ACCESS);
        
        final View automaticScansWrapper =  findViewById(R.id.automaticScansWrapper);
        automaticScansWrapper.setVisibility(automaticScansEnabled ? View.VISIBLE : View.GONE);
    }
    
    public final void updateAutomaticUpdatesGui() {
        final boolean automaticUpdatesEnabled = AppSettings.getInstance().isAutomaticUpdatesEnabled();
        final View automaticUpdatesWrapper =  findViewById(R.id.automaticUpdatesWrapper);
        automaticUpdatesWrapper.setVisibility(automaticUpdatesEnabled ? View.VISIBLE : View.GONE);
    }
    
    public final void onInfectionsButtonClicked() {       
        // On xlarge screens the inline list is toggled. Elsewhere a separate list fragment is
        // loaded.
        if (DeviceTypeChecker.isXlarge()) {
            final View infectionListContainer = findViewById(R.id.infectionListContainer);
            final Button infectionsButton = (Button) findViewById(R.id.buttonInfections);
            // hide the list if it's currently visible
            if (infectionListContainer.getVisibility() == View.VISIBLE) {
                infectionListContainer.setVisibility(View.GONE);
                infectionsButton.setText(getString(R.string.button_infections));
            }
            // show the list if it's currently hidden
            else {
                infectionListContainer.setVisibility(View.VISIBLE);
                infectionsButton.setText(getString(R.string.button_infections_hide));
            }
        }
        else {
            loadFragment(InfectionListNonXlarge.class);
        }
    }
    
    @Override
    public final void onIgnoreListModified() {
        // we don't need to react to this
    }

    @Override
    public final void onAccessChanged() {
        accessHandler.post(new AccessChangedRunnable(this));
    }

    @Override
    public final boolean activeOnlyAfterInitialUpdate() {
        return true;
    }
}
