package com.telnolin.android.endconsumerappcomponents.webfiltering;

import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;

/**
 * The warning for a page of the signature database.
 */
public final class UrlWarningScreenTorrilixDatabase extends UrlWarningScreen {

    @Override
    protected String getWarningText() {
        return MiscellaneousCompanySpecificUserInterfaceStrings.get().getUrlWarning();
    }
}
