/*
 * Fragment listing the current infections under the infections heading, which falls back to
 * AntiVirusScreen when the infection count reaches zero. On init it either sends the user to
 * PermissionsScreen when a needed permission is missing after setup, or refreshes the list view
 * and starts its scan listener adapter, which cleanup stops again. Of the scan callbacks only
 * onInfectionRemoved acts.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.telnolin.android.commonappcomponents.malwaredetection.ScanListenerDelayBatchAdapter;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.common.AntiVirusScreen;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.InfectionList;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.ScanEvent;

public final class InfectionListNonXlarge extends TorrilixSubMenuFragment implements ScanListenerDelayBatchAdapter.DelayedBatchScanListener {

    /**
     * Created per fragment with this fragment as the listener; started in init and stopped in
     * cleanup.
     */
    private final ScanListenerDelayBatchAdapter scanListenerAdapter = new ScanListenerDelayBatchAdapter(this);

    @Override
    protected int getLayout() {
        return R.layout.infection_list_non_xlarge;
    }

    @Override
    protected void init() {
        this.setFragmentData(R.string.heading_infections);

        // With no infections it loads AntiVirusScreen, yet init keeps running the checks below.
        if (TorrilixMalwareDetection.getTotalInfectionCount() == 0) {
            loadFragment(AntiVirusScreen.class);
        }

        // Checked only after setup is done; a missing READ_PHONE_STATE, write or read permission
        // each cause the redirect on its own.
        if (EndConsumerGuiStorage.SETUP_COMPLETED.get() &&
                (TorrilixPermissionChecker.getMissingPermissions(getContext()).contains(Manifest.permission.READ_PHONE_STATE) ||
                        !TorrilixPermissionChecker.hasWritePermission(getContext()) ||
                        !TorrilixPermissionChecker.hasReadPermission(getContext()))) {
            // if the permissions are missing, redirects to the PermissionScreen
            final Intent mIntent = new Intent(getActivity(), PermissionsScreen.class);
            getActivity().startActivity(mIntent);
            // On this path the adapter is never started, so no scan events reach this fragment.
            getActivity().finish();
        } else {
            final InfectionList infectionList = (InfectionList) findViewById(R.id.infectionlist);
            // Guard for a layout that lacks the list view.
            if (null != infectionList) {
                infectionList.updateInfections();
            }

            scanListenerAdapter.start();

            // keep the soft keyboard hidden
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // Clear the action argument after resuming
        final Bundle args = getArguments();
        // Removing the key means a later resume or read of the arguments no longer sees the action
        // that opened the fragment.
        if(args != null && args.containsKey("action")) {
            args.remove("action");
        }
    }

    @Override
    protected void updateDynamicContents() {
        // empty
    }

    @Override
    protected void cleanup() {
        scanListenerAdapter.stop();
    }

    @Override
    public void onScanStarted(ScanEvent event) {
        // empty
    }

    @Override
    public void onScanProgress(ScanEvent event) {
        // empty
    }

    @Override
    public void onScanCompleted(ScanEvent event) {
        // empty
    }

    @Override
    public void onInfectionFound(ScanEvent event) {
        // empty
    }

    @Override
    public void onInfectionRemoved(final ScanEvent event) {
        // Uses the total infection count, as init does; reaching zero switches to AntiVirusScreen.
        if (TorrilixMalwareDetection.getTotalInfectionCount() == 0) {
            loadFragment(AntiVirusScreen.class);
        }
    }

    @Override
    public void onIgnoreListModified(ScanEvent event) {
        // empty
    }

    @Override
    protected FeatureStatus getFeatureStatus() {
        // This screen reports no feature status.
        return null;
    }

}
