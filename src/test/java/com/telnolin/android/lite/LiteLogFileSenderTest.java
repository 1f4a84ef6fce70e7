package com.telnolin.android.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.telnolin.android.app.lite.ProgramUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The support log goes out as a zip through the file provider, encrypted under the lite log password. */
@RunWith(RobolectricTestRunner.class)
public class LiteLogFileSenderTest {

	/** The traditional PKWARE decryption, enough to check the entry of the log zip. */
	private static final class PkwareKeys {
		private int k0 = 0x12345678, k1 = 0x23456789, k2 = 0x34567890;

		PkwareKeys(String password) {
			for (byte b : password.getBytes(StandardCharsets.UTF_8)) {
				update(b);
			}
		}

		private static int crc(int crc, int b) {
			crc ^= b & 0xff;
			for (int i = 0; i < 8; i++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xedb88320 : crc >>> 1;
			}
			return crc;
		}

		private void update(int b) {
			k0 = crc(k0, b);
			k1 = (k1 + (k0 & 0xff)) * 134775813 + 1;
			k2 = crc(k2, k1 >>> 24);
		}

		byte[] decrypt(byte[] data, int from, int to) {
			byte[] plain = new byte[to - from];
			for (int i = from; i < to; i++) {
				int temp = (k2 | 2) & 0xffff;
				plain[i - from] = (byte) (data[i] ^ ((temp * (temp ^ 1)) >>> 8));
				update(plain[i - from]);
			}
			return plain;
		}
	}

	@Test
	public void supportLogIsSentAsEncryptedZipThroughTheFileProvider() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard();
		user.tapMenu(R.id.actionbarMenuLogs).tap(R.id.sendLogFileButton);
		((EditText) user.findView(R.id.editText)).setText("app closes on start");
		user.tap(R.id.btnOk);

		Intent send = user.waitForOutsideIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("com.torrilix.mobile.security.provider", zip.getAuthority());
		byte[] bytes;
		try (InputStream in = user.screen().getContentResolver().openInputStream(zip)) {
			bytes = in.readAllBytes();
		}
		// one stored entry, encrypted (flag bit 0): 12 header bytes, then the report
		assertEquals(1, bytes[6] & 1);
		int size = (bytes[18] & 0xff) | (bytes[19] & 0xff) << 8 | (bytes[20] & 0xff) << 16 | (bytes[21] & 0xff) << 24;
		int dataStart = 30 + (bytes[26] & 0xff) + (bytes[28] & 0xff);
		byte[] plain = new PkwareKeys(new LiteLogFileSender(user.screen()).getPasswordForEncryption()).decrypt(bytes, dataStart, dataStart + size);
		assertTrue(new String(plain, 12, plain.length - 12, StandardCharsets.UTF_8).contains("app closes on start"));
	}
}
