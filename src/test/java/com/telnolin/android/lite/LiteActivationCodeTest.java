package com.telnolin.android.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubs.server.LicenseServer;
import stubs.server.StubHttpsServer;

/**
 * Activation codes, trial and restore against the activation-code server replacement, which
 * refuses every request, and the activation link.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteActivationCodeTest {

    private static final String CODE = "ABCD1234EFGH5678";

    /** Requests that reached the server replacement. */
    private static final AtomicInteger requests = new AtomicInteger();

    private static boolean acquirerInitialized = false;

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StubHttpsServer.start();
        StubHttpsServer.register(LicenseServer.HOST, LicenseServer.PATH, exchange -> {
            requests.incrementAndGet();
            LicenseServer.handle(exchange);
        });
        // The lite program is not licensed, so its initialisation leaves the acquirer without
        // product types; a licensed version gives it the device id and its licence key.
        if (!acquirerInitialized) {
            TorrilixLicenseAquirer.init("0000000000", Arrays.asList(BasicLiteApplication.getLicenseKey()));
            acquirerInitialized = true;
        }
        LiteActivationCodeFromLinkHandler.clearCode();
        EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.set("user@example.com");
        // Access as a licensed version computes it: from the licence store and Play purchases.
        EndConsumerAccessChecker.init(new AccessCheckerImplementationLite());
        EndConsumerAccessChecker.getInstance().informAboutAccessChange();
        requests.set(0);
    }

    @After
    public void tearDown() {
        LicenseServer.unregister();
        StubHttpsServer.stop();
    }

    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        final long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the error dialog that follows the progress dialog and returns its message. */
    private static String waitForErrorMessage() throws InterruptedException {
        waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing();
        });
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static LiteActivationCodeSetupScreen openCodeScreen(String code) {
        LiteActivationCodeSetupScreen screen = Robolectric.buildActivity(LiteActivationCodeSetupScreen.class).setup().get();
        ((EditText) screen.findViewById(R.id.editTextActivationCode)).setText(code);
        return screen;
    }

    @Test
    public void codeInBadFormatIsRefusedBeforeAnyRequest() throws Exception {
        LiteActivationCodeSetupScreen screen = openCodeScreen("ABCD-1234-EFGH-5678");
        assertFalse(screen.findViewById(R.id.buttonActivationOk).isEnabled());

        screen.onOkClicked(null);

        assertEquals(screen.getString(R.string.licensing_error_unknown), waitForErrorMessage());
        assertEquals(0, requests.get());
    }

    @Test
    public void wellFormedCodeIsRefusedByTheServer() throws Exception {
        LiteActivationCodeSetupScreen screen = openCodeScreen(CODE);
        assertTrue(screen.findViewById(R.id.buttonActivationOk).isEnabled());

        screen.findViewById(R.id.buttonActivationOk).performClick();

        assertEquals(screen.getString(R.string.licensing_error_activation_code_server_wrong_code), waitForErrorMessage());
        assertEquals(1, requests.get());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(TorrilixLicenseStoreLite.getInstance().isValid("user@example.com"));
        assertEquals(0, (int) TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get());
    }

    @Test
    public void trialIsRefusedByTheServer() throws Exception {
        LiteTrialSetupScreen screen = Robolectric.buildActivity(LiteTrialSetupScreen.class).setup().get();

        screen.onActivateButtonClicked(null);

        assertEquals(screen.getString(R.string.licensing_error_internal_error), waitForErrorMessage());
        assertEquals(1, requests.get());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void restoreOnTheLicenseScreenFindsNoLicense() throws Exception {
        LiteLicenseScreen screen = Robolectric.buildActivity(LiteLicenseScreen.class).setup().get();

        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());

        assertEquals(1, requests.get());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(TorrilixLicenseStoreLite.getInstance().isValid("user@example.com"));
    }

    @Test
    public void activationLinkHandsTheCodeToSetup() {
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://" + CODE + "@" + application.getString(R.string.activation_link_host)));
        ResolveInfo target = application.getPackageManager().resolveActivity(link, 0);
        assertEquals(LiteActivationCodeFromLinkActivity.class.getName(), target.activityInfo.name);
        SetupActivityOrder.init(new SetupActivityOrderImplementationLite());

        Robolectric.buildActivity(LiteActivationCodeFromLinkActivity.class, link).create();

        assertEquals(CODE, TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get());
        assertEquals(LiteWizardWelcomeScreen.class.getName(),
                shadowOf(application).getNextStartedActivity().getComponent().getClassName());
        // the activation-code step shows the code from the link
        LiteActivationCodeSetupScreen screen = Robolectric.buildActivity(LiteActivationCodeSetupScreen.class).setup().get();
        assertEquals(CODE, ((EditText) screen.findViewById(R.id.editTextActivationCode)).getText().toString());
    }
}
