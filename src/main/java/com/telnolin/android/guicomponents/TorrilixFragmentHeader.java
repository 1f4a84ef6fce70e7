/*
 * Header view that inflates R.layout.torrilix_fragment_header into itself and fills it from four
 * custom XML attributes: a description and icon, plus a safety status text and icon. The
 * constructor reads each attribute through CustomTextGetter or CustomDrawableGetter and writes it
 * into the matching child view. Later setters change those same children, and showSafetyStatus
 * hides or shows the status block together with its divider.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class TorrilixFragmentHeader extends LinearLayout {

	private final static String ATTR_HEADER_ICON = "header_icon";

	private final static String ATTR_HEADER_DESCRIPTION = "header_description";

	private final static String ATTR_HEADER_SAFETY_STATUS_DESCRIPTION = "safety_status_description";

	private final static String ATTR_HEADER_SAFETY_STATUS_ICON = "safety_status_icon";

	/**
	 * Attribute values as read at construction; later setters change the views, not these fields.
	 */
	private final String description;

	private final Drawable icon;

	private final String safetyStatusDescription;

	private final Drawable safetyStatusIcon;

	private String getDescription(final AttributeSet attrs) {
		final String description = CustomTextGetter.get(this, attrs, ATTR_HEADER_DESCRIPTION);
		return description;
	}

	private Drawable getIcon(final AttributeSet attrs) {
		final Drawable icon = CustomDrawableGetter.get(this, attrs, ATTR_HEADER_ICON);
		return icon;
	}

	private String getSafetyStatusDescription(final AttributeSet attrs) {
		final String description = CustomTextGetter.get(this, attrs, ATTR_HEADER_SAFETY_STATUS_DESCRIPTION);
		return description;
	}

	private Drawable getSafetyStatusIcon(final AttributeSet attrs) {
		final Drawable icon = CustomDrawableGetter.get(this, attrs, ATTR_HEADER_SAFETY_STATUS_ICON);
		return icon;
	}

	/**
	 * Each setter looks up its child by id, so it works only after the constructor has inflated
	 * the layout.
	 */
	public void setDescription(final CharSequence description) {
		final TextView tv = (TextView) findViewById(R.id.header_description);
		tv.setText(description);
	}

	private void setIcon(final Drawable icon) {
		final ImageView iv = (ImageView) findViewById(R.id.header_icon);
		iv.setImageDrawable(icon);
	}

	private void setSafetyStatusDescription(final CharSequence safetyStatusDescription) {
		final TextView tv = (TextView) findViewById(R.id.safety_status_description);
		tv.setText(safetyStatusDescription);
	}

	public TorrilixFragmentHeader(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		final int layout = R.layout.torrilix_fragment_header;
		// Inflating must come first, because the setters below find their target views among the
		// children it adds. An absent or non-reference attribute gives null, which leaves the text
		// empty or the image cleared.
		li.inflate(layout, this);
		/* Get the content of the attributes from the xml attributes */
		description = getDescription(attrs);

		icon = getIcon(attrs);
		safetyStatusDescription = getSafetyStatusDescription(attrs);
		safetyStatusIcon = getSafetyStatusIcon(attrs);

		/* Set the read value to the reserved fields in the UI */
		setDescription(description);
		setIcon(icon);
		setSafetyStatusDescription(safetyStatusDescription);
		setSafetyStatusIcon(safetyStatusIcon);
	}

	/**
	 * Joins the lines with newlines and drops the last newline. For example, ["Scan done", "No
	 * threats"] becomes "Scan done\nNo threats". An empty list gives "", and a null list throws
	 * NullPointerException in the loop.
	 */
	public void setSafetyStatusDescription(final List<String> safetyStatusDescription) {
		final StringBuilder builder = new StringBuilder();
		for (final String line : safetyStatusDescription) {
			builder.append(line);
			builder.append("\n");
		}
		if (builder.length() > 0) {
			final int length = builder.length();
			builder.deleteCharAt(length - 1);
		}
		setSafetyStatusDescription(builder.toString());
	}


	public void setSafetyStatusIcon(final Drawable icon) {
		final ImageView iv = (ImageView) findViewById(R.id.safety_status_icon);
		iv.setImageDrawable(icon);
	}


	/**
	 * Takes a color resource id, not a color value, and resolves it through the view's resources.
	 */
	public void setSafetyStatusDescriptionColor(final int colorResID) {
		final TextView tv = (TextView) findViewById(R.id.safety_status_description);
		final Resources res = getResources();
		final int color = res.getColor(colorResID);
		tv.setTextColor(color);
	}

	public void showSafetyStatus(final boolean showSafetyStatus) {
		final int visibility = showSafetyStatus ? View.VISIBLE : View.GONE;
		findViewById(R.id.safety_status).setVisibility(visibility);
		findViewById(R.id.safety_status_divider).setVisibility(visibility);
	}

}
