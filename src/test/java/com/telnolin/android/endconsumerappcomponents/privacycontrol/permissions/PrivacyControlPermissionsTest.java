package com.telnolin.android.endconsumerappcomponents.privacycontrol.permissions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.privacycontrol.apps.PrivacyControlManager;
import com.telnolin.android.privacycontrol.PrivacyControlTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Permissions tab of Privacy Control.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrivacyControlTestApplication.class)
public class PrivacyControlPermissionsTest {

    @Test
    public void cameraRowListsTheAppsGrantedTheCamera() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        final ShadowPackageManager device = shadowOf(context.getPackageManager());
        install(device, "com.example.snap", "Snap", PackageInfo.REQUESTED_PERMISSION_GRANTED);
        // Requested but not granted: not listed.
        install(device, "com.example.shy", "Shy", 0);
        PrivacyControlManager.initialize(context);

        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TorrilixApplication.setCurrentActivity(activity);
        try {
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PrivacyControlPermissionsFragment()).commitNow();
            final ListView list = activity.findViewById(R.id.list);
            final String camera = context.getString(R.string.camera);
            View row = null;
            for (int i = 0; i < 400 && row == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
                row = rowOf(list, camera);
            }

            row.performClick();
            final LinearLayout apps = row.findViewById(R.id.appListContainer);
            final List<String> names = new ArrayList<>();
            for (int i = 0; i < apps.getChildCount(); i++)
                names.add(((TextView) apps.getChildAt(i).findViewById(R.id.appName)).getText().toString());
            assertEquals(List.of("Snap"), names);

            // Tapping the app offers its details screen.
            final View app = apps.getChildAt(0);
            app.performClick();
            app.findViewById(R.id.permissionsButton).performClick();
            final Intent details = shadowOf(activity).getNextStartedActivity();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals("package:com.example.snap", details.getDataString());
        } finally {
            TorrilixApplication.setCurrentActivity(null);
        }
    }

    private static void install(ShadowPackageManager device, String packageName, String label, int cameraFlags) {
        final PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        app.requestedPermissions = new String[] {"android.permission.CAMERA"};
        app.requestedPermissionsFlags = new int[] {cameraFlags};
        device.installPackage(app);
        // Robolectric's package manager has an app's icon only when it is given one.
        device.setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    /** The row the tab's adapter makes for the permission with the given title, or null. */
    private static View rowOf(ListView list, String title) {
        final ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final View row = adapter.getView(i, null, list);
            final TextView name = row.findViewById(R.id.permissionName);
            if (name != null && title.equals(name.getText().toString()))
                return row;
        }
        return null;
    }
}
