package com.telnolin.android.endconsumerappcomponents.update;

import static com.telnolin.android.commonappcomponents.updates.UpdatesTest.fireAlarm;
import static com.telnolin.android.commonappcomponents.updates.UpdatesTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.Base64;

import com.telnolin.android.commonappcomponents.CertificatePinningStorage;
import com.telnolin.android.commonappcomponents.TorrilixSSLSocketFactory;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.commonappcomponents.updates.UpdatesTestApplication;
import com.telnolin.android.endconsumerappcomponents.apkupdate.AppUpdaterStorage;
import com.telnolin.android.endconsumerappcomponents.apkupdate.CheckAppVersionTask;
import com.telnolin.android.endconsumerappcomponents.common.UpdateCertificateFingerprintTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;

import stubs.server.StubHttpsServer;
import stubs.server.UpdateServer;

/**
 * The scheduled tasks that ask the update servers: the certificate pins (U7) and the newest app
 * version (U8).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdatesTestApplication.class)
public class UpdateServerTasksTest {
    private static final String MAIN_FILE_URL = "https://updates.vendor.example/cgi-bin/imsa-lite.pl";

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubHttpsServer.start();
        UpdateServer.register();
    }

    @After
    public void tearDown() {
        CertificatePinningStorage.CERTIFICATE_PINNING_ENABLED.set(false);
        UpdateServer.unregister();
        StubHttpsServer.stop();
    }

    /** Connects to the update server, pinned or not; returns the pin of the server's certificate. */
    private static String connect(boolean pinned) throws Exception {
        final HttpsURLConnection connection = (HttpsURLConnection) new URL(MAIN_FILE_URL).openConnection();
        if (pinned) {
            connection.setSSLSocketFactory(new TorrilixSSLSocketFactory(connection.getSSLSocketFactory()));
        }
        try {
            assertEquals(200, connection.getResponseCode());
            final byte[] hash = MessageDigest.getInstance("SHA-256").digest(connection.getServerCertificates()[0].getPublicKey().getEncoded());
            return "sha256/" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } finally {
            connection.disconnect();
        }
    }

    @Test
    public void certificatePinsComeFromTheUpdateServer() throws Exception {
        final String serverPin = connect(false);
        final String shippedPin = CertificatePinningStorage.LEAF_CERTIFICATE.get();
        CertificatePinningStorage.CERTIFICATE_PINNING_ENABLED.set(true);
        try {
            connect(true);
            fail("the shipped pins do not fit this server");
        } catch (SSLPeerUnverifiedException expected) {
        }

        Scheduler.scheduleRecurringImmediately(context, UpdateCertificateFingerprintTask.class);
        fireAlarm(context, UpdateCertificateFingerprintTask.class);
        waitUntil(() -> !CertificatePinningStorage.LEAF_CERTIFICATE.get().equals(shippedPin));

        assertEquals(serverPin, CertificatePinningStorage.LEAF_CERTIFICATE.get());
        assertEquals(serverPin, connect(true));
    }

    @Test
    public void newerAppVersionOnTheServerIsReported() throws Exception {
        final boolean[] reported = new boolean[1];
        final CheckAppVersionTask.Listener listener = new CheckAppVersionTask.Listener() {
            @Override
            public void onNewAppVersionAvailable() {
                reported[0] = true;
            }

            @Override
            public void onErrorCheckingAppVersion() {
                fail("error checking the app version");
            }
        };
        CheckAppVersionTask.registerListener(listener);
        try {
            Scheduler.scheduleRecurringImmediately(context, CheckAppVersionTask.class);
            fireAlarm(context, CheckAppVersionTask.class);
            waitUntil(() -> reported[0]);
        } finally {
            CheckAppVersionTask.unregisterListener(listener);
        }

        assertEquals(20004400, (int) AppUpdaterStorage.NEWEST_AVAILABLE_APP_VERSION.get());
        assertEquals("https://updates.example/apk/security-2.0.44.apk", AppUpdaterStorage.NEWEST_AVAILABLE_APP_DOWNLOAD_URL.get());
    }
}
