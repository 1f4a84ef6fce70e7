package com.telnolin.android.appblocking;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/**
 * Test application of the app-blocking, USSD and SMS-blacklist tests while the program's
 * StandardLiteApplication can't be built yet: the common part of the application as in the
 * program, the product's own initialisation left out (each test starts what it needs the way the
 * program's initialisation does).
 */
public class AppBlockingAndUssdTestApplication extends TorrilixApplication {

    public AppBlockingAndUssdTestApplication() {
        super("imsa-lite", TorrilixApplication.DebugOptions.NO_DEBUG);
    }

    @Override
    protected void initializeFurtherComponents() {
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
    }
}
