package com.telnolin.android.commonappcomponents.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telnolin.android.commonappcomponents.FoundationTestApplication;
import com.telnolin.android.commonappcomponents.ObservableKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = FoundationTestApplication.class)
public class InternalLogStorageTest {

	@Test
	public void storedValueReadsBackAndOnlyAChangeIsReported() {
		final List<ObservableKey<?, InternalLogStorage.Listener>> changes = new ArrayList<>();
		InternalLogStorage.Listener listener = new InternalLogStorage.Listener() {
			@Override
			public void onInternalLogStorageChanged(ObservableKey<?, InternalLogStorage.Listener> key) {
				changes.add(key);
			}
		};
		InternalLogStorage.registerListener(listener,
				Collections.<ObservableKey<?, InternalLogStorage.Listener>>singletonList(InternalLogStorage.USER_WANTS_ADVANCED_LOGGING));
		try {
			boolean changed = !InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get();
			InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.set(changed);
			InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.set(changed);

			assertEquals(changed, InternalLogStorage.USER_WANTS_ADVANCED_LOGGING.get());
			assertEquals(1, changes.size());
			assertTrue(changes.get(0) == InternalLogStorage.USER_WANTS_ADVANCED_LOGGING);
		} finally {
			InternalLogStorage.unregisterListener(listener);
		}
	}
}
