package com.telnolin.android.privacycontrol;

import static org.junit.Assert.assertEquals;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.privacycontrol.WeightsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.PrivacyControlServer;
import stubs.server.StubHttpsServer;

/**
 * Downloads of the permission weights from the Privacy Control update server (its replacement
 * serves stubs/server/data/privacycontrol/weights.json); weights.json gives READ_SMS 3.2 (1.84
 * before the first update).
 */
@RunWith(RobolectricTestRunner.class)
public class TorrilixPrivacyControlUpdaterTest {

    @Before
    public void firstUpdate() throws Exception {
        ProgramUser.startServers();
        ProgramUser.tapLauncher().acceptWizard();
        assertEquals(PrivacyControlUpdateResult.UPDATED, update());
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);
    }

    @Test
    public void unreachableServerKeepsTheLastWeights() throws Exception {
        StubHttpsServer.stop();
        try {
            assertEquals(PrivacyControlUpdateResult.DOWNLOAD_ERROR, update());
        } finally {
            StubHttpsServer.start();
        }
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);
        assertEquals(0.13, TorrilixPrivacyRatingThresholds.getSafe(Device.app()), 0.0);
    }

    @Test
    public void weightsStayWhenTheServerHasNothingNewerOrFailsOrTheUpdateIsCancelled() throws Exception {
        // other weights under the timestamp already stored: the answer counts as an update, but
        // nothing is written
        File same = new File(Device.app().getCacheDir(), "weights.json");
        String served = new String(Files.readAllBytes(new File("stubs/server/data/privacycontrol/weights.json").toPath()), StandardCharsets.UTF_8);
        Device.write(same, served.replace("\"READ_SMS\": 3.2", "\"READ_SMS\": 9.9"));
        PrivacyControlServer.start(same);
        assertEquals(PrivacyControlUpdateResult.UPDATED, update());
        // a status other than 200 cancels the update
        StubHttpsServer.register(PrivacyControlServer.HOST, PrivacyControlServer.PATH, exchange -> StubHttpsServer.respond(exchange, 503, new byte[0]));
        assertEquals(PrivacyControlUpdateResult.CANCELLED, update());
        // newer weights, but the user cancels while they are on their way
        byte[] newer = served.replace("\"READ_SMS\": 3.2", "\"READ_SMS\": 9.9").replace("1765929600", "1765929601").getBytes(StandardCharsets.UTF_8);
        StubHttpsServer.register(PrivacyControlServer.HOST, PrivacyControlServer.PATH, exchange -> {
            TorrilixPrivacyControlUpdater.cancel();
            StubHttpsServer.respond(exchange, 200, newer);
        });
        assertEquals(PrivacyControlUpdateResult.CANCELLED, update());
        assertEquals(3.2, WeightsManager.getAllPermissions().get("READ_SMS"), 0.0);
    }

    private static PrivacyControlUpdateResult update() throws InterruptedException {
        PrivacyControlUpdateResult[] result = new PrivacyControlUpdateResult[1];
        TorrilixPrivacyControlUpdater.registerListener(new TorrilixPrivacyControlUpdaterListener() {
            @Override
            public void onPrivacyControlUpdateStarted(PrivacyControlUpdateEvent event) {
            }

            @Override
            public void onPrivacyControlUpdateProgress(PrivacyControlUpdateEvent event) {
            }

            @Override
            public void onPrivacyControlUpdateCompleted(PrivacyControlUpdateResult r, PrivacyControlUpdateEvent event) {
                result[0] = r;
                TorrilixPrivacyControlUpdater.unregisterListener(this);
            }
        });
        TorrilixPrivacyControlUpdater.start(Device.app(), TorrilixApplication.getUpdateServerProductIdentifier(), null);
        Device.waitUntil(() -> result[0] != null);
        return result[0];
    }
}
