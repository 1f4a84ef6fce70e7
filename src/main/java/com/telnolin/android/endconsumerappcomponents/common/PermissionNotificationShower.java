/*
 * Keeps a status-bar warning in step with the app's permission state. init stores a context and a
 * logo id in static fields, clears any old warning, and registers the single instance with
 * TorrilixPermissionChecker. When the checker reports a missing permission, show posts the warning
 * if setup has completed and required permissions are still lacking, and cancels it otherwise.
 * When all permissions are available, the warning is cancelled. init must run before any callback,
 * because show and cancel read staticContext, which starts as null.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telnolin.android.commonappcomponents.PermissionUtilities;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.mainscreen.NotificationShower;
import com.telnolin.android.internal.utils.TorrilixPermissionChecker;

public final class PermissionNotificationShower implements TorrilixPermissionChecker.Listener {
    
    /**
     * The one listener object handed to the permission checker; the private constructor stops
     * other code from making more.
     */
    private static PermissionNotificationShower INSTANCE = new PermissionNotificationShower();
    
    /**
     * Set by init and read by both show and cancel; it is null until init runs.
     */
    private static Context staticContext = null;
    
    private static int staticAppLogoId = 0;
    
    private PermissionNotificationShower() {
    }
    
    private static void show() {
        // Re-checks the permissions here instead of trusting the callback, so the warning appears
        // only after setup has finished and while a required permission is still missing; in any
        // other state the notification is removed.
        if (EndConsumerGuiStorage.SETUP_COMPLETED.get().booleanValue()
                && !PermissionUtilities.getImplementation().hasAllAlwaysRequiredPermissions(staticContext)) {
            String appName = staticContext.getString(R.string.app_name);
            String warningText = staticContext.getString(R.string.warning_permissions_not_granted);
            Intent intent = new Intent(staticContext, LoadingActivity.class);
            // Tells LoadingActivity which screen to open when the notification is tapped, here the
            // permissions screen passed as a class extra.
            intent.putExtra("LoadingActivity.intentStartNotificationWithClickTarget", PermissionsScreen.class);
            // SINGLE_TOP reuses a LoadingActivity already at the top of the task instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Uses R.id.permission_notification as the notification id, so cancel removes this
            // same entry.
            NotificationShower.showNotificationWithIntent(staticContext, R.id.permission_notification, appName,
                    warningText, staticAppLogoId, intent);
        }
        else {
            cancel();
        }
    }
    
    private static void cancel() {
        NotificationManager ns = (NotificationManager) staticContext.getSystemService(Context.NOTIFICATION_SERVICE);
        ns.cancel(R.id.permission_notification);
    }
    
    public static void init(Context context, int appLogoId) {
        staticContext = context;
        staticAppLogoId = appLogoId;
        // Clears a warning left over from an earlier run before listening; the next
        // missing-permission callback posts it again if it is still needed.
        cancel();
        TorrilixPermissionChecker.registerListener(INSTANCE);
    }
    
    @Override
    public void onPermissionMissing() {
        show();
    }
    
    @Override
    public void onAllPermissionsAvailable() {
        cancel();
    }
    
}
