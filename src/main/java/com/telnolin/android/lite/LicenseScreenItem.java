/*
 * Compound view for one license entry. The constructor inflates its layout into itself. It then
 * reads the XML attributes "caption" and "description" through ViewUtils.getAttributeValue and
 * copies them into the layout's two TextViews.
 */
package com.telnolin.android.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ResourceIds;
import unnamed.ViewUtils;

public final class LicenseScreenItem extends LinearLayout {

    public LicenseScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children, so the
        // findViewById calls in the setters can reach the caption and description views.
        inflater.inflate(ResourceIds.torrilix_license_screen_item, this);

        // Every XML use is expected to supply both attributes. The setters' asserts state that
        // neither the value nor its TextView may be null, but they are checked only when
        // assertions are enabled.
        setCaption(ViewUtils.getAttributeValue(this, attrs, "caption"));
        setDescription(ViewUtils.getAttributeValue(this, attrs, "description"));
    }

    private void setCaption(final String caption) {
        assert caption != null : "caption cannot be null";

        final TextView captionTextView = (TextView) findViewById(ResourceIds.caption);

        assert captionTextView != null : "caption TextView cannot be null";

        captionTextView.setText(caption);
    }

    private void setDescription(final String desciption) {
        assert desciption != null : "description cannot be null";

        final TextView descriptionTextView = (TextView) findViewById(ResourceIds.description);

        assert descriptionTextView != null : "description TextView cannot be null";

        descriptionTextView.setText(desciption);
    }
}
