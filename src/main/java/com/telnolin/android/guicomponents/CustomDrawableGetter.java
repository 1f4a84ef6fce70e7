package com.telnolin.android.guicomponents;

import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * Reads a drawable from a custom attribute in the app's res-auto namespace.
 */
final class CustomDrawableGetter {

	private CustomDrawableGetter() {
		/* prevent instantiation */
	}

	public static Drawable get(final View view, final AttributeSet attrs, final String attributeName) {
		// The default of -1 marks an attribute that is missing or holds no resource reference.
		final int resource = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", attributeName,
				-1);
		final Drawable drawable;
		if (resource == -1) {
			// An attribute value that is no resource reference is a string, never a drawable.
			drawable = null;
		} else {
			// Resource references are resolved through the view's context.
			drawable = view.getContext().getResources().getDrawable(resource);
		}
		return drawable;
	}

}
