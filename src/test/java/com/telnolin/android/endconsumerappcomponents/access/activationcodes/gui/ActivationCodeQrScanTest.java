package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.CaptureActivity;
import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * An activation code read from a QR code through zxing's capture activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class ActivationCodeQrScanTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** What the screens registered with the scanner are told. */
    private final List<String> scans = new ArrayList<>();

    private final TorrilixActivationCodeQrCodeScanner.Listener screen = new TorrilixActivationCodeQrCodeScanner.Listener() {
        @Override
        public void onCorrectQrCodeScanned(ActivationCode activationCode) {
            scans.add(activationCode.toString());
        }

        @Override
        public void onIncorrectQrCodeScanned() {
            scans.add("incorrect");
        }

        @Override
        public void onCameraPermissionNotAvailable() {
            scans.add("no camera");
        }
    };

    @Before
    public void setUp() {
        TorrilixActivationCodeQrCodeScanner.addListener(screen);
    }

    @After
    public void tearDown() {
        TorrilixActivationCodeQrCodeScanner.removeListener(screen);
    }

    /** Starts a scan from a screen and answers it with the given QR code text. */
    private TorrilixActivationCodeQrCodeScanner.Activity scan(String qrCodeText) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TorrilixActivationCodeQrCodeScanner.start(caller);
        TorrilixActivationCodeQrCodeScanner.Activity scanner = Robolectric.buildActivity(
                TorrilixActivationCodeQrCodeScanner.Activity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), capture.intent.getComponent().getClassName());
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qrCodeText));
        return scanner;
    }

    @Test
    public void scannedActivationCodeReachesTheScreens() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);

        TorrilixActivationCodeQrCodeScanner.Activity scanner = scan("ABCD1234EFGH5678");

        assertEquals("[ABCD1234EFGH5678]", scans.toString());
        assertEquals("ABCD1234EFGH5678", TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.get());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void qrCodeWithoutActivationCodeIsReportedIncorrect() {
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);

        scan("https://www.vendor.example/");

        assertEquals("[incorrect]", scans.toString());
        assertEquals("", TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.get());
    }

    @Test
    public void noScanWithoutCamera() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        TorrilixActivationCodeQrCodeScanner.start(caller);
        TorrilixActivationCodeQrCodeScanner.Activity scanner = Robolectric.buildActivity(
                TorrilixActivationCodeQrCodeScanner.Activity.class, shadowOf(caller).getNextStartedActivity()).setup().get();

        scanner.onRequestPermissionsResult(239, new String[] { Manifest.permission.CAMERA }, new int[] { -1 });

        assertEquals("[no camera]", scans.toString());
        assertTrue(scanner.isFinishing());
    }
}
