package com.telnolin.android.endconsumerappcomponents.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionInitialization;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.malwaredetection.MalwareDetectionTestApplication;
import com.telnolin.android.owntheftprotection.TheftProtectionTestMainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * W3: the URL checker checks a typed URL, and a URL read from a QR code, against the U lines of the
 * signature database where the database update installs it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MalwareDetectionTestApplication.class)
public class UrlCheckerTest {

    private UrlCheckerScreen screen;

    @Before
    public void setUp() throws IOException {
        final File database = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "android.vdb");
        try (FileOutputStream out = new FileOutputStream(database)) {
            out.write("TORRILIX-DB 3 2026-12-01\nU Test.Url malware.example/bad\n".getBytes(StandardCharsets.UTF_8));
        }
        MalwareDetectionInitialization.init(RuntimeEnvironment.getApplication(), null, null);
        screen = TheftProtectionTestMainScreen.open(UrlCheckerScreen.class);
    }

    @Test
    public void aTypedOrScannedUrlIsChecked() {
        assertEquals(string(R.string.malicious_webpage), check("http://Malware.example/bad/page"));
        assertEquals(string(R.string.safety_webpage), check("www.example.com"));
        assertNull(check(""));

        // the capture activity answers the scanner with the text of the code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final Activity scanner = Robolectric.buildActivity(TorrilixUrlQrCodeScanner.Activity.class).setup().get();
        final ShadowActivity.IntentForResult capture = shadowOf(scanner).getNextStartedActivityForResult();
        shadowOf(scanner).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "https://malware.example/bad"));
        assertEquals("https://malware.example/bad", url().getText().toString());
        assertEquals(string(R.string.malicious_webpage), check(null));
    }

    /**
     * Types the URL (null: keeps the text) and taps the check button.
     *
     * @return the title of the dialog that this shows, null if none
     */
    private String check(String url) {
        if (url != null) {
            url().setText(url);
        }
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        screen.findViewById(R.id.checkUrlButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == before) {
            return null;
        }
        dialog.dismiss();
        return shadowOf(dialog).getTitle().toString();
    }

    private EditText url() {
        return (EditText) screen.findViewById(R.id.urlEditText);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
