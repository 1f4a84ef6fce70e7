package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Test application with the product identifier of the manifest's StandardLiteApplication, which
 * is not in the build yet (it stands on the start-up classes of the main-screen issue). Drop the
 * tests' @Config(application = ...) once it is.
 */
public final class LicensingTestApplication extends TorrilixApplication {

    public LicensingTestApplication() {
        super("imsa-lite", DebugOptions.NO_DEBUG);
    }

    @Override
    protected void initializeFurtherComponents() {
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
    }
}
