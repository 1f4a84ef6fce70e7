/*
 * Switches an app's USSD-handling activity on and off through the package manager and checks
 * whether it currently handles tel links by default. Every method uses the context and activity
 * class stored by initialize, so initialize must run first. Activation enables the activity,
 * briefly enables the selection helper, and launches a tel intent carrying the test string. It
 * also flags the dialog handler so that handler's later onPause and onResume can report the result
 * via isActivated.
 */
package com.telnolin.android.ussd;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.telnolin.android.internal.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A helper class for enabling or disabling a {@link UssdActivity}. Make sure that
 * {@link #initialize(Context, Class)} is called for enabling or disabling an {@link UssdActivity}.
 */
public final class UssdBlockEnabler {

    private static Class<? extends UssdActivity> staticUssdActivityClass;

    private static Context staticContext;

    private UssdBlockEnabler() {
    }

    private static ComponentName getSelectionHelperComponentName() {
        return new ComponentName(staticContext, UssdActivity.SelectionHelper.class);
    }

    private static void enableSelectionHelper() {
        staticContext.getPackageManager().setComponentEnabledSetting(getSelectionHelperComponentName(), PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private static void disableSelectionHelper() {
        staticContext.getPackageManager().setComponentEnabledSetting(getSelectionHelperComponentName(), PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Activates the {@link UssdActivity}.
     */
    public static void activate() {
        setPackageManagerSetting(true);

        Log.i("USSD: sending test string");

        try {
            // The selection helper stays enabled only around the launch of the test intent, and
            // the finally block disables it again even if startActivity throws.
            enableSelectionHelper();

            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Uri.fromParts encodes the # characters, which is why UssdActivity also recognises
            // %23; UssdActivity finishes at once on seeing the test string.
            intent.setData(Uri.fromParts("tel", "*#" + UssdActivity.USSD_TEST_STRING + "#", null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Set before starting the activity, so the dialog handler's next onPause is attributed
            // to this launch.
            UssdEnablerDialogHandler.informThatUssdEnablerIsEnabling();
            staticContext.startActivity(intent);
        } finally {
            disableSelectionHelper();
        }
    }

    /**
     * Deactivates the {@link UssdActivity}.
     */
    public static void deactivate() {
        setPackageManagerSetting(false);
    }

    /**
     * Returns whether {@link UssdActivity} is activated and set as the default handler.
     *
     * @return whether {@link UssdActivity} is activated
     */
    public static boolean isActivated() {
        final PackageManager packageManager = staticContext.getPackageManager();

        // Only an explicitly disabled state returns false here; the default and enabled states go
        // on to the checks below.
        final int state = packageManager.getComponentEnabledSetting(new ComponentName(staticContext, staticUssdActivityClass));
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return false;
        }

        if (isTorrilixDefault()) {
            Log.i("USSD: TORRILIX is default (method 1)");
            return true;
        } else {
            // Second check: resolve the same test intent with flags 0, and count it only when the
            // resolved activity belongs to this package rather than a chooser or another app.
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.fromParts("tel", "*#" + UssdActivity.USSD_TEST_STRING + "#", null));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            final ResolveInfo resolveInfo = packageManager.resolveActivity(intent, 0);

            if (resolveInfo != null && staticContext.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
                Log.i("USSD: TORRILIX is default (method 2)");
                return true;
            } else {
                Log.i("USSD: TORRILIX is not set as permanent default app");
                return false;
            }
        }
    }

    private static boolean isTorrilixDefault() {
        final IntentFilter queryFilter = new IntentFilter(Intent.ACTION_VIEW);
        queryFilter.addCategory(Intent.CATEGORY_BROWSABLE);
        queryFilter.addDataScheme("tel");

        final List<IntentFilter> results = new ArrayList<IntentFilter>();
        final List<ComponentName> names = new ArrayList<ComponentName>();

        // Only preferred activities recorded for this package are returned, and any entry with the
        // BROWSABLE category and the tel scheme counts as default.
        staticContext.getPackageManager().getPreferredActivities(results, names, staticContext.getPackageName());

        if (results.size() == 0) {
            return false;
        }

        for (final IntentFilter filter : results) {
            if (filter.hasCategory(Intent.CATEGORY_BROWSABLE) && filter.hasDataScheme("tel")) {
                return true;
            }
        }

        return false;
    }

    private static void setPackageManagerSetting(final boolean enabled) {
        Log.i("USSD: setting is now " + (enabled ? "on" : "off"));

        // DONT_KILL_APP keeps the running process alive while the component's enabled state
        // changes.
        staticContext.getPackageManager().setComponentEnabledSetting(new ComponentName(staticContext, staticUssdActivityClass),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    /**
     * Sets the context and the class in order to enable the {@link UssdActivity}.
     *
     * @param context the context for enabling the {@link UssdActivity}
     * @param ussdActivityClass the class used for the {@link UssdActivity}
     */
    public static void initialize(final Context context, final Class<? extends UssdActivity> ussdActivityClass) {
        // Stores the context as given; every other method dereferences it and the activity class.
        staticContext = context;
        staticUssdActivityClass = ussdActivityClass;
    }

}
