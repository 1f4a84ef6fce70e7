package com.telnolin.android.commonappcomponents.updates;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Test helper: the manifest's StandardLiteApplication is not in the build yet; this application
 * gives TorrilixApplication.getContext() and the lite app's update server product identifier.
 */
public final class UpdatesTestApplication extends TorrilixApplication {

    public UpdatesTestApplication() {
        super("imsa-lite", DebugOptions.NO_DEBUG);
    }

    @Override
    protected void initializeFurtherComponents() {
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
    }
}
