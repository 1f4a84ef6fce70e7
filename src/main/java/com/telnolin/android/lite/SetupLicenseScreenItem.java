/*
 * Compound view that inflates its item layout into itself. It then fills the caption and
 * description text views from the custom "caption" and "description" XML attributes, which are
 * read through CustomTextGetter in the constructor.
 */
package com.telnolin.android.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnolin.android.guicomponents.CustomTextGetter;

public final class SetupLicenseScreenItem extends LinearLayout {

    private static final String XML_ATTRIBUTE_KEY_CAPTION = "caption";
    private static final String XML_ATTRIBUTE_KEY_DESCRIPTION = "description";

    private void setCaption(String caption) {
        TextView captionTextView = (TextView) findViewById(R.id.caption);
        captionTextView.setText(caption);
    }

    private void setDescription(String description) {
        TextView descriptionTextView = (TextView) findViewById(R.id.description);
        descriptionTextView.setText(description);
    }

    public SetupLicenseScreenItem(Context context, AttributeSet attrs) throws NoSuchMethodException {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come first: setCaption and setDescription find their TextViews with
        // findViewById, which finds them only once the layout is attached to this view.
        inflater.inflate(R.layout.setup_torrilix_license_screen_item, this);
        setCaption(CustomTextGetter.get(this, attrs, XML_ATTRIBUTE_KEY_CAPTION));
        setDescription(CustomTextGetter.get(this, attrs, XML_ATTRIBUTE_KEY_DESCRIPTION));
    }
}
