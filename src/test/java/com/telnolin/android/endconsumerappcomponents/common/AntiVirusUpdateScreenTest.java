package com.telnolin.android.endconsumerappcomponents.common;

import static com.telnolin.android.commonappcomponents.updates.UpdatesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telnolin.android.commonappcomponents.updates.CommonAppUpdater;
import com.telnolin.android.commonappcomponents.updates.UpdatesInitialization;
import com.telnolin.android.commonappcomponents.updates.UpdatesStorage;
import com.telnolin.android.commonappcomponents.updates.UpdatesTestApplication;
import com.telnolin.android.endconsumerappcomponents.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubHttpsServer;
import stubs.server.UpdateServer;

/**
 * "Update now" on the anti-virus update screen (job U1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdatesTestApplication.class)
public class AntiVirusUpdateScreenTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the permissions the setup asks for
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        // what the app's start does for updates
        System.loadLibrary("torrilix_android_commonappcomponents");
        UpdatesInitialization.initialize(context);
        StubHttpsServer.start();
        UpdateServer.register();
    }

    @After
    public void tearDown() {
        UpdateServer.unregister();
        StubHttpsServer.stop();
    }

    @Test
    public void updateNowBringsEnginesAndDatabaseFromTheServer() throws Exception {
        final long start = System.currentTimeMillis();
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new AntiVirusUpdateFragment()).commitNow();
        final Button button = activity.findViewById(R.id.buttonUpdate);
        assertTrue(button.isEnabled());

        button.performClick();
        assertTrue(CommonAppUpdater.getCurrentUpdateProgress() != null);
        waitUntil(() -> CommonAppUpdater.getCurrentUpdateProgress() == null);
        waitUntil(() -> button.getText().toString().equals(activity.getString(R.string.button_update_now)));

        final File dataDir = new File(context.getApplicationInfo().dataDir);
        assertTrue(new String(Files.readAllBytes(new File(dataDir, "scanengine").toPath()), StandardCharsets.UTF_8)
                .startsWith("TORRILIX-ENGINE scanengine 105\n"));
        assertEquals("1.05", CommonAppUpdater.getScanEngineVersionWithDots());
        assertEquals("1.02", CommonAppUpdater.getAntiSpamEngineVersionWithDots());
        assertEquals(2, CommonAppUpdater.getDatabaseMetaData().getVersion());
        assertTrue(UpdatesStorage.LAST_SUCCESSFUL_UPDATE_TIME.get() >= start);
        final String lastUpdate = ((TextView) activity.findViewById(R.id.textViewLastUpdate)).getText().toString();
        assertFalse(lastUpdate.equals(activity.getString(R.string.main_menu_update_never_updated)));
    }
}
