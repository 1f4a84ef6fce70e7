package com.telnolin.android.endconsumerappcomponents.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.commonappcomponents.malwaredetection.ScanReason;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.TorrilixShortcuts;
import com.telnolin.android.endconsumerappcomponents.safetystatus.FeatureStatusStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.malwaredetection.ScanScope;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import java.util.ArrayList;
import java.util.List;

/**
 * The anti-virus screen: the scan part ({@link AntiVirusScanFragment}) above the update part
 * ({@link AntiVirusUpdateFragment}). It carries out the action of a shortcut or notification that
 * opened it (start or stop an app scan) and scans the files the user picked in the scan type
 * dialog.
 */
public final class AntiVirusScreen extends TorrilixSubMenuFragment {

    /**
     * The request code under which AntiVirusScanFragment asks the hosting activity to pick files.
     */
    private static final int REQUEST_CODE_PICK_FILES = 42;

    @Override
    protected int getLayout() {
        return R.layout.anti_virus_screen;
    }

    @Override
    protected FeatureStatus getFeatureStatus() {
        return FeatureStatusStorage.updateAntiVirusStatus(getActivity());
    }

    @Override
    protected void init() {
        setFragmentData(R.string.heading_scan);
        // The child fragments survive a restart of this screen, so they are added only once.
        if (getChildFragmentManager().findFragmentById(R.id.antiVirusScanFragmentContainer) == null) {
            getChildFragmentManager().beginTransaction()
                    .add(R.id.antiVirusScanFragmentContainer, new AntiVirusScanFragment())
                    .add(R.id.antiVirusUpdateFragmentContainer, new AntiVirusUpdateFragment())
                    .commit();
        }
        performAction();
    }

    /**
     * Carries out the action passed with the screen once, then forgets it.
     */
    private void performAction() {
        final Bundle arguments = getArguments();
        final String action = arguments == null ? null : arguments.getString(BasicMainScreen.ACTION);
        if (action == null) {
            return;
        }
        arguments.remove(BasicMainScreen.ACTION);
        if (TorrilixShortcuts.START_APP_SCAN.equals(action)) {
            if (TorrilixMalwareDetection.getCurrentScanProgress() == null) {
                TorrilixMalwareDetection.startScan(ScanScope.APP_ONLY, ScanReason.ON_DEMAND_APP_ONLY);
            }
        } else if (TorrilixShortcuts.STOP_APP_SCAN.equals(action)) {
            MalwareDetectionStorage.SCAN_ABORT_REQUESTED_BY_USER.set(true);
            TorrilixMalwareDetection.cancelScan();
        }
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_PICK_FILES || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        final List<Uri> documents = new ArrayList<>();
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                documents.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            documents.add(data.getData());
        }
        if (!documents.isEmpty() && TorrilixMalwareDetection.getCurrentScanProgress() == null) {
            TorrilixMalwareDetection.startScan(documents, null);
        }
    }
}
