package com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;

import com.google.android.material.tabs.TabLayout;
import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Permissions tab of Privacy Control, opened from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyControlPermissionsTest {

    @Test
    public void cameraRowListsTheAppsGrantedTheCameraAndLeadsToTheirDetails() throws Exception {
        Device.installApp("com.example.snap", "Snap", null, null, "android.permission.CAMERA")
                .requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // requested but not granted: not listed
        Device.installApp("com.example.shy", "Shy", null, null, "android.permission.CAMERA").requestedPermissionsFlags = new int[1];
        // an installed app has an icon (Robolectric's package manager has one only when given one)
        for (String app : new String[] {"com.example.snap", "com.example.shy"}) {
            shadowOf(Device.app().getPackageManager()).setApplicationIcon(app, new ColorDrawable(Color.GRAY));
        }
        ProgramUser.startServers();
        ProgramUser user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuPrivacyControl);
        ((TabLayout) user.findView(R.id.tab_layout)).getTabAt(1).view.performClick();
        user.waitForScreen();

        user.tapText(user.screen().getString(R.string.camera));
        String shown = user.describe();
        assertTrue(shown, shown.contains("Snap"));
        assertFalse(shown, shown.contains("Shy"));

        user.tapText("Snap").tap(R.id.permissionsButton);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, user.lastOutsideIntent().getAction());
        assertEquals("package:com.example.snap", user.lastOutsideIntent().getDataString());
    }
}
