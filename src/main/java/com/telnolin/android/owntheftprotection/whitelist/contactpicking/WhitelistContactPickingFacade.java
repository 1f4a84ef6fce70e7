/*
 * Entry point for the whitelist contact picker. start registers the contacts observer and triggers
 * the first background build. prepareTextView attaches an adapter over the cached list, and it
 * blocks while a build is running. trimTextViewContents turns a picked entry's text back into a
 * bare number.
 */
package com.telnolin.android.owntheftprotection.whitelist.contactpicking;

import android.widget.AutoCompleteTextView;

/**
 * Whitelist-related GUI helpers
 */
public final class WhitelistContactPickingFacade {

    public static void start() {
        WhitelistContactPickerListBackgroundBuilder.start();
        started = true;
    }

    public static void prepareTextView (final AutoCompleteTextView targetView) {
        // The adapter receives the list as it stands now. A later cache clear creates a new list
        // that this adapter does not see.
        targetView.setAdapter(new WhitelistContactPickerAdapter(targetView.getContext(), WhitelistContactPickerListBuilder.buildList()));
    }

    public static String trimTextViewContents (final String textViewContents) {
        return WhitelistContactPickerContact.trimResultOfToString(textViewContents);
    }

    private static boolean started = false;
}
