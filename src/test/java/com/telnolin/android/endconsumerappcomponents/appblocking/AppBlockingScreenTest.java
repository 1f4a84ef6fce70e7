package com.telnolin.android.endconsumerappcomponents.appblocking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.EditText;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** App blocking set up on its screen from the main screen, then a chosen app launched. */
@RunWith(RobolectricTestRunner.class)
public class AppBlockingScreenTest {

    @Test
    public void settingUpAsksForThePermissionsThenTheChosenAppIsBlocked() throws Exception {
        Device.installApp("com.example.launcher", "Launcher", null, Intent.CATEGORY_HOME);
        Device.installApp("com.example.game", "Game", null, Intent.CATEGORY_LAUNCHER);
        Device.installApp("com.example.notes", "Notes", null, Intent.CATEGORY_LAUNCHER);
        AppOpsManager appOps = Device.app().getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_IGNORED);
        ProgramUser.startServers();
        ProgramUser user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuMonitoring);
        ((EditText) user.findView(R.id.editTextPassword)).setText("Blocking1");
        ((EditText) user.findView(R.id.editTextPassword2)).setText("Blocking1");

        // display over other apps first, then usage access, each granted in the system's settings
        user.tap(R.id.setAppBlockingPassword).tap(android.R.id.button1);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, user.lastOutsideIntent().getAction());
        ShadowSettings.setCanDrawOverlays(true);
        user.tap(R.id.setAppBlockingPassword).tap(android.R.id.button1);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, user.lastOutsideIntent().getAction());
        assertFalse(TorrilixAppBlockerPassword.isPasswordSet(Device.app()));
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), Device.app().getPackageName(), AppOpsManager.MODE_ALLOWED);
        user.tap(R.id.setAppBlockingPassword).tapText("Game");

        assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(Device.app(), "Blocking1"));
        Device.launchApp("com.example.notes");
        user.waitForScreen();
        assertEquals(com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen.class, user.screen().getClass());
        Device.launchApp("com.example.game");
        user.waitForScreen();
        assertEquals(AppBlockingNotificationActivity.class, user.screen().getClass());
        assertTrue(user.describe(), user.describe().contains("Game"));
    }
}
