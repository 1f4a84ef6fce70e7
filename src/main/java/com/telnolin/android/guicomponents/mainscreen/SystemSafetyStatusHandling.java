/*
 * Subclasses supply the current SafetyStatus for a context; package code calls the final
 * createCurrent, which only delegates to doCreateCurrent.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.content.Context;

public abstract class SystemSafetyStatusHandling {

	
	public abstract SafetyStatus doCreateCurrent(final Context context);
	
	
	final SafetyStatus createCurrent(final Context context) {
		return doCreateCurrent(context);
	}
}
