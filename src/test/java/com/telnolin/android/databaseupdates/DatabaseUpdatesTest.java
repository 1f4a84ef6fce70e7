package com.telnolin.android.databaseupdates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.updates.UpdatesTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubHttpsServer;
import stubs.server.UpdateServer;

/**
 * The database availability check against the update server replacement and the database meta
 * data (job U4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = UpdatesTestApplication.class)
public class DatabaseUpdatesTest {
    private Context context;

    private static final class CheckListener implements TorrilixDatabaseAvailabilityCheckListener {
        volatile DatabaseAvailabilityCheckResult result;

        @Override
        public void onDatabaseAvailabilityCheckStarted(DatabaseAvailabilityCheckEvent event) {
        }

        @Override
        public void onDatabaseAvailabilityCheckProgress(DatabaseAvailabilityCheckEvent event) {
        }

        @Override
        public void onDatabaseAvailabilityCheckCompleted(DatabaseAvailabilityCheckResult result, DatabaseAvailabilityCheckEvent event) {
            this.result = result;
        }

        @Override
        public void onPermissionNotAvailable(String permissionName) {
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        System.loadLibrary("torrilix_android_commonappcomponents");
        StubHttpsServer.start();
        UpdateServer.register();
    }

    @After
    public void tearDown() {
        UpdateServer.unregister();
        StubHttpsServer.stop();
    }

    private DatabaseAvailabilityCheckResult check() throws InterruptedException {
        final CheckListener listener = new CheckListener();
        TorrilixDatabaseUpdater.registerAvailabilityCheckListener(listener);
        try {
            assertTrue(TorrilixDatabaseUpdater.startNewVersionAvailabilityCheck(context, TorrilixApplication.getUpdateServerProductIdentifier(), null));
            final long end = System.currentTimeMillis() + 30000;
            while (listener.result == null) {
                assertTrue("check did not complete", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return listener.result;
        } finally {
            TorrilixDatabaseUpdater.unregisterAvailabilityCheckListener(listener);
        }
    }

    @Test
    public void availabilityCheckComparesTheLocalDatabaseWithTheServer() throws Exception {
        final File database = TorrilixDatabaseUpdater.getDefaultDatabasePath(context);
        Files.write(database.toPath(), "TORRILIX-DB 1 2026-01-02\n".getBytes(StandardCharsets.UTF_8));

        final TorrilixDatabaseMetaData metaData = TorrilixDatabaseUpdater.getDatabaseMetaData(database);
        assertEquals(1, metaData.getVersion());
        assertEquals(1767312000000L, metaData.getCreationDate().getTime());
        assertEquals(DatabaseAvailabilityCheckResult.NEW_VERSION_AVAILABLE, check());

        Files.write(database.toPath(), "TORRILIX-DB 2 2026-12-01\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(DatabaseAvailabilityCheckResult.NO_NEW_VERSION_AVAILABLE, check());
        assertEquals(TorrilixApplication.getUpdateServerProductIdentifier(), TorrilixDatabaseUpdater.getLastUsedProductIdentifier(context));
    }
}
