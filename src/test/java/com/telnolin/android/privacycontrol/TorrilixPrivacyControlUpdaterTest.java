package com.telnolin.android.privacycontrol;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.privacycontrol.WeightsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import stubs.server.PrivacyControlServer;
import stubs.server.StubHttpsServer;

/**
 * Downloads of the permission weights from the Privacy Control update server (its replacement,
 * serving stubs/server/data/privacycontrol/weights.json).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PrivacyControlTestApplication.class)
public class TorrilixPrivacyControlUpdaterTest {

    @Rule
    public final TemporaryFolder temporaryFolder = new TemporaryFolder();

    private Context context;

    @Before
    public void setUp() throws Exception {
        PrivacyControlServer.start();
        context = RuntimeEnvironment.getApplication();
        TorrilixPrivacyControl.initialize(context);
    }

    @Test
    public void unreachableServerKeepsTheLastWeights() throws Exception {
        assertEquals(PrivacyControlUpdateResult.UPDATED, update());
        // weights.json gives READ_SMS 3.2 (1.84 before the first update).
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);

        StubHttpsServer.stop();
        try {
            assertEquals(PrivacyControlUpdateResult.DOWNLOAD_ERROR, update());
        } finally {
            StubHttpsServer.start();
        }
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);
        assertEquals(0.13, TorrilixPrivacyRatingThresholds.getSafe(context), 0.0);
    }

    @Test
    public void weightsStayWhenTheServerHasNothingNewer() throws Exception {
        assertEquals(PrivacyControlUpdateResult.UPDATED, update());

        // Other weights under the timestamp already stored: the answer counts as an update, but
        // nothing is written.
        final File same = temporaryFolder.newFile("weights.json");
        final String served = new String(Files.readAllBytes(
                new File("stubs/server/data/privacycontrol/weights.json").toPath()), "UTF-8");
        Files.write(same.toPath(), served.replace("\"READ_SMS\": 3.2", "\"READ_SMS\": 9.9").getBytes("UTF-8"));
        PrivacyControlServer.start(same);
        try {
            assertEquals(PrivacyControlUpdateResult.UPDATED, update());
            assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);

            // A status other than 200 cancels the update.
            PrivacyControlServer.stop();
            assertEquals(PrivacyControlUpdateResult.CANCELLED, update());
        } finally {
            PrivacyControlServer.start();
        }
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);
    }

    private PrivacyControlUpdateResult update() throws InterruptedException {
        final PrivacyControlUpdateResult[] result = new PrivacyControlUpdateResult[1];
        final TorrilixPrivacyControlUpdaterListener listener = new TorrilixPrivacyControlUpdaterListener() {
            @Override
            public void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event) {
            }

            @Override
            public void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event) {
            }

            @Override
            public void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult r, PrivacyControlUpdateEvent event) {
                result[0] = r;
            }
        };
        TorrilixPrivacyControlUpdater.registerListener(listener);
        try {
            TorrilixPrivacyControlUpdater.start(context, TorrilixApplication.getUpdateServerProductIdentifier(), null);
            for (int i = 0; i < 400 && result[0] == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return result[0];
        } finally {
            TorrilixPrivacyControlUpdater.unregisterListener(listener);
        }
    }
}
