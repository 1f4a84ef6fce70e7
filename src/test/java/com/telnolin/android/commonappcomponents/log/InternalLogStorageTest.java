package com.telnolin.android.commonappcomponents.log;

import static org.junit.Assert.assertEquals;

import com.telnolin.android.app.lite.ProgramUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rule of the stored settings: setting a key to the value it has reports no change. */
@RunWith(RobolectricTestRunner.class)
public class InternalLogStorageTest {

	@Test
	public void onlyAChangeIsReported() throws Exception {
		ProgramUser.startServers();
		ProgramUser.tapLauncher().acceptWizard();
		List<Object> changes = new ArrayList<>();
		InternalLogStorage.registerListener(changes::add, Collections.singletonList(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING));

		InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.set(true);
		InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.set(true);

		assertEquals(1, changes.size());
	}
}
