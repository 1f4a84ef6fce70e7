/*
 * Callbacks fired when the stored rating list or its ignored flags change.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

public interface PrivacyControlListener {
    void onPrivacyControlListUpdated();
    void onPrivacyControlIgnoreListChanged();
}
