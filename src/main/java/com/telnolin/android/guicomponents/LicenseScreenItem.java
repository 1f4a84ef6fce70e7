/*
 * Base for a LinearLayout that inflates a subclass-chosen layout into itself and fills its caption
 * and description from the XML attributes "caption" and "description", read through
 * CustomTextGetter.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class LicenseScreenItem extends LinearLayout {

	private static final String XML_ATTRIBUTE_KEY_CAPTION = "caption";
	private static final String XML_ATTRIBUTE_KEY_DESCRIPTION = "description";

	protected abstract int getLayout();

	protected abstract TextView getCaptionTextView();

	protected abstract TextView getDescriptionTextView();

	private void setCaption(String caption) { getCaptionTextView().setText(caption); }

	private void setDescription(String description) {
		getDescriptionTextView().setText(description);
	}

	public LicenseScreenItem(Context context, AttributeSet attrs) throws NoSuchMethodException {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come first. The abstract getters are called next from this constructor,
		// before any subclass field initializers have run, so they should look views up rather
		// than return fields.
		inflater.inflate(getLayout(),this);

		setCaption(CustomTextGetter.get(this,attrs,XML_ATTRIBUTE_KEY_CAPTION));
		setDescription(CustomTextGetter.get(this,attrs,XML_ATTRIBUTE_KEY_DESCRIPTION));
	}

}
