package com.telnolin.android.commonappcomponents;

import java.util.concurrent.CountDownLatch;

/**
 * Test application for the tests of the shared base classes while the program's own
 * StandardLiteApplication can't be built yet: the common part of the start runs as in the
 * program, the product's own part only counts down {@link #furtherComponentsInitialized}.
 */
public class FoundationTestApplication extends TorrilixApplication {

	public static volatile CountDownLatch furtherComponentsInitialized = new CountDownLatch(1);

	public FoundationTestApplication() {
		super("imsa-lite", DebugOptions.NO_DEBUG);
	}

	@Override
	protected void initializeFurtherComponents() {
		furtherComponentsInitialized.countDown();
	}

	@Override
	protected void finishInitialisationFurtherComponents() {
	}
}
