/*
 * Keeps the CPU awake during updates: init creates one partial wake lock and registers a
 * CommonAppUpdater listener that acquires it when the scan engine step starts and releases it when
 * any update completes. Each call to init adds another lock and listener.
 */
package com.telnolin.android.commonappcomponents.updates;

import android.content.Context;
import android.os.PowerManager;

import com.telnolin.android.internal.utils.Log;

/**
 * A utility class required to acquire and release a wake lock while the application updates
 */
final class UpdateWakeLock {
    private static final String WAKE_LOCK_TAG = "com.telnolin.android.commonappcomponents.updates:UpdateWakeLock";

    /**
     * Private constructor to prevent instantiation of this class
     */
    private UpdateWakeLock() {
    }

    static void init(final Context context) {
        final PowerManager.WakeLock wakeLock =
                ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        WAKE_LOCK_TAG);

        CommonAppUpdater.registerListener(new CommonAppUpdaterListener() {
            @Override
            public void onUpdateStarted(CommonAppUpdater.Step step) {
                // Only the scan engine step acquires the lock; other steps leave it as it is.
                if (step == CommonAppUpdater.Step.SCAN_ENGINE) {
                    Log.i("Acquiring " + WAKE_LOCK_TAG);
                    wakeLock.acquire();
                }
            }

            @Override
            public void onUpdateCompleted(CommonAppUpdateResult result) {
                Log.i("Releasing " + WAKE_LOCK_TAG);
                // A completed update may never have reached the scan engine step, and releasing a
                // lock that is not held throws.
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }

            @Override
            public void onUpdateProgress() {
            }
        });
    }
}
