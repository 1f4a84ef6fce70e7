package com.telnolin.android.commonappcomponents;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class TorrilixAutoStartTest {

	@Test
	public void bootBroadcastStartsInitialization() throws Exception {
		FoundationTestApplication.furtherComponentsInitialized = new CountDownLatch(1);

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(FoundationTestApplication.furtherComponentsInitialized.await(10, TimeUnit.SECONDS));
	}
}
