package com.telnolin.android.endconsumergui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.AttributeHelper;
import unnamed.R;
import unnamed.SafetyStatus;

/**
 * This widget contains the views of each menu item.
 */
public final class MainScreenItem extends LinearLayout
{
	/**
	 * Main constructor. Initializes disabled and label status fields.
	 * 
	 * @param context
	 *            just for inflater
	 * @param attrs
	 *            attributes containing disabled, label and show label
	 */
	public MainScreenItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Both flags come from the app's own attribute namespace. When absent, disabled defaults
		// to false and show_label to true. The disabled flag is final, so it is fixed once the
		// item is inflated.
		disabled = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "disabled",
				false);
		labelShown = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "show_label",
				true);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be inflated before any findViewById call, because the setters below need
		// its label and icon children.
		if (disabled)
		{
			inflater.inflate(R.main_screen_item_disabled, this);
		}
		else
		{
			inflater.inflate(R.main_screen_item, this);
		}

		setLabel(AttributeHelper.getString(this, attrs, "label"));
		showLabel(labelShown);
		// -1 means no icon attribute was given. In that case setIcon is skipped and getIcon
		// returns 0.
		int icon = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res-auto", "icon", -1);
		if (icon != -1)
		{
			setIcon(icon);
		}
		if (disabled)
		{
			setDisabled();
		}
	}

	private void highlight(boolean enable)
	{
		View outerContainer = findViewById(R.outerContainer);
		if (enable)
		{
			outerContainer.setBackgroundResource(R.heading);
		}
		else
		{
			// Resource id 0 removes the background.
			outerContainer.setBackgroundResource(0);
		}
	}

	private void setDisabled()
	{
		TextView label = (TextView) findViewById(R.label);
		ImageView imageView = (ImageView) findViewById(R.icon);
		TextView infoLine = (TextView) findViewById(R.infoLine);
		assert label != null : "label TextView cannot be null";
		assert imageView != null : "icon ImageView cannot be null";

		label.setTextColor(getContext().getResources().getColor(R.main_screen_item_disabled_color));
		// info line may not be available
		if (infoLine != null)
		{
			infoLine.setTextColor(getContext().getResources().getColor(R.main_screen_item_disabled_color));
		}

		// Image alpha uses a 0–255 scale, so 125 draws the icon at roughly half opacity.
		imageView.setAlpha(125);
	}

	/**
	 * Sets the icon to be displayed in the main screen item.
	 * 
	 * @param iconResource
	 *            resource id of the icon
	 */
	private void setIcon(int iconResource)
	{
		icon = iconResource;
		ImageView imageView = (ImageView) findViewById(R.icon);
		assert imageView != null : "iconImageView cannot be null";

		imageView.setImageResource(iconResource);
	}

	/**
	 * Sets the item label string.
	 * 
	 * @param label
	 *            label to be displayed in the main screen item
	 */
	private void setLabel(String label)
	{
		TextView labelTextView = (TextView) findViewById(R.label);
		assert labelTextView != null : "labelTextView cannot be null";

		labelTextView.setText(label);
	}

    private void setSafetyLevelBar(final int resourceId) {
        View safetyLevelView = findViewById(R.safety_level);
        assert safetyLevelView != null : "imageView sideBarView cannot be null";
        safetyLevelView.setBackgroundResource(resourceId);
    }

	/**
	 * show or hide the label
	 * 
	 * @param visible
	 *            true - show label
	 */
	private void showLabel(boolean visible)
	{
		TextView labelTextView = (TextView) findViewById(R.label);
		assert labelTextView != null : "labelTextView cannot be null";

		// GONE rather than INVISIBLE, so a hidden label takes no layout space.
		labelTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns the resource id of the set icon
	 * 
	 * @return icon resource id
	 */
	public final int getIcon()
	{
		return icon;
	}

	/**
	 * True if the item is active
	 * 
	 * @return item is active
	 */
	public final boolean isActive()
	{
		return active;
	}

	/**
	 * check if item disabled
	 * 
	 * @return true if disabled
	 */
	final boolean isDisabled()
	{
		return disabled;
	}

	/**
	 * Sets the item to active by applying the big heading as background
	 */
	public final void setActive(boolean active)
	{
		if (disabled == false)
		{
			this.active = active;
			highlight(active);
		}
	}

	/**
	 * Sets the item active state to false and removes an eventual highlighted
	 * background or color
	 */
	final void setInactive()
	{
		active = false;
		highlight(false);
	}

	/**
	 * Sets the text to be displayed on the second line
	 * 
	 * @param text
	 *            the text describing the status of this item
	 */
	final void setInfoLine(String text)
	{
		TextView textView = (TextView) findViewById(R.infoLine);
		// A null text, or a layout without an info line, leaves the current text unchanged.
		if (text != null && textView != null)
		{
			assert textView != null : "info-line TextView cannot be null";
            textView.setText(text);
		}
	}

	/**
	 * Sets the safety status of this menu item by showing an appropriate side bar.
	 * 
	 * @param safetyStatus
	 *            the safety status, displaying a red, orange or green bar, or a grey one when disabled
	 */
	public final void setSafetyStatus(SafetyStatus safetyStatus)
	{
		// A disabled item always shows the dark grey bar, whatever status is passed.
		if (disabled == true)
		{
			setSafetyLevelBar(R.darkgrey);
		}
		else
		{
			// Switching on a null status throws NullPointerException, but only when the item is
			// enabled.
			switch (safetyStatus)
			{
				case NOT_SAFE:
					setSafetyLevelBar(R.progressBarRed);
					break;
				case PARTIALLY_SAFE:
					setSafetyLevelBar(R.progressBarOrange);
					break;
				// Every status other than NOT_SAFE and PARTIALLY_SAFE shows green.
				default:
					setSafetyLevelBar(R.progressBarGreen);
			}
		}
	}

	/**
	 * Stays 0 until setIcon runs.
	 */
	private int icon;

	private boolean active = false;

	private final boolean disabled;

	private final boolean labelShown;

}
