/*
 * Maintains launcher dynamic shortcuts for the malware scanner: start scan, stop scan, and
 * infection list. Each one opens LoadingActivity with a screen id and an "action" extra naming the
 * shortcut. If scanning is not ready at construction, the start shortcut is published after the
 * first completed database update, and scan events are followed from then on. Scan start swaps the
 * start shortcut for the stop one, scan completion swaps back, the first infection adds the
 * infection shortcut, and removing the last infection disables it. Id lookups go through
 * getShortcuts, which returns only mutable dynamic shortcuts and compares ids ignoring case.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;

import com.telnolin.android.databaseupdates.DatabaseUpdateEvent;
import com.telnolin.android.databaseupdates.DatabaseUpdateResult;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdater;
import com.telnolin.android.databaseupdates.TorrilixDatabaseUpdaterListener;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetectionNotInitializedException;
import com.telnolin.android.malwaredetection.TorrilixScanListener;
import com.telnolin.android.malwaredetection.ScanEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TorrilixShortcuts {

    /**
     * These ids are used both as shortcut ids and as the "action" extra, so LoadingActivity can
     * tell which shortcut launched it.
     */
    private static final String INFECTION_LIST = "infection_list";
    public static final String START_APP_SCAN = "start_app_scan";
    public static final String STOP_APP_SCAN = "stop_app_scan";

    private final Context context;
    private final ShortcutManager shortcutManager;

    /**
     * A TorrilixMalwareDetectionNotInitializedException thrown inside the try block is caught
     * here: it is logged and all three shortcuts are removed instead of being rethrown.
     */
    public TorrilixShortcuts(Context context) throws TorrilixMalwareDetectionNotInitializedException {
        this.context = context;
        shortcutManager = context.getSystemService(ShortcutManager.class);
        try {
            // The database update listener is added only when scanning is not ready at this first
            // check; it later removes itself and registers the scan listener.
            if (!TorrilixMalwareDetection.isReadyToScan()) {
                TorrilixDatabaseUpdater.registerListener(new TorrilixDatabaseUpdaterListener() {

                    @Override
                    public void onPermissionNotAvailable(String permision) {
                    }


                    @Override
                    public void onDatabaseUpdateStarted (DatabaseUpdateEvent event) {}

                    @Override
                    public void onDatabaseUpdateProgress (DatabaseUpdateEvent event) {}

                    @Override
                    public void onDatabaseUpdateCompleted (DatabaseUpdateResult result,
                                                           DatabaseUpdateEvent event) {
                        // A start shortcut left from an earlier run is kept as it is; scan events
                        // are followed from the first completed update on in either case.
                        if (!isShortcutCreated(START_APP_SCAN)) {
                            enableShortcut(START_APP_SCAN);
                            addScanShortcut();
                        }
                        // Unregistering inside the callback means only the first completed update
                        // acts on the shortcuts.
                        TorrilixDatabaseUpdater.unregisterListener(this);
                        registerTorrilixScanListener();
                    }
                });
            }
            // When scanning is already ready, scan events are followed at once and no database
            // update is awaited.
            if (TorrilixMalwareDetection.isReadyToScan()) {
                registerTorrilixScanListener();
            }

        } catch (TorrilixMalwareDetectionNotInitializedException e) {
            Log.e("can not initialize shortcuts" + e);
            removeAllShortcuts();
        }
    }

    private void registerTorrilixScanListener() {
        TorrilixMalwareDetection.registerScanListener(new TorrilixScanListener() {
            @Override
            public void onInfectionFound(ScanEvent event) {
                // Only the first infection publishes the shortcut; later infections find it
                // already present and do nothing.
                if (!isShortcutCreated(INFECTION_LIST)) {
                    enableShortcut(INFECTION_LIST);
                    addInfectionShortcut();
                }
            }

            @Override
            public void onInfectionRemoved(ScanEvent event) {
                // The shortcut is disabled only when the total reaches zero; with two infections,
                // removing one leaves a count of 1 and the shortcut stays.
                if (TorrilixMalwareDetection.getTotalInfectionCount() == 0) {
                    disableShortcut(INFECTION_LIST);
                }
            }

            @Override
            public void onIgnoreListModified(ScanEvent event) {
            }

            // Disables stop and enables start before republishing the start shortcut, reversing
            // the changes made in onScanStarted.
            @Override
            public void onScanCompleted(ScanEvent event) {
                disableShortcut(STOP_APP_SCAN);
                enableShortcut(START_APP_SCAN);
                addScanShortcut();
            }

            @Override
            public void onScanStarted(ScanEvent event) {
                disableShortcut(START_APP_SCAN);
                enableShortcut(STOP_APP_SCAN);
                addStopShortcut();
            }

            @Override
            public void onScanProgress(ScanEvent event) {
            }


        });
    }

    /**
     * Builds a fresh start-scan shortcut on each call and publishes it as a dynamic shortcut.
     */
    public void addScanShortcut() {
        ShortcutInfo shortcut = createShortcutForAppScan();
        shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));
    }

    public void addInfectionShortcut() {
        ShortcutInfo shortcut = createShortcutForInfections();
        shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));
    }

    private void addStopShortcut() {
        ShortcutInfo shortcut = createShortcutForStopAppScan();
        shortcutManager.addDynamicShortcuts(Arrays.asList(shortcut));
    }

    /**
     * Opens the antivirus menu entry with the start action; the short and long labels use the same
     * quick-scan string.
     */
    private ShortcutInfo createShortcutForAppScan() {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        // "torrilixScreenToLoad" selects the main menu entry, and "action" tells which shortcut
        // launched the activity.
        intent.putExtra("torrilixScreenToLoad",
                R.id.mainMenuAntiVirus);
        intent.putExtra("action", START_APP_SCAN);

        ShortcutInfo.Builder builder = buildShortcutInfo(START_APP_SCAN);
        builder.setShortLabel(context.getString(R.string.radio_button_autoscan_quick));
        builder.setLongLabel(context.getString((R.string.radio_button_autoscan_quick)));
        builder.setIcon(Icon.createWithResource(context,
                R.mipmap.app_scan_shortcut));
        builder.setIntent(intent);

        return builder.build();
    }

    private ShortcutInfo createShortcutForInfections() {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("torrilixScreenToLoad",
                R.id.mainMenuInfectionList);
        intent.putExtra("action", INFECTION_LIST);

        ShortcutInfo.Builder builder = buildShortcutInfo(INFECTION_LIST);
        builder.setShortLabel(context.getString(R.string.heading_infections));
        builder.setLongLabel(context.getString(R.string.heading_infections));
        builder.setIcon(Icon.createWithResource(context,
                R.mipmap.infection_shortcut));

        builder.setIntent(intent);
        return builder.build();
    }

    /**
     * Opens the same antivirus entry as the start shortcut, but with the stop action and the
     * cancel-button text as its label.
     */
    private ShortcutInfo createShortcutForStopAppScan() {
        Intent intent = new Intent(context, LoadingActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("torrilixScreenToLoad",
                R.id.mainMenuAntiVirus);
        intent.putExtra("action", STOP_APP_SCAN);

        ShortcutInfo.Builder builder = buildShortcutInfo(STOP_APP_SCAN);

        builder.setShortLabel(context.getString(R.string.button_cancel));
        builder.setLongLabel(context.getString(R.string.button_cancel));

        builder.setIcon(Icon.createWithResource(context, R.mipmap.app_scan_cancel_shortcut));

        builder.setIntent(intent);
        return builder.build();
    }

    private ShortcutInfo.Builder buildShortcutInfo(String shortcut) {
        return new ShortcutInfo.Builder(context, shortcut);
    }

    /**
     * Removes every mutable dynamic shortcut whose id matches ignoring case; if none match,
     * nothing happens. Immutable shortcuts are never removed because getShortcuts filters them
     * out.
     */
    public void removeShortcut(String shortcutId) {
        for (ShortcutInfo shortcut : getShortcuts()) {
            if (shortcut.getId().equalsIgnoreCase(shortcutId)) {
                shortcutManager.removeDynamicShortcuts(Arrays.asList(shortcut.getId()));
            }
        }
    }


    private void removeAllShortcuts() {
        removeShortcut(START_APP_SCAN);
        removeShortcut(STOP_APP_SCAN);
        removeShortcut(INFECTION_LIST);
    }

    /**
     * Builds a new list on each call and drops immutable entries, so the enable, disable, remove
     * and lookup helpers act only on mutable dynamic shortcuts.
     */
    private List<ShortcutInfo> getShortcuts() {
        List<ShortcutInfo> allShortcutInfos = shortcutManager.getDynamicShortcuts();

        List<ShortcutInfo> filteredShortcutInfos = new ArrayList<>();

        for (ShortcutInfo shortcutInfo : allShortcutInfos) {
            if (!shortcutInfo.isImmutable()) {
                filteredShortcutInfos.add(shortcutInfo);
            }
        }
        return filteredShortcutInfos;
    }


    private boolean isShortcutCreated(String shortcutId) {
        for (ShortcutInfo shortcut : getShortcuts()) {
            if (shortcut.getId().equalsIgnoreCase(shortcutId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only on a mutable dynamic shortcut that currently exists; an unknown id is ignored.
     */
    private void disableShortcut(String shortcutId) {
        for (ShortcutInfo shortcut : getShortcuts()) {
            if (shortcut.getId().equalsIgnoreCase(shortcutId)) {
                shortcutManager.disableShortcuts(Arrays.asList(shortcut.getId()));
            }
        }
    }

    private void enableShortcut(String shortcutId) {
        for (ShortcutInfo shortcut : getShortcuts()) {
            if (shortcut.getId().equalsIgnoreCase(shortcutId)) {
                shortcutManager.enableShortcuts(Arrays.asList(shortcut.getId()));
            }
        }
    }
}
