package com.telnolin.android.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Test helper: the phone of the app-blocking tests (a launcher and two apps on Robolectric's
 * PackageManager, usage events, both permissions granted) and the app blocker initialised on it as
 * EndConsumerAppInitialization.initAppBlocking does. The program's block screen
 * (AppBlockingNotificationActivity) needs the main-screen classes, which are not in the build yet:
 * {@link BlockScreen} takes its place.
 */
public final class AppBlockingTestPhone {

    public static final String GAME = "com.example.game";
    public static final String NOTES = "com.example.notes";

    /**
     * Stands in for the program's block screen.
     */
    public static final class BlockScreen extends Activity {
    }

    private AppBlockingTestPhone() {
    }

    /**
     * Installs the apps and grants usage access and display over other apps.
     */
    public static void setUp() throws Exception {
        installApp("com.example.launcher", "Launcher", Intent.CATEGORY_HOME);
        installApp(GAME, "Game", Intent.CATEGORY_LAUNCHER);
        installApp(NOTES, "Notes", Intent.CATEGORY_LAUNCHER);
        ShadowSettings.setCanDrawOverlays(true);

        // TorrilixAppBlocker and TorrilixAppLaunchDetector keep the first application in static
        // fields, Robolectric makes a new one for each test: let them take this test's one.
        setStatic(TorrilixAppBlocker.class, "staticBlockScreenClass", null);
        setStatic(TorrilixAppLaunchDetector.class, "staticHandler", null);
    }

    public static void initializeAppBlocker() {
        TorrilixAppBlocker.initialize(RuntimeEnvironment.getApplication(), BlockScreen.class, new Notification(), 5905, null, null);
    }

    /**
     * The app comes to the foreground; the launch detector polls.
     */
    public static void launch(String packageName) {
        UsageStatsManager usageStatsManager = (UsageStatsManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usageStatsManager).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    public static Intent nextStartedBlockScreen() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(BlockScreen.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    public static void installApp(String packageName, String label, String category) throws Exception {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        Application app = RuntimeEnvironment.getApplication();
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
