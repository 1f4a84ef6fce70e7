/*
 * Walks the container's view tree once, when constructed, so preferences added to the screen later
 * are not included. initializeAll then reloads each found preference from its stored value.
 */
package com.telnolin.android.guicomponents.preferences;

import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Collects every TorrilixPreference under a screen's container so all of them can be loaded at once.
 */
public final class TorrilixPreferenceGroup {

    private final Set<TorrilixPreference<?>> preferences;

    public TorrilixPreferenceGroup(final ScreenWithPreferences screenWithPreferences) {
        preferences = new HashSet<TorrilixPreference<?>>();
        findPreferences(screenWithPreferences.getPreferenceViewContainer());
    }

    /**
     * Depth-first search that also descends into preferences, since they are view groups too. A
     * null container leaves the set empty.
     */
    private void findPreferences(final ViewGroup viewGroup) {
        if (viewGroup != null) {
            for (int i = 0; i != viewGroup.getChildCount(); i++) {
                final View view = viewGroup.getChildAt(i);
                if (view instanceof TorrilixPreference<?>) {
                    final TorrilixPreference<?> preference = (TorrilixPreference<?>) view;
                    preferences.add(preference);
                }
                if (view instanceof ViewGroup) {
                    findPreferences((ViewGroup) view);
                }
            }
        }
    }

    /**
     * HashSet order is unspecified, so preferences are not loaded in screen order.
     */
    public void initializeAll() {
        for (final TorrilixPreference<?> preference: preferences) {
            preference.initializeWithCurrentValue();
        }
    }

}
