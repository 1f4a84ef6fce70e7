/*
 * Lets shared code look up views and reach the activity from either host.
 */
package com.telnolin.android.guicomponents;

import android.app.Activity;
import android.view.View;

public interface TorrilixActivityOrFragment {

	public <T extends View> T findViewById(int id);

	public Activity getActivity();

}
