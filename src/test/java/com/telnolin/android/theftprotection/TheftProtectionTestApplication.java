package com.telnolin.android.theftprotection;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Test helper: the manifest's StandardLiteApplication needs EndConsumerAppInitialization, which is
 * not in the build yet; this application only gives TorrilixApplication.getContext(). The tests
 * start theft protection themselves (TheftProtectionTestPhone.start).
 */
public final class TheftProtectionTestApplication extends TorrilixApplication {

    public TheftProtectionTestApplication() {
        super("imsa-lite", DebugOptions.NO_DEBUG);
    }

    @Override
    protected void initializeFurtherComponents() {
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
    }
}
