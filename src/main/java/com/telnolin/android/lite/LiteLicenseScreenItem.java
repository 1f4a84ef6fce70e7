package com.telnolin.android.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telnolin.android.guicomponents.LicenseScreenItem;

/**
 * License option row for the Lite app. It supplies the layout and the caption and description
 * views that LicenseScreenItem fills. All three must come from torrilix_license_screen_item.
 */
public final class LiteLicenseScreenItem extends LicenseScreenItem
    {

        public LiteLicenseScreenItem(final Context context, final AttributeSet attributes) throws NoSuchMethodException
        {
            super(context, attributes);
        }

        @Override
        protected int getLayout()
        {
            return com.telnolin.android.lite.R.layout.torrilix_license_screen_item;
        }

        @Override
        protected TextView getCaptionTextView()
        {
            return (TextView) findViewById(R.id.caption);
        }

        @Override
        protected TextView getDescriptionTextView()
        {
            return (TextView) findViewById(R.id.description);
        }
    }
