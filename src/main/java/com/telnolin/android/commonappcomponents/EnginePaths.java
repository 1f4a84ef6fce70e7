/*
 * Resolves the directories for the scan engine and the anti-spam engine. Each uses the app's data
 * directory when TorrilixApplication allows that engine to update, and a library directory
 * otherwise. The constants are computed once at class load from the application context, while the
 * two methods recompute on every call.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;

import java.io.File;

public final class EnginePaths {

    /**
     * When updates are not allowed, this value is dataDir plus "/lib/", while the method below
     * returns nativeLibraryDir.
     */
    public static final File SCAN_ENGINE_PATH = new File(TorrilixApplication.getContext().getApplicationInfo().dataDir
            + (TorrilixApplication.isT3UpdateAllowed() ? "" : "/lib/") );
    public static final File ANTI_SPAM_ENGINE_PATH = new File(TorrilixApplication.getContext().getApplicationInfo().dataDir
            + (TorrilixApplication.isAntiSpamUpdateAllowed() ? "" : "/lib/") );

    private EnginePaths() {

    }

    public static File getDirectoryToScanEngine(final Context context) {

        return TorrilixApplication.isT3UpdateAllowed() ? new File(TorrilixApplication.getContext().getApplicationInfo().dataDir)
                : new File(context.getApplicationInfo().nativeLibraryDir);

    }

    public static File getDirectoryToAntiSpamEngine(final Context context) {

        return TorrilixApplication.isAntiSpamUpdateAllowed() ? new File(TorrilixApplication.getContext().getApplicationInfo().dataDir)
                : new File(context.getApplicationInfo().nativeLibraryDir);

    }

}
