package com.telnolin.android.commonappcomponents;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.telnolin.android.commonappcomponents.log.InternalLog;
import com.telnolin.android.commonappcomponents.log.InternalLogStorage;
import com.telnolin.android.internal.utils.Imei;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.utils.TorrilixLog;

import java.util.ArrayList;
import java.util.List;

final class CommonAppInitialization
{
    private CommonAppInitialization()
    {
    }

    private static native boolean setUniqueDeviceIdImpl(String uniqueDeviceId);
    private static native boolean setAndroidIdImpl(String androidId);

    /**
     * Passing false removes the logger, so the internal log stops.
     */
    private static void enableAdvancedLogging(boolean enable)
    {
        if (enable)
        {
            // Any failure is logged and swallowed, so initialization continues without the
            // internal log.
            try
            {
                // Clear the internal log if it has grown too large.
                if (InternalLog.getFileSize() > 20_000_000)
                {
                    InternalLog.clear();
                }

                TorrilixLog.setImplementation(new InternalLog());
            }
            catch (Exception e)
            {
                Log.e("Error setting internal log: "+e);
            }
        }
        else
        {
            TorrilixLog.setImplementation(null);
        }
    }

    static void startInitialization(Context context, String versionCodeAndName,
            TorrilixApplication.DebugOptions debugOptions)
    {
        // Load the native library
        System.loadLibrary("torrilix_android_commonappcomponents");

        boolean advancedLoggingForDebugEnabled = debugOptions == TorrilixApplication.DebugOptions.DEBUG;

        // Advanced logging is on if either the DEBUG option is set or the user has asked for it.
        enableAdvancedLogging(advancedLoggingForDebugEnabled || InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get());

        // Always listen for changes to InternalLogStorage.USER_WANTS_ADVANCED_LOGGING (and not just when debugging).
        List<ObservableKey<?, InternalLogStorage.Listener>> internalLogKeys = new ArrayList<>();
        internalLogKeys.add(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING);
        InternalLogStorage.registerListener(new InternalLogStorage.Listener()
        {
            @Override
            public void onInternalLogStorageChanged(
                    ObservableKey<?, InternalLogStorage.Listener> key)
            {
                // Only the stored setting is checked here; the debug option is not considered.
                enableAdvancedLogging(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get());
            }
        }, internalLogKeys);

        // Only set uniqueDeviceId if user has granted permission to read the phone state...
        // That's required for IMEI and serial number to be retrieved.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED)
        {
            // Both native setters run only with READ_PHONE_STATE granted; their boolean results
            // are ignored.
            setUniqueDeviceIdImpl(Imei.get(context));

            setAndroidIdImpl(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        }

        Log.i(versionCodeAndName);
    }

    @SuppressWarnings("UnusedParameters")
    static void endInitialization(Context context)
    {
        // Does nothing at the moment.
    }
}
