package com.telnolin.android.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Process;
import android.widget.EditText;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.appblocking.AppBlockingNotificationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Launches of a blocked app, its block screen, screen-off and the installed-apps list. */
@RunWith(RobolectricTestRunner.class)
public class TorrilixAppBlockerTest {
    private static final String GAME = "com.example.game";

    private ProgramUser user;

    @Before
    public void setUp() throws Exception {
        // each test is a new process: the blocker and its launch detector start again, on a phone
        // with the permissions of the setup that the program keeps from an earlier test
        for (Field field : new Field[] {TorrilixAppBlocker.class.getDeclaredField("staticBlockScreenClass"), TorrilixAppLaunchDetector.class.getDeclaredField("staticHandler")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Device.installApp("com.example.launcher", "Launcher", null, Intent.CATEGORY_HOME);
        Device.installApp(GAME, "Game", null, Intent.CATEGORY_LAUNCHER);
        Device.installApp("com.example.notes", "Notes", null, Intent.CATEGORY_LAUNCHER);
        ShadowSettings.setCanDrawOverlays(true);
        Device.grantAll();
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuMonitoring);
        ((EditText) user.findView(R.id.editTextPassword)).setText("Blocking1");
        ((EditText) user.findView(R.id.editTextPassword2)).setText("Blocking1");
        user.tap(R.id.setAppBlockingPassword).tapText("Game");
    }

    @Test
    public void blockScreenUnlocksWithThePasswordUntilTheScreenGoesOff() {
        assertTrue(launchIsBlocked(GAME));
        ((EditText) user.findView(R.id.password_for_unlock)).setText("wrong");
        user.tap(R.id.unlock_app);
        assertEquals(AppBlockingNotificationActivity.class, user.screen().getClass());

        ((EditText) user.findView(R.id.password_for_unlock)).setText("Blocking1");
        user.tap(R.id.unlock_app);
        assertEquals(GAME, user.lastOutsideIntent().getComponent().getPackageName());
        assertFalse(launchIsBlocked("com.example.notes"));
        assertFalse(launchIsBlocked(GAME));

        shadowOf(Device.app().getSystemService(PowerManager.class)).setIsInteractive(false);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(launchIsBlocked("com.example.launcher"));
        assertTrue(launchIsBlocked(GAME));
    }

    @Test
    public void withoutUsageAccessOrOverlayLaunchesAreNotSeen() {
        AppOpsManager appOps = Device.app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        assertFalse(launchIsBlocked(GAME));

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(launchIsBlocked(GAME));
    }

    @Test
    public void installedAndRemovedAppsFollowInTheList() throws Exception {
        Device.installApp("com.example.new", "New app", null, Intent.CATEGORY_LAUNCHER);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        shadowOf(Device.app().getPackageManager()).removePackage(GAME);
        Device.app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + GAME)));
        Device.idle();

        List<String> listed = new ArrayList<>();
        for (BlockedApp app : TorrilixAppBlocker.getNonSystemApps()) {
            listed.add(app.getAppName());
        }
        assertTrue(listed.toString(), listed.contains("New app") && !listed.contains("Game"));
    }

    private boolean launchIsBlocked(String packageName) {
        Device.launchApp(packageName);
        user.waitForScreen();
        return user.screen() instanceof AppBlockingNotificationActivity;
    }
}
