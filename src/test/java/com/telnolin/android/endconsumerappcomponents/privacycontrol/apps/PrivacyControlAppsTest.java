package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.privacycontrol.TorrilixPrivacyControl;
import com.telnolin.android.privacycontrol.PrivacyControlTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.PrivacyControlServer;

/**
 * The Apps tab of Privacy Control on a device with two installed apps: one that asks for many
 * weighted permissions and one that asks for none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrivacyControlTestApplication.class)
public class PrivacyControlAppsTest {

    private static final String HUNGRY = "com.example.hungry";
    private static final String HARMLESS = "com.example.harmless";
    private static final String SYSTEM = "com.example.system";

    private Context context;
    private FragmentActivity activity;
    private PrivacyControlAppsFragment fragment;

    @Before
    public void openAppsTab() throws Exception {
        PrivacyControlServer.start();
        context = RuntimeEnvironment.getApplication();
        final ShadowPackageManager device = shadowOf(context.getPackageManager());
        // Platform permissions in their groups, beside the contacts and calendar groups that
        // Robolectric declares. INTERNET and VIBRATE belong to no group.
        declare(device, "android.permission-group.SMS", "READ_SMS", "SEND_SMS", "RECEIVE_SMS");
        declare(device, "android.permission-group.PHONE", "READ_PHONE_STATE");
        declare(device, "android.permission-group.CALL_LOG", "READ_CALL_LOG");
        declare(device, "android.permission-group.LOCATION", "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION");
        declare(device, "android.permission-group.CAMERA", "CAMERA");
        declare(device, "android.permission-group.MICROPHONE", "RECORD_AUDIO");
        // AllSystemPermissions keeps its scan of the platform for the process; this device is new.
        final Field scan = Class.forName("com.telnolin.android.internal.privacycontrol.AllSystemPermissions")
                .getDeclaredField("permissions");
        scan.setAccessible(true);
        scan.set(null, null);

        install(device, HUNGRY, "Hungry", "READ_SMS", "SEND_SMS", "RECEIVE_SMS", "READ_PHONE_STATE", "READ_CALL_LOG",
                "ACCESS_FINE_LOCATION", "ACCESS_COARSE_LOCATION", "CAMERA", "RECORD_AUDIO", "READ_CONTACTS",
                "GET_ACCOUNTS", "INTERNET");
        install(device, HARMLESS, "Harmless", "INTERNET", "VIBRATE");
        install(device, SYSTEM, "System", "READ_SMS", "SEND_SMS", "READ_PHONE_STATE", "CAMERA", "RECORD_AUDIO",
                "READ_CONTACTS");
        device.getInternalMutablePackageInfo(SYSTEM).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;

        TorrilixPrivacyControl.initialize(context);
        PrivacyControlManager.initialize(context);

        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TorrilixApplication.setCurrentActivity(activity);
        fragment = new PrivacyControlAppsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // onResume downloads the weights; the rating run that follows fills the list.
        waitUntil(() -> listedApps().contains("Hungry"));
    }

    @After
    public void closeAppsTab() {
        TorrilixApplication.setCurrentActivity(null);
        activity.finish();
    }

    @Test
    public void permissionHungryAppIsRatedAboveHarmlessOneAndListed() {
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).getRating()
                > PrivacyControlManager.getPrivacyRating(HARMLESS).getRating());
        // Only apps at or above the safe threshold are listed.
        assertEquals(List.of("Hungry"), listedApps());
    }

    @Test
    public void systemAppsAndThisAppAreNotRated() {
        assertNull(PrivacyControlManager.getPrivacyRating(SYSTEM));
        // This app asks for SMS, contacts, camera and location itself.
        assertNull(PrivacyControlManager.getPrivacyRating(context.getPackageName()));
    }

    @Test
    public void ignoreOneThenAllThenNone() throws Exception {
        final PrivacyRatingRow row = rowOf("Hungry");
        row.findViewById(R.id.itemHeader).performClick();
        row.findViewById(R.id.ignoreAppCheckbox).performClick();
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
        assertFalse(PrivacyControlManager.getPrivacyRating(HARMLESS).isIgnored());
        // The only listed app is ignored: only the button that un-ignores all is offered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clearWhitelist).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.addAllToWhitelist).getVisibility());

        activity.findViewById(R.id.clearWhitelist).performClick();
        assertFalse(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());

        activity.findViewById(R.id.addAllToWhitelist).performClick();
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
        assertTrue(PrivacyControlManager.getPrivacyRating(HARMLESS).isIgnored());

        // A new rating run (pull to refresh) keeps the user's choice.
        final boolean[] rated = {false};
        final PrivacyControlListener listener = new PrivacyControlListener() {
            @Override
            public void onPrivacyControlListUpdated() {
                rated[0] = true;
            }

            @Override
            public void onPrivacyControlIgnoreListChanged() {
            }
        };
        PrivacyControlManager.registerListener(listener);
        try {
            ((SwipeRefreshLayout.OnRefreshListener) fragment).onRefresh();
            waitUntil(() -> rated[0]);
        } finally {
            PrivacyControlManager.unregisterListener(listener);
        }
        assertTrue(PrivacyControlManager.getPrivacyRating(HUNGRY).isIgnored());
    }

    @Test
    public void rowRequestsUninstallAndAppDetails() {
        final PrivacyRatingRow row = rowOf("Hungry");
        row.findViewById(R.id.itemHeader).performClick();
        // The expanded row names the app's permissions.
        final String permissions = ((TextView) row.findViewById(R.id.textViewPermissions)).getText().toString();
        assertTrue(permissions, permissions.contains(context.getString(R.string.read_sms)));

        row.findViewById(R.id.uninstallButton).performClick();
        final Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + HUNGRY, uninstall.getDataString());

        row.findViewById(R.id.permissionsButton).performClick();
        final Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + HUNGRY, details.getDataString());
    }

    private static void declare(ShadowPackageManager device, String group, String... permissions) {
        final PermissionGroupInfo groupInfo = new PermissionGroupInfo();
        groupInfo.name = group;
        device.addPermissionGroupInfo(groupInfo);
        for (String permission : permissions) {
            final PermissionInfo info = new PermissionInfo();
            info.name = "android.permission." + permission;
            info.group = group;
            device.addPermissionInfo(info);
        }
    }

    private static void install(ShadowPackageManager device, String packageName, String label, String... permissions) {
        final PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.requestedPermissions = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++)
            app.requestedPermissions[i] = "android.permission." + permissions[i];
        device.installPackage(app);
    }

    private List<String> listedApps() {
        final List<String> names = new ArrayList<>();
        final LinearLayout list = activity.findViewById(R.id.appsList);
        for (int i = 0; list != null && i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString());
        return names;
    }

    private PrivacyRatingRow rowOf(String appName) {
        final LinearLayout list = activity.findViewById(R.id.appsList);
        return (PrivacyRatingRow) list.getChildAt(listedApps().indexOf(appName));
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }
}
