/*
 * Title bar with an optional help panel, built from the title_text and help_text XML attributes.
 * When help text is present, both the help button and the title area get listeners holding the
 * info panel, and the text goes into the panel's text view. Without it the help button is made
 * invisible. The panel opens and closes through toggleRelativeLayoutVisibility.
 */
package com.telnolin.android.standardgui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.HelpButtonClickListener;
import unnamed.ResourceIds;
import unnamed.TitleClickListener;
import unnamed.ViewUtils;

public final class TorrilixTitleWithHelp extends RelativeLayout {
	
	/**
	 * Starts as the help_text attribute and is replaced by setHelpText.
	 */
	private CharSequence infoText;
	
	public TorrilixTitleWithHelp(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(ResourceIds.torrilix_title_with_help, this);
		
		infoText = getInfoText(attributeSet);
		
		// Null or empty help text leaves no listeners attached, so the info panel cannot be
		// opened.
		if (infoText != null && !infoText.equals("")) {
			LinearLayout infoLayout = (LinearLayout) findViewById(ResourceIds.infoLayout);
			Button titleHelpButton = (Button) findViewById(ResourceIds.titleHelpButton);
			RelativeLayout titleRoot = (RelativeLayout) findViewById(ResourceIds.titleRoot);
			
			// The button and the whole title area both get the info panel, so tapping either can
			// show or hide it.
			titleHelpButton.setOnClickListener(new HelpButtonClickListener(this, infoLayout));
			titleRoot.setOnClickListener(new TitleClickListener(this, infoLayout));
			setText(ResourceIds.infoLayoutTextView, infoText);
		} else {
			// INVISIBLE keeps the button's space in the layout, so the title does not shift.
			findViewById(ResourceIds.titleHelpButton).setVisibility(View.INVISIBLE);
		}
		
		TextView titleText = (TextView) findViewById(ResourceIds.titleText);
		
		titleText.setText(ViewUtils.getStringAttribute(this, attributeSet, "title_text"));
	}
	
	private String getInfoText(AttributeSet attributeSet) {
		return ViewUtils.getStringAttribute(this, attributeSet, "help_text");
	}
	
	private void onOpenButtonClicked(LinearLayout infoLayout) {
		toggleRelativeLayoutVisibility(infoLayout);
	}

	private void setText(int id, CharSequence text) {
		TextView textView = (TextView) findViewById(id);
		
		textView.setText(text);
	}
	
	/**
	 * GONE becomes VISIBLE; any other state, INVISIBLE included, becomes GONE.
	 */
	public final void toggleRelativeLayoutVisibility(LinearLayout infoLayout) {
		boolean newVisibility = infoLayout.getVisibility() == View.GONE;
		
		infoLayout.setVisibility(newVisibility ? View.VISIBLE : View.GONE);
	}

	/**
	 * Only the text changes; the listeners and the help button's visibility stay as the
	 * constructor set them.
	 */
	public final void setHelpText(CharSequence text) {
		assert text != null : "text cannot be null";
		
		infoText = text;
		
		setText(ResourceIds.infoLayoutTextView, text);
	}
	
	public final void setTitle(CharSequence title) {
		assert title != null : "title cannot be null";
		
		((TextView) findViewById(ResourceIds.titleText)).setText(title);
	}

}
