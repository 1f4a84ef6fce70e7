/*
 * Header layout that inflates its own child views and fills a description, an icon, a
 * safety-status text and a safety-status icon from named XML attributes. The values are read once
 * in the constructor and pushed into the child views. Afterwards the public setters change only
 * the views: the status text (joined from lines), its color, its icon and whether the status block
 * is shown.
 */
package com.telnolin.android.standardgui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import unnamed.ResourceIds;
import unnamed.ViewUtils;

public final class TorrilixFragmentHeader extends LinearLayout {
	
	/**
	 * Hold the values read from XML at construction; the public setters later change the views but
	 * not these fields.
	 */
	private final String safetyStatusDescription;
	private final String description;
	private final Drawable safetyStatusIcon;
	private final Drawable icon;
	
	public TorrilixFragmentHeader(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Must run before the setters below, since findViewById only finds children once this
		// layout has been inflated into the header.
		inflater.inflate(ResourceIds.torrilix_fragment_header, this);
		
		// Each value is looked up through ViewUtils by the attribute name given in the matching
		// getter.
		description = getDescription(attributeSet);
		icon = getIcon(attributeSet);
		safetyStatusDescription = getSafetyStatusDescription(attributeSet);
		safetyStatusIcon = getSafetyStatusIcon(attributeSet);
		
		// Both description setters assert non-null, so with assertions enabled the XML must
		// provide header_description and safety_status_description.
		setDescription(description);
		setIcon(icon);
		setSafetyStatusDescription(safetyStatusDescription);
		setSafetyStatusIcon(safetyStatusIcon);
	}

	private String getDescription(AttributeSet attributeSet) {
		return ViewUtils.getStringAttribute(this, attributeSet, "header_description");
	}

	private Drawable getIcon(AttributeSet attributeSet) {
		return ViewUtils.getDrawableAttribute(this, attributeSet, "header_icon");
	}

	private String getSafetyStatusDescription(AttributeSet attributeSet) {
		return ViewUtils.getStringAttribute(this, attributeSet, "safety_status_description");
	}
	
	private Drawable getSafetyStatusIcon(AttributeSet attributeSet) {
		return ViewUtils.getDrawableAttribute(this, attributeSet, "safety_status_icon");
	}

	/**
	 * Private CharSequence overload; the public List overload builds one string and then calls
	 * setSafetyStatusDescription with it.
	 */
	private void setDescription(CharSequence description) {
		assert description != null : "title cannot be null";
		
		((TextView) findViewById(ResourceIds.header_description)).setText(description);
	}

	private void setIcon(Drawable icon) {
		((ImageView) findViewById(ResourceIds.header_icon)).setImageDrawable(icon);
	}
	
	private void setSafetyStatusDescription(CharSequence safetyStatusDescription) {
		assert safetyStatusDescription != null : "title cannot be null";
		
		((TextView) findViewById(ResourceIds.safety_status_description)).setText(safetyStatusDescription);
	}

	/**
	 * Joins lines with newlines and adds none at the end, e.g. ["A", "B"] becomes "A\nB"; an empty
	 * list yields "".
	 */
	public final void setSafetyStatusDescription(List<String> safetyStatusDescription) {
		String newSafetyStatusDescription = "";
		boolean firstLine = true;
		
		for (String line : safetyStatusDescription) {
			newSafetyStatusDescription += firstLine ? line : "\n" + line;
			firstLine = false;
		}
		
		setSafetyStatusDescription(newSafetyStatusDescription);
	}

	/**
	 * Takes a color resource ID, resolved through getResources().getColor, not a packed ARGB
	 * value.
	 */
	public final void setSafetyStatusDescriptionColor(int color) {
		((TextView) findViewById(ResourceIds.safety_status_description)).setTextColor(getResources().getColor(color));
	}

	public final void setSafetyStatusIcon(Drawable icon) {
		((ImageView) findViewById(ResourceIds.safety_status_icon)).setImageDrawable(icon);
	}

	/**
	 * The status block and its divider are toggled together; GONE also frees the space they took.
	 */
	public final void showSafetyStatus(boolean show) {
		findViewById(ResourceIds.safety_status).setVisibility(show ? View.VISIBLE : View.GONE);
		findViewById(ResourceIds.safety_status_divider).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
}
