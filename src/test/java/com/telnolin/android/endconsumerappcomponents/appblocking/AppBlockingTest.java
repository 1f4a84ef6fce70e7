package com.telnolin.android.endconsumerappcomponents.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.telnolin.android.appblocking.BlockedApp;
import com.telnolin.android.appblocking.DeviceLockBroadcastReceiver;
import com.telnolin.android.appblocking.PackageUpdateBroadcastReceiver;
import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.appblocking.TorrilixAppLaunchDetector;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;

/**
 * B3–B7: app blocking on Robolectric's PackageManager, UsageStatsManager and PowerManager.
 */
@RunWith(RobolectricTestRunner.class)
public class AppBlockingTest {

    private static final String GAME = "com.example.game";
    private static final String NOTES = "com.example.notes";
    private static final String PASSWORD = "Blocking1!";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        installApp("com.example.launcher", "Launcher", Intent.CATEGORY_HOME);
        installApp(GAME, "Game", Intent.CATEGORY_LAUNCHER);
        installApp(NOTES, "Notes", Intent.CATEGORY_LAUNCHER);
        ShadowSettings.setCanDrawOverlays(true);

        // TorrilixAppBlocker and TorrilixAppLaunchDetector keep the first application in static
        // fields, Robolectric makes a new one for each test: let them take this test's one.
        setStatic(TorrilixAppBlocker.class, "staticBlockScreenClass", null);
        setStatic(TorrilixAppLaunchDetector.class, "staticHandler", null);
        TorrilixAppBlocker.initialize(app, AppBlockingNotificationActivity.class, new Notification(), 5905, null, null);
    }

    @After
    public void tearDown() {
        TorrilixAppBlocker.stop();
    }

    @Test
    public void choosingAnAppInTheListBlocksIt() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NonSystemAppBlockingFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view_non_system_app_blocking);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);

        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(positionOf(GAME));
        row.itemView.performClick();

        assertTrue(app(GAME).isShouldBeLocked());
        assertEquals(android.view.View.VISIBLE, row.itemView.findViewById(R.id.blockIcon).getVisibility());
        assertFalse(app(NOTES).isShouldBeLocked());

        row.itemView.performClick();

        assertFalse(app(GAME).isShouldBeLocked());
    }

    @Test
    public void launchOfBlockedAppOpensBlockScreenLaunchOfOtherAppDoesNot() {
        startBlocking(GAME);

        launch(NOTES);
        assertNull(shadowOf(app).getNextStartedActivity());

        launch(GAME);
        Intent blockScreen = nextStartedActivity(AppBlockingNotificationActivity.class);
        assertEquals(GAME, blockScreen.getStringExtra(TorrilixAppBlocker.getBlockScreenActivityIntentExtraKey()));
    }

    @Test
    public void rightPasswordUnlocksWrongPasswordDoesNot() {
        startBlocking(GAME);
        launch(GAME);
        AppBlockingNotificationActivity blockScreen = Robolectric.buildActivity(AppBlockingNotificationActivity.class,
                nextStartedActivity(AppBlockingNotificationActivity.class)).setup().get();

        enterPassword(blockScreen, "wrong");
        assertFalse(blockScreen.isFinishing());
        assertEquals(app.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(blockScreen).getNextStartedActivity());

        enterPassword(blockScreen, PASSWORD);
        assertTrue(blockScreen.isFinishing());
        assertEquals(GAME, shadowOf(blockScreen).getNextStartedActivity().getComponent().getPackageName());

        // Unlocked until the screen turns off.
        launch(NOTES);
        launch(GAME);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void screenOffLocksUnlockedAppAgain() {
        startBlocking(GAME);
        assertTrue(TorrilixAppBlocker.unlockAppByPassword(PASSWORD, GAME));
        PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(powerManager).setIsInteractive(false);

        new DeviceLockBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));

        launch(GAME);
        nextStartedActivity(AppBlockingNotificationActivity.class);
    }

    @Test
    public void installedAndRemovedPackagesUpdateTheList() {
        installApp("com.example.newapp", "New app", Intent.CATEGORY_LAUNCHER);
        new PackageUpdateBroadcastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));

        assertEquals("New app", app("com.example.newapp").getAppName());

        shadowOf(app.getPackageManager()).removePackage(NOTES);
        new PackageUpdateBroadcastReceiver().onReceive(app,
                new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + NOTES)));

        assertNull(app(NOTES));
        assertNotNull(app(GAME));
    }

    private void startBlocking(String packageName) {
        TorrilixAppBlockerPassword.savePasswordForUnlock(PASSWORD, app);
        TorrilixAppBlocker.setAppsToBeBlocked(Collections.singletonList(packageName));
        AppBlockingInitialisation.appBlockingInit(app);
    }

    private void launch(String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private Intent nextStartedActivity(Class<?> activityClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void enterPassword(AppBlockingNotificationActivity blockScreen, String password) {
        ((EditText) blockScreen.findViewById(R.id.password_for_unlock)).setText(password);
        blockScreen.findViewById(R.id.unlock_app).performClick();
    }

    private static BlockedApp app(String packageName) {
        for (BlockedApp blockedApp : TorrilixAppBlocker.getAllApps()) {
            if (blockedApp.getAppPackageName().equals(packageName)) {
                return blockedApp;
            }
        }
        return null;
    }

    private static int positionOf(String packageName) {
        int position = 0;
        for (BlockedApp blockedApp : TorrilixAppBlocker.getNonSystemApps()) {
            if (blockedApp.getAppPackageName().equals(packageName)) {
                return position;
            }
            position++;
        }
        throw new AssertionError(packageName + " not listed");
    }

    private void installApp(String packageName, String label, String category) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        PackageManager packageManager = app.getPackageManager();
        shadowOf(packageManager).installPackage(packageInfo);
        ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
        shadowOf(packageManager).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(category);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(packageManager).addIntentFilterForActivity(activity, filter);
    }

    private static void setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
