/*
 * Drives the malware scan screen: start and cancel buttons, a progress bar, last-scan and
 * next-automatic-scan text, the automatic scan interval and an infections link. While resumed it
 * listens to three sources: scan events through a ScanListenerDelayBatchAdapter, changes to
 * selected MalwareDetectionStorage keys, and Scheduler time changes. Each callback posts its work
 * to a Handler, so the view is only touched on that handler's Looper. Most paths end in
 * updateDynamicContents, which rebuilds every section from static state rather than from the event
 * data. onStart wires the buttons, onResume registers listeners and refreshes everything, and
 * onPause drops pending posts and unregisters.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.Interval;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.malwaredetection.AutomaticScanTask;
import com.telnolin.android.commonappcomponents.malwaredetection.LastScanTimes;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanAbortAllowed;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.scanner.infections.InfectionListNonXlarge;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.ScanProgressBar;
import com.telnolin.android.guicomponents.TextForRelativeTimeGetter;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.guicomponents.preferences.TorrilixIntervalSpinnerPreference;
import com.telnolin.android.guicomponents.preferences.TorrilixPreferenceGroup;
import com.telnolin.android.guicomponents.preferences.ScreenWithPreferences;
import com.telnolin.android.ikaruslicensing.AllowedFeatures;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;
import com.telnolin.android.malwaredetection.ScanProgress;
import com.telnolin.android.malwaredetection.ScanScope;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AntiVirusScanFragment extends Fragment implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener, MalwareDetectionStorage.Listener, Scheduler.Listener, ScreenWithPreferences
{
    /**
     * Forwards scan events to this fragment's DelayedBatchScanListener methods. It only delivers
     * between start() in onResume and stop() in onPause.
     */
    private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);
    /**
     * Separate handlers let onPause clear scan and preference posts independently. A no-argument
     * Handler binds to the Looper of the thread that constructs the fragment.
     */
    private final Handler scanHandler = new Handler();
    private final Handler preferencesListenerHandler = new Handler();
    private final Handler schedulerListenerHandler = new Handler();

    /**
     * One shared instance is posted for every infection-removed event. It only re-checks the total
     * infection count.
     */
    private final Runnable virusRemovedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            updateInfectionsView();
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.anti_virus_scan_fragment, container, false);
    }

    /**
     * Only changes to these keys reach onMalwareDetectionStorageChanged. The interval and
     * waiting-for-charging values are not listed, so they are re-read only when another event
     * triggers a refresh.
     */
    private static List<ObservableKey<?, MalwareDetectionStorage.Listener>> getMalwareDetectionListenerKeys()
    {
        List<ObservableKey<?, MalwareDetectionStorage.Listener>> malwareDetectionListenerKeys = new ArrayList<>();

        malwareDetectionListenerKeys.add(MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS_TO_BE_FULL_SCANS);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_APP_ONLY);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.LAST_SCAN_TIME_AUTOMATIC_FULL);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_APP_ONLY);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.LAST_SCAN_TIME_ON_DEMAND_FULL);
        malwareDetectionListenerKeys.add(MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER);

        return malwareDetectionListenerKeys;
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The start button may be missing from the layout, hence the null check. Permissions are
        // deliberately not part of the enabled state: a user lacking them can still tap and is
        // sent to PermissionsScreen instead of the scan type dialog.
        Button scanButton1 = getView().findViewById(R.id.buttonStartScan);
        if (scanButton1 != null) {
            scanButton1.setEnabled(TorrilixMalwareDetection.isReadyToScan()
                    && EndConsumerAccessChecker.getInstance().getAllowedFeatures() != AllowedFeatures.NONE);
            scanButton1.setOnClickListener(view -> {
                if (PermissionsChecker.isImportantPermissionsGranted(getContext())) {
                    showScanTypeDialog();
                } else {
                    startActivity(new Intent(getContext(), PermissionsScreen.class));
                }
            });
        }

        // Only the click is wired here; visibility and text come from updateScanButtons and
        // cancelScan.
        Button scanButton2 = getView().findViewById(R.id.buttonCancelScan);
        if (scanButton2 != null) {
            scanButton2.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onStopScanClicked();
                }
            });
        }

        // Unlike the scan buttons there is no null check, so the layout must contain
        // buttonInfections.
        Button infectionsButton = getView().findViewById(R.id.buttonInfections);
        infectionsButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                onInfectionsButtonClicked();
            }
        });
    }

    private void updateTextViews() {
        long interval = MalwareDetectionStorage.AUTOMATIC_SCANS_INTERVAL_REQUESTED_BY_USER.get();

        // The interval is in milliseconds and must match exactly. For example, 86400000 = 24 × 60
        // × 60 × 1000 shows the spinner. A value such as 3600000 hides the spinner and shows
        // read-only text from Interval.calculateTime.
        if (getView() != null) {
            // Intervals offered by the spinner: 12 hours, 1 day, 2 days, 1 week
            if (interval == 43200000L
                    || interval == 86400000L
                    || interval == 172800000L
                    || interval == 604800000L) {
                TorrilixIntervalSpinnerPreference intervalSpinnerPreference = getView().findViewById(R.id.scanIntervalPreference);
                intervalSpinnerPreference.setVisibility(View.VISIBLE);

                TextView textViewScanInterval = getView().findViewById(R.id.textViewScanInterval);
                textViewScanInterval.setVisibility(View.GONE);
            } else {
                TorrilixIntervalSpinnerPreference intervalSpinnerPreference = getView().findViewById(R.id.scanIntervalPreference);
                intervalSpinnerPreference.setVisibility(View.GONE);

                TextView textViewScanInterval = getView().findViewById(R.id.textViewScanInterval);
                textViewScanInterval.setVisibility(View.VISIBLE);
                textViewScanInterval.setText(Interval.calculateTime(interval));
            }
        }
    }

    /**
     * The choice is resolved by comparing the tapped label with the same string resources, not by
     * its position. If two of these strings had identical text, the first matching branch would
     * win.
     */
    private void showScanTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        // Built on the application context, while the dialog itself uses the fragment's context.
        ArrayAdapter<String> scanTypes = new ArrayAdapter<>(TorrilixApplication.getContext(), R.layout.scan_type_list_item);

        scanTypes.add(getString(R.string.radio_button_autoscan_quick));
        scanTypes.add(getString(R.string.radio_button_autoscan_full));
        scanTypes.add(getString(R.string.manual_file_scan));

        builder.setAdapter(scanTypes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String selectedItem = scanTypes.getItem(which);
                if (selectedItem != null && selectedItem.equals(getString(R.string.radio_button_autoscan_quick))) {
                    onAppScanClicked();
                } else if (selectedItem != null && selectedItem.equals(getString(R.string.radio_button_autoscan_full))) {
                    onFullScanClicked();
                } else if (selectedItem != null && selectedItem.equals(getString(R.string.manual_file_scan))) {
                    onFileScanClicked();
                }

                // Dismissed for every choice, including one that matches no branch.
                dialog.dismiss();
            }
        });

        builder.show();
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        // Listeners were removed in onPause, so changes made while paused were missed. The full
        // refresh at the end of this sequence catches up on them.
        new TorrilixPreferenceGroup(this).initializeAll();
        scanListenerAdapter.start();
        MalwareDetectionStorage.registerListener(this, getMalwareDetectionListenerKeys());
        Scheduler.addListener(this);
        updateDynamicContents();
    }

    @Override
    public final ViewGroup getPreferenceViewContainer()
    {
        // Returns null when the view has not been created or has already been destroyed.
        return (ViewGroup)getView();
    }

    private void updateDynamicContents()
    {
        // Every update below goes through getView(), and several dereference the result without a
        // null check. This guard skips the refresh when the fragment is detached or its activity
        // is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        updateScanBarAndButtons();
        updateScanText();
        updateNextAutomaticScanText();
        updateInfectionsView();
        updateAutomaticScansGui();
        updateTextViews();
    }


    /**
     * Zero hides the wrapper; only a positive count shows it.
     */
    private void updateInfectionsView()
    {
        int infectionCount = TorrilixMalwareDetection.getTotalInfectionCount();

        getView().findViewById(R.id.infectionsWrapper).setVisibility(infectionCount > 0 ? View.VISIBLE : View.GONE);
    }

    private void onAppScanClicked()
    {
        // A null progress means no scan is running, so repeated taps during a scan are ignored.
        if (TorrilixMalwareDetection.getCurrentScanProgress() == null) {
            TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
        }
    }

    private void onFileScanClicked()
    {
        // Opens the system document picker, allowing several files of any MIME type. The request
        // is issued on the activity, so the result goes to the activity's onActivityResult with
        // request code 42, not to this fragment.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");

        getActivity().startActivityForResult(intent, 42);
    }

    private void onFullScanClicked()
    {
        if (TorrilixMalwareDetection.getCurrentScanProgress() == null) {
            TorrilixMalwareDetection.startScan(ScanScope.FULL, ScanReason.ON_DEMAND_FULL);
        }
    }

    /**
     * Does not stop anything itself; the engine call is made in onStopScanClicked. This only turns
     * the cancel button into a disabled "stopping" label and keeps it visible.
     */
    private void cancelScan()
    {
        Button scanButton = getView().findViewById(R.id.buttonCancelScan);

        scanButton.setText(getActivity().getString(R.string.stopping_scan));
        scanButton.setEnabled(false);
        scanButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Pending scan and preference posts are dropped, so none of them run against the paused
        // screen. Scheduler posts instead check getActivity() when they run.
        scanHandler.removeCallbacksAndMessages(null);
        preferencesListenerHandler.removeCallbacksAndMessages(null);
        scanListenerAdapter.stop();
        MalwareDetectionStorage.unregisterListener(this);
        Scheduler.removeListener(this);
    }

    @Override
    public final void onIgnoreListModified(ScanEvent scanEvent) { /* Not needed. */ }

    private ScanProgressBar getScanProgressBar()
    {
        // Assumes the view exists; callers reach this only from resumed-state updates.
        return getView().findViewById(R.id.scanProgressBar);
    }

    @Override
    public final void onScanStarted(ScanEvent scanEvent)
    {
        // Only the bar, the buttons and the last-scan text change on start. Infections and
        // automatic-scan sections wait until completion.
        scanHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateScanBarAndButtons();
                updateScanText();
            }
        });
    }

    private void updateScanBarAndButtons()
    {
        ScanProgress currentScanProgress = TorrilixMalwareDetection.getCurrentScanProgress();
        // Passes null when no scan is running.
        getScanProgressBar().setProgress(currentScanProgress);
        updateScanButtons();
    }

    @Override
    public final void onScanCompleted(ScanEvent scanEvent)
    {
        // Completion refreshes everything, so the last-scan time, the infection wrapper and the
        // buttons reflect the finished scan.
        scanHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateDynamicContents();
            }
        });
    }

    @Override
    public final void onScanProgress(ScanEvent scanEvent)
    {
        scanHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                updateScanBarAndButtons();
            }
        });
    }

    @Override
    public final void onInfectionFound(ScanEvent scanEvent)
    {
        // This path only enables the infections button; nothing in the callbacks disables it
        // again.
        scanHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getView() != null) {
                    Button viewInfections = getView().findViewById(R.id.buttonInfections);
                    viewInfections.setEnabled(true);
                }
            }
        });
    }

    @Override
    public final void onInfectionRemoved(ScanEvent scanEvent)
    {
        scanHandler.post(virusRemovedRunnable);
    }

    private void onStopScanClicked()
    {
        // The abort flag is set first. Any refresh that runs updateScanButtons while the scan is
        // still reported as running then shows the stopping state instead of re-enabling Cancel.
        // The flag is also a registered storage key, so setting it triggers a refresh on its own.
        MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.set(true);
        TorrilixMalwareDetection.cancelScan();
        cancelScan();
    }

    private void updateScanText()
    {
        TextView scan = getView().findViewById(R.id.textViewScan);
        // Hidden while a scan runs. When idle, a last scan time of 0 means "never scanned"; any
        // other value is shown relative to now.
        if (TorrilixMalwareDetection.getCurrentScanProgress() == null) {
            scan.setVisibility(View.VISIBLE);

            long timeOfLastScan = LastScanTimes.getLastScanTime();
            if (timeOfLastScan == 0) {
                scan.setText(getActivity().getString(R.string.scan_menu_entry_never_scanned));
            } else {
                String scanText = getActivity().getString(R.string.scan_menu_entry_last_scan_info);
                Date pointOfLastScan = new Date(timeOfLastScan);
                scan.setText(TextForRelativeTimeGetter.getTextForRelativeTime(scanText, pointOfLastScan));
            }
        } else {
            scan.setVisibility(View.GONE);
        }
    }

    private boolean isScanningAllowed() {
        // Stricter than the start button's enabled state because it also requires the important
        // permissions. It gates the automatic scan and next-scan sections.
        return TorrilixMalwareDetection.isReadyToScan()
                && EndConsumerAccessChecker.getInstance().getAllowedFeatures() != AllowedFeatures.NONE
                && PermissionsChecker.isImportantPermissionsGranted(getContext());
    }

    private void updateScanButtons()
    {
        Button scanButton1 = getView().findViewById(R.id.buttonStartScan);
        Button scanButton2 = getView().findViewById(R.id.buttonCancelScan);

        // A running scan is detected here through ScanReason.getCurrent() instead of scan
        // progress. When a scan runs but cancelling is not allowed, only the start button is
        // hidden and the cancel button is left as it was.
        ScanReason scanReason = ScanReason.getCurrent();
        boolean cancelAllowed = ScanAbortAllowed.CANCEL_ALLOWED.get(getActivity());

        if (scanReason != null) {
            scanButton1.setVisibility(View.GONE);
            if (cancelAllowed) {
                if (MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.get() == false) {
                    scanButton2.setEnabled(true);
                    scanButton2.setText(getString(R.string.button_cancel));
                    scanButton2.setVisibility(View.VISIBLE);
                } else {
                    cancelScan();
                }
            }
        } else {
            scanButton1.setEnabled(TorrilixMalwareDetection.isReadyToScan()
                    && EndConsumerAccessChecker.getInstance().getAllowedFeatures() != AllowedFeatures.NONE);
            scanButton1.setVisibility(View.VISIBLE);
            scanButton2.setVisibility(View.GONE);
        }
    }

    /**
     * Enabled only when scanning is allowed and the boolean resource permits preference changes;
     * otherwise it is disabled. The check is skipped when the layout has no such checkbox.
     */
    private void enableAutomaticScansCheckBoxAccordingToPurchaseType()
    {
        View automaticScansCheckBox = getView().findViewById(R.id.checkBoxAutomaticScans);

        if (automaticScansCheckBox != null) {
            automaticScansCheckBox.setEnabled(isScanningAllowed() && getResources().getBoolean(R.bool.can_user_change_preferences));
        }
    }

    private void updateNextAutomaticScanText()
    {
        if (getView() != null) {
            TextView nextAutomaticScan = getView().findViewById(R.id.textViewNextAutomaticScan);
            if (isScanningAllowed()) {
                // A time of 0 means no automatic scan task is scheduled.
                long nextScanTime = Scheduler.getRecurringTaskTime(TorrilixApplication.getContext(), AutomaticScanTask.class);
                if (nextScanTime == 0) {
                    nextAutomaticScan.setText(getActivity().getString(R.string.next_automatic_scan_none));
                } else if (MalwareDetectionStorage.WAITING_FOR_CHARGING.get()) {
                    nextAutomaticScan.setText(R.string.waiting_for_charging);
                } else if (nextScanTime > new Date().getTime()) {
                    boolean fullScan = MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS_TO_BE_FULL_SCANS.get();
                    // Picks the full or app-only wording from the user's automatic scan type. The
                    // scheduled time alone does not carry it.
                    int messageId = fullScan ? R.string.next_automatic_full_scan : R.string.next_automatic_app_scan;

                    nextAutomaticScan.setText(TextForRelativeTimeGetter.getTextForRelativeTime(getActivity().getString(messageId), new Date(nextScanTime)));
                }
            } else {
                // Cleared rather than hidden, so the view keeps its place in the layout.
                nextAutomaticScan.setText("");
            }

            enableAutomaticScansCheckBoxAccordingToPurchaseType();
        }
    }

    private void onPreferenceChanged()
    {
        // The refresh runs on the handler's Looper. By then the fragment may be detached, so
        // getActivity() is checked again inside the post.
        preferencesListenerHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() != null) {
                    updateDynamicContents();
                }
            }
        });
    }

    @Override
    public final void onMalwareDetectionStorageChanged(ObservableKey<?, MalwareDetectionStorage.Listener> key)
    {
        onPreferenceChanged();
    }

    private void updateAutomaticScansGui()
    {
        View automaticScansWrapper = getView().findViewById(R.id.automaticScansWrapper);
        if (automaticScansWrapper != null) {
            boolean wantsAutomaticScans = MalwareDetectionStorage.USER_WANTS_AUTOMATIC_SCANS.get();
            boolean scanningAllowed = isScanningAllowed();
            // Shown only when the user wants automatic scans and scanning is allowed; either being
            // false hides the section.
            automaticScansWrapper.setVisibility(wantsAutomaticScans && scanningAllowed ? View.VISIBLE : View.GONE);
        }
    }

    private void onInfectionsButtonClicked()
    {
        // The cast requires the parent fragment to be an TorrilixSubMenuFragment. A null parent or
        // any other type fails here.
        TorrilixSubMenuFragment subMenuFragment = (TorrilixSubMenuFragment)getParentFragment();

        // The parent sub-menu swaps in the infection list.
        subMenuFragment.loadFragment(InfectionListNonXlarge.class);
    }

    @Override
    public final void onScheduledTimesChanged()
    {
        // A schedule change can only alter the next-scan text, so only that section and the
        // checkbox state are refreshed.
        schedulerListenerHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (getActivity() != null) {
                    updateNextAutomaticScanText();
                }
            }
        });
    }
}
