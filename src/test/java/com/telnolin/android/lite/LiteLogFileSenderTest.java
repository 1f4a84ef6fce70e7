package com.telnolin.android.lite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.commonappcomponents.log.LogFileSender;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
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
	public void logFileIsZippedUnderItsPassword() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		System.loadLibrary("torrilix_android_commonappcomponents");
		System.loadLibrary("torrilix_android_lite");
		String password = new LiteLogFileSender(context).getPasswordForEncryption();
		byte[] log = "I\tstarted\nE\tfailed\n".getBytes(StandardCharsets.UTF_8);
		File source = new File(context.getCacheDir(), "log.txt");
		Files.write(source.toPath(), log);
		File zip = new File(context.getCacheDir(), "log.zip");
		Method zipLogFile = LogFileSender.class.getDeclaredMethod("zipLogFile", String.class, String.class, String.class);
		zipLogFile.setAccessible(true);

		assertTrue((Boolean) zipLogFile.invoke(null, source.getPath(), zip.getPath(), password));

		try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
			in.getNextEntry();
			in.read();
			fail("an encrypted entry can't be read without its password");
		} catch (ZipException expected) {
		}
		byte[] bytes = Files.readAllBytes(zip.toPath());
		int dataStart = 30 + (bytes[26] & 0xff) + (bytes[28] & 0xff);
		int end = dataStart + 12 + log.length;
		byte[] plain = new PkwareKeys(password).decrypt(bytes, dataStart, end);
		// The last header byte is the high byte of the entry's CRC.
		assertTrue(plain[11] == bytes[17]);
		assertArrayEquals(log, Arrays.copyOfRange(plain, 12, plain.length));
		byte[] wrong = new PkwareKeys(password + "x").decrypt(bytes, dataStart, end);
		assertFalse(Arrays.equals(log, Arrays.copyOfRange(wrong, 12, wrong.length)));
	}
}
