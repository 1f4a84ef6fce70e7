/*
 * Reads a custom attribute from the app namespace as text. A string resource reference is resolved
 * through the view's context; otherwise the raw attribute value is returned.
 */
package com.telnolin.android.guicomponents;

import android.util.AttributeSet;
import android.view.View;

public final class CustomTextGetter {

	private CustomTextGetter() {
		/* prevent instantiation */
	}

	public static String get(final View view, final AttributeSet attrs, final String attributeName) {
		final int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", attributeName,
				-1);
		final String text;
		// -1 means the value is no resource reference; an absent attribute then yields null.
		if (resource == -1) {
			text = (String) attrs.getAttributeValue("http://schemas.android.com/apk/res-auto",
					attributeName);
		} else {
			text = view.getContext().getString(resource);
		}
		return text;

	}
}
