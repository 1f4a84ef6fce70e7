package com.telnolin.android.privacycontrol;

import android.content.Context;

import com.telnolin.android.internal.privacycontrol.WeightsManager;
import com.telnolin.android.internal.utils.Log;

/**
 * Main class of the Privacy Control system
 */
public final class TorrilixPrivacyControl {
    /**
     * Initializes Privacy Control by loading the permission weights.
     * <p/>
     *
     * Developers are supposed to call this method as soon as possible.
     *
     * <p/>
     *
     * @param context The context to be used.
     * @throws NullPointerException If {@code context} is {@code null}
     */
	public static void initialize(final Context context) {
        if (context == null)
            throw new NullPointerException("context cannot be null");

        // Only the first call loads the weights. The lock stops two concurrent first calls from
        // both loading them.
        synchronized (TorrilixPrivacyControl.LOCK) {
            if (applicationContext != null) {
                // multiple initializations are not prohibited, but logged and ignored silently
                Log.w("Multiple initialize calls, returning");
                return;
            }
        
            // Assigned before the weights load. If WeightsManager.initialize throws, later calls
            // still treat Privacy Control as initialized and return early.
            final Context appContext = context.getApplicationContext();
            applicationContext = appContext != null ? appContext : context;

            WeightsManager.initialize(context);
        }
	}

    private static final Object LOCK = new Object();

    private static Context applicationContext;

}
