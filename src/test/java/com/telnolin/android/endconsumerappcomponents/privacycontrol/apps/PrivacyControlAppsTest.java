package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The Apps tab of Privacy Control, opened from the main screen, on a phone with an app that
 * asks for many weighted permissions, one that asks for none and a system app.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyControlAppsTest {
    private static final String HUNGRY = "com.example.hungry";
    private static final String HARMLESS = "com.example.harmless";

    private ProgramUser user;

    @Before
    public void openAppsTab() throws Exception {
        // the platform's permissions in their groups, beside the contacts and calendar groups that
        // Robolectric declares; INTERNET and VIBRATE belong to no group
        declare("SMS", "READ_SMS", "SEND_SMS", "RECEIVE_SMS");
        declare("PHONE", "READ_PHONE_STATE");
        declare("CALL_LOG", "READ_CALL_LOG");
        declare("LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        declare("CAMERA", "CAMERA");
        declare("MICROPHONE", "RECORD_AUDIO");
        Device.installApp(HUNGRY, "Hungry", null, null, permissions("READ_SMS", "SEND_SMS", "RECEIVE_SMS", "READ_PHONE_STATE",
                "READ_CALL_LOG", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "CAMERA", "RECORD_AUDIO", "READ_CONTACTS", "GET_ACCOUNTS", "INTERNET"));
        Device.installApp(HARMLESS, "Harmless", null, null, permissions("INTERNET", "VIBRATE"));
        Device.installApp("com.example.system", "System", null, null, permissions("READ_SMS", "SEND_SMS", "CAMERA", "READ_CONTACTS"))
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuPrivacyControl);
        // the tab downloads the weights; the rating run that follows fills the list
        Device.waitUntil(() -> {
            user.waitForScreen();
            return user.describe().contains("Hungry");
        });
    }

    @Test
    public void permissionHungryAppIsRatedAndListedSystemAppsAndThisAppAreNot() {
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).getRating() > PrivacyControlManager.getPrivacyRating(HARMLESS).getRating());
        // only apps at or above the safe threshold are listed
        assertFalse(user.describe().contains("Harmless"));
        assertNull(PrivacyControlManager.getPrivacyRating("com.example.system"));
        // this app asks for SMS, contacts, camera and location itself
        assertNull(PrivacyControlManager.getPrivacyRating(user.screen().getPackageName()));
    }

    @Test
    public void ignoreOneThenAllThenNoneAndARefreshKeepsTheChoice() throws Exception {
        user.tap(R.id.itemHeader).tap(R.id.ignoreAppCheckbox);
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
        assertFalse(PrivacyControlManager.getPrivacyRating(HARMLESS).isIgnored());
        // the only listed app is ignored: only the button that un-ignores all is offered
        assertEquals(View.GONE, user.findView(R.id.addAllToWhitelist).getVisibility());

        user.tap(R.id.clearWhitelist);
        assertFalse(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
        user.tap(R.id.addAllToWhitelist);
        assertTrue(PrivacyControlManager.getPrivacyRating(HARMLESS).isIgnored());

        // pull to refresh: a new rating run
        ((SwipeRefreshLayout) user.findView(R.id.swipe_container_apps)).setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) user.fragment().getChildFragmentManager().getFragments().get(0)).onRefresh();
        Device.waitUntil(() -> {
            user.waitForScreen();
            return !((SwipeRefreshLayout) user.findView(R.id.swipe_container_apps)).isRefreshing();
        });
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
    }

    @Test
    public void rowOffersUninstallAndTheAppsDetails() {
        user.tap(R.id.itemHeader);
        assertTrue(user.describe(), user.describe().contains(user.screen().getString(R.string.read_sms)));

        user.tap(R.id.uninstallButton);
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, user.lastOutsideIntent().getAction());
        assertEquals("package:" + HUNGRY, user.lastOutsideIntent().getDataString());
        user.tap(R.id.permissionsButton);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, user.lastOutsideIntent().getAction());
        assertEquals("package:" + HUNGRY, user.lastOutsideIntent().getDataString());
    }

    private static void declare(String group, String... permissions) {
        ShadowPackageManager device = shadowOf(Device.app().getPackageManager());
        PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = "android.permission-group." + group;
        device.addPermissionGroupInfo(groupInfo);
        for (String permission : permissions(permissions)) {
            PermissionInfo info = new PermissionInfo();
            info.name = permission;
            info.group = groupInfo.name;
            device.addPermissionInfo(info);
        }
    }

    private static String[] permissions(String... names) {
        for (int i = 0; i < names.length; i++) {
            names[i] = "android.permission." + names[i];
        }
        return names;
    }
}
