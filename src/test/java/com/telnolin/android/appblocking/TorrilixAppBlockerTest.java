package com.telnolin.android.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.GAME;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.NOTES;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.initializeAppBlocker;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.installApp;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.launch;
import static com.telnolin.android.appblocking.AppBlockingTestPhone.nextStartedBlockScreen;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingInitialisation;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingPermissions;
import com.telnolin.android.endconsumerappcomponents.appblocking.NonSystemAppBlockingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * B1, B3–B7: app blocking on Robolectric's PackageManager, UsageStatsManager and PowerManager
 * ({@link AppBlockingTestPhone}).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBlockingAndUssdTestApplication.class)
public class TorrilixAppBlockerTest {

    private static final String PASSWORD = "Blocking1";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppBlockingTestPhone.setUp();
    }

    @After
    public void tearDown() {
        TorrilixAppBlocker.stop();
    }

    @Test
    public void choosingAnAppInTheListBlocksIt() {
        initializeAppBlocker();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NonSystemAppBlockingFragment()).commitNow();
        RecyclerView list = activity.findViewById(R.id.recycler_view_non_system_app_blocking);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        View row = list.findViewHolderForAdapterPosition(positionOf(GAME)).itemView;

        row.performClick();

        assertTrue(blockedApp(GAME).isShouldBeLocked());
        assertFalse(blockedApp(NOTES).isShouldBeLocked());
        assertEquals(View.VISIBLE, row.findViewById(R.id.blockIcon).getVisibility());

        row.performClick();

        assertFalse(blockedApp(GAME).isShouldBeLocked());
        assertEquals(View.GONE, row.findViewById(R.id.blockIcon).getVisibility());
    }

    @Test
    public void launchOfBlockedAppOpensBlockScreenLaunchOfOtherAppDoesNot() {
        initializeAppBlocker();
        startBlocking(GAME);

        launch(NOTES);
        assertNull(shadowOf(app).getNextStartedActivity());

        launch(GAME);
        Intent blockScreen = nextStartedBlockScreen();
        assertEquals(GAME, blockScreen.getStringExtra(TorrilixAppBlocker.getBlockScreenActivityIntentExtraKey()));
    }

    @Test
    public void withoutUsageAccessOrOverlayLaunchesAreNotSeen() {
        initializeAppBlocker();
        startBlocking(GAME);
        final List<String> reports = new ArrayList<>();
        TorrilixAppLaunchDetector.registerListener(new TorrilixAppLaunchDetector.Listener() {
            @Override
            public void onAppLaunched(String packageName) {
            }

            @Override
            public void onAppIsNotDisplayedOverOtherApps() {
                reports.add("overlay");
            }

            @Override
            public void onUsageStatsPermissionNotGranted() {
                reports.add("usage");
            }
        });
        AppOpsManager appOpsManager = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOpsManager).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);

        launch(GAME);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("usage", reports.get(reports.size() - 1));

        shadowOf(appOpsManager).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(false);

        launch(GAME);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("overlay", reports.get(reports.size() - 1));
    }

    @Test
    public void missingPermissionsAreAskedForOneAfterTheOther() {
        initializeAppBlocker();
        ShadowSettings.setCanDrawOverlays(false);
        AppOpsManager appOpsManager = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOpsManager).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_IGNORED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AppBlockingPermissions.grantPermissions(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        assertFalse(AppBlockingPermissions.allPermissionsAreGranted(activity));
        AppBlockingPermissions.grantPermissions(activity);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(appOpsManager).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        assertTrue(AppBlockingPermissions.allPermissionsAreGranted(activity));
    }

    @Test(expected = com.telnolin.android.utils.ManifestRequirementsNotMetException.class)
    public void manifestWithoutUsageStatsPermissionIsRejected() throws Exception {
        PackageInfo own = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        List<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, own.requestedPermissions);
        permissions.remove(android.Manifest.permission.PACKAGE_USAGE_STATS);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions =
                permissions.toArray(new String[0]);

        initializeAppBlocker();
    }

    @Test
    public void rightPasswordUnlocksWrongPasswordDoesNot() {
        initializeAppBlocker();
        startBlocking(GAME);

        assertFalse(TorrilixAppBlocker.unlockAppByPassword("wrong", GAME));
        launch(GAME);
        nextStartedBlockScreen();

        assertTrue(TorrilixAppBlocker.unlockAppByPassword(PASSWORD, GAME));
        launch(NOTES);
        launch(GAME);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOffLocksUnlockedAppAgain() {
        initializeAppBlocker();
        startBlocking(GAME);
        assertTrue(TorrilixAppBlocker.unlockAppByPassword(PASSWORD, GAME));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(false);

        new DeviceLockBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));

        launch(GAME);
        nextStartedBlockScreen();
    }

    @Test
    public void installedAndRemovedPackagesUpdateTheList() throws Exception {
        initializeAppBlocker();
        assertNotNull(blockedApp(NOTES));

        installApp("com.example.newapp", "New app", Intent.CATEGORY_LAUNCHER);
        new PackageUpdateBroadcastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));

        assertEquals("New app", blockedApp("com.example.newapp").getAppName());

        shadowOf(app.getPackageManager()).removePackage(NOTES);
        new PackageUpdateBroadcastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));

        assertNull(blockedApp(NOTES));
        assertNotNull(blockedApp(GAME));
    }

    private void startBlocking(String packageName) {
        TorrilixAppBlockerPassword.savePasswordForUnlock(PASSWORD, app);
        TorrilixAppBlocker.setAppsToBeBlocked(Collections.singletonList(packageName));
        AppBlockingInitialisation.appBlockingInit(app);
    }

    private static BlockedApp blockedApp(String packageName) {
        for (BlockedApp blockedApp : TorrilixAppBlocker.getAllApps()) {
            if (blockedApp.getAppPackageName().equals(packageName)) {
                return blockedApp;
            }
        }
        return null;
    }

    private static int positionOf(String packageName) {
        List<BlockedApp> apps = TorrilixAppBlocker.getNonSystemApps();
        for (int position = 0; position < apps.size(); position++) {
            if (apps.get(position).getAppPackageName().equals(packageName)) {
                return position;
            }
        }
        throw new AssertionError(packageName + " not listed");
    }

}
