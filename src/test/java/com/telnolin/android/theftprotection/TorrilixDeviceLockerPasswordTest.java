package com.telnolin.android.theftprotection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.internal.theftprotection.DeviceLockerPasswordStorageKeys;
import com.telnolin.android.internal.utils.password.NoTorrilixPasswordAvailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class TorrilixDeviceLockerPasswordTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void savedPasswordIsStoredEncryptedAndMatchesOnlyItself() {
		TorrilixDeviceLockerPassword.savePassword(context, "1234");

		assertFalse(DeviceLockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED.get(context).contains("1234"));
		assertEquals("1234", TorrilixDeviceLockerPassword.getDecryptedPassword(context));
		assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(context, "1234"));
		assertFalse(TorrilixDeviceLockerPassword.equalsSavedPassword(context, "1235"));
	}

	@Test(expected = NoTorrilixPasswordAvailableException.class)
	public void checkWithoutSavedPasswordThrows() {
		TorrilixDeviceLockerPassword.equalsSavedPassword(context, "1234");
	}
}
