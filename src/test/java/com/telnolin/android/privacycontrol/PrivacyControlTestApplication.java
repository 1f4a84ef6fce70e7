package com.telnolin.android.privacycontrol;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Test application with the product identifier of the manifest's StandardLiteApplication, which
 * is not in the build yet (it stands on the start-up classes of the main-screen issue). Drop the
 * tests' @Config(application = ...) once it is.
 */
public final class PrivacyControlTestApplication extends TorrilixApplication {

    public PrivacyControlTestApplication() {
        super("imsa-lite", DebugOptions.NO_DEBUG);
    }

    @Override
    protected void initializeFurtherComponents() {
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
    }
}
