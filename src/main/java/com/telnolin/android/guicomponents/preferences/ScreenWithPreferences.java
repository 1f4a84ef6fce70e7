/*
 * Lets a screen hand over the view container searched for preferences.
 */
package com.telnolin.android.guicomponents.preferences;

import android.view.ViewGroup;

public interface ScreenWithPreferences {

    ViewGroup getPreferenceViewContainer();

}
