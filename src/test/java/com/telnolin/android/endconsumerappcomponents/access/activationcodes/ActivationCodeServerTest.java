package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.ikaruslicensing.BackwardCompatibilityOptions;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.server.LicenseServer;
import stubs.server.StubHttpsServer;

/**
 * Full licence, trial and restore requests to the activation-code server replacement, which
 * refuses every one; nothing reaches the licence store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class ActivationCodeServerTest {

    /** Requests that reached the server replacement. */
    private static final AtomicInteger requests = new AtomicInteger();

    private static boolean acquirerInitialized = false;

    private final Application application = RuntimeEnvironment.getApplication();

    private final Set<String> emails = new HashSet<>(Collections.singletonList("user@example.com"));

    private TorrilixLicenseStore store;

    @Before
    public void setUp() throws Exception {
        StubHttpsServer.start();
        StubHttpsServer.register(LicenseServer.HOST, LicenseServer.PATH, exchange -> {
            requests.incrementAndGet();
            LicenseServer.handle(exchange);
        });
        // as a licensed version's initialisation does: the device id and the licence key
        if (!acquirerInitialized) {
            TorrilixLicenseAquirer.init("0000000000", Arrays.asList("IMS"));
            acquirerInitialized = true;
        }
        // the lite program's store (TorrilixLicenseStoreLite) is not in the build yet
        store = new TorrilixLicenseStore(application, Arrays.asList("IMS"), new File(application.getFilesDir(), "db"),
                BackwardCompatibilityOptions.BACKWARD_COMPATIBLE) {
        };
        requests.set(0);
    }

    @After
    public void tearDown() {
        LicenseServer.unregister();
        StubHttpsServer.stop();
    }

    @Test
    public void codeInBadFormatIsRefusedBeforeAnyRequest() {
        assertThrows(IllegalArgumentException.class, () -> new ActivationCode("ABCD-1234-EFGH-5678"));
        assertThrows(IllegalArgumentException.class, () -> new ActivationCode("abcd1234efgh5678"));
        assertEquals(0, requests.get());
    }

    @Test
    public void wellFormedCodeIsRefused() {
        final AtomicInteger imports = new AtomicInteger();
        TorrilixLicenseAquirer.Listener listener = code -> imports.incrementAndGet();
        TorrilixLicenseAquirer.addListener(listener);

        assertThrows(ActivationCodeServerWrongCodeException.class,
                () -> TorrilixLicenseAquirer.acquire(store, new ActivationCode("ABCD1234EFGH5678"), emails));

        TorrilixLicenseAquirer.removeListener(listener);
        assertEquals(1, requests.get());
        assertEquals(0, imports.get());
        assertFalse(store.isValid("user@example.com"));
        assertEquals(0, (int) TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get());
    }

    @Test
    public void trialIsRefused() {
        assertThrows(ActivationCodeServerInternalErrorException.class, () -> TorrilixLicenseAquirer.acquireTrial(store, emails));
        assertEquals(1, requests.get());
        assertFalse(store.isValid("user@example.com"));
    }

    @Test
    public void restoreFindsNoLicense() throws Exception {
        assertFalse(TorrilixLicenseAquirer.tryToRestore(store, emails));
        assertEquals(1, requests.get());
        assertEquals(0, (int) TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get());
    }

    @Test
    public void noRequestWithoutEmailAddress() {
        assertThrows(TorrilixLicenseAquisitionNoEmailException.class,
                () -> TorrilixLicenseAquirer.acquireTrial(store, Collections.<String>emptySet()));
        assertEquals(0, requests.get());
    }
}
