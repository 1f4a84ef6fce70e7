package com.telnolin.android.theftprotection;

import static com.telnolin.android.app.lite.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.internal.theftprotection.DeviceLockerPasswordStorageKeys;
import com.telnolin.android.internal.utils.password.NoTorrilixPasswordAvailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TorrilixDeviceLockerPasswordTest {

	@Test
	public void passwordSavedByTheScreenIsStoredEncryptedAndMatchesOnlyItself() throws Exception {
		ProgramUser.startServers();
		ProgramUser user = ProgramUser.tapLauncher().acceptWizard();
		assertThrows(NoTorrilixPasswordAvailableException.class, () -> TorrilixDeviceLockerPassword.equalsSavedPassword(app(), "secret12"));

		user.enableTheftProtection("secret12", "pin4711");

		assertFalse(DeviceLockerPasswordStorageKeys.STORAGE_KEY_NOT_HASHED.get(app()).contains("secret12"));
		assertEquals("secret12", TorrilixDeviceLockerPassword.getDecryptedPassword(app()));
		assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(app(), "secret12"));
		assertFalse(TorrilixDeviceLockerPassword.equalsSavedPassword(app(), "secret13"));
	}
}
