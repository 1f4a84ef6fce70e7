package com.telnolin.android.endconsumerappcomponents.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main screen's URL checker checks a typed URL, and one read from a QR code, against the U
 * lines of the signature database that the first update installs.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlCheckerTest {
	private ProgramUser user;

	@Test
	public void aTypedOrScannedUrlIsChecked() throws Exception {
		ProgramUser.startServers();
		user = ProgramUser.tapLauncher().acceptWizard();
		Device.waitUntil(() -> {
			user.waitForScreen();
			return TorrilixMalwareDetection.isReadyToScan();
		});
		user.tap(R.id.mainMenuWebFilter);

		assertEquals(string(R.string.malicious_webpage), check("http://Malware.Testing.vendor.example/page"));
		assertEquals(string(R.string.safety_webpage), check("www.example.com"));
		assertNull(check(""));

		// the camera's scanner reads the code
		user.tap(R.id.qrCodeScanner);
		assertEquals(CaptureActivity.class, user.screen().getClass());
		user.finishWithResult(Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "https://malware.testing.vendor.example/"));
		assertEquals(string(R.string.malicious_webpage), check(null));
	}

	/** Types the URL (null: keeps the text) and taps the check button; the title of the dialog this shows (null: none). */
	private String check(String url) {
		if (url != null) {
			((EditText) user.findView(R.id.urlEditText)).setText(url);
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		user.tap(R.id.checkUrlButton);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == before) {
			return null;
		}
		dialog.dismiss();
		return shadowOf(dialog).getTitle().toString();
	}

	private static String string(int id) {
		return Device.app().getString(id);
	}
}
