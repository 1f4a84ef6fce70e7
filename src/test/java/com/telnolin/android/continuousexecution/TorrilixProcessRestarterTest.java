package com.telnolin.android.continuousexecution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class TorrilixProcessRestarterTest {

	private static long watchdogs() {
		return ProcessHandle.current().children().count();
	}

	@Test
	public void protectionStartsServiceAndWatchdogAndStopsThem() {
		Application application = RuntimeEnvironment.getApplication();
		long before = watchdogs();

		assertTrue(TorrilixProcessRestarter.enable(application, true));

		assertTrue(TorrilixProcessRestarter.isEnabled());
		assertEquals(TorrilixProcessRestarter.Service.class.getName(),
				shadowOf(application).peekNextStartedService().getComponent().getClassName());
		assertEquals(before + 1, watchdogs());

		assertTrue(TorrilixProcessRestarter.enable(application, false));

		assertFalse(TorrilixProcessRestarter.isEnabled());
		assertEquals(before, watchdogs());
	}
}
