/*
 * Title row with an optional collapsible help text, built from the title_text and help_text
 * attributes. When help text is present, both the help button and a click on the title row toggle
 * the info layout between GONE and VISIBLE. Otherwise the button is made invisible and no click
 * handling is installed.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public final class TorrilixTitleWithHelp extends RelativeLayout {

	private final static String ATTR_HELP_TEXT = "help_text";

	private final static String ATTR_TITLE_TEXT = "title_text";

	/**
	 * Help text as last set; the constructor uses its first value to decide whether the toggle is
	 * wired.
	 */
	private CharSequence text;

	private void onOpenButtonClicked(final LinearLayout infoRelativeLayout) {
		toggleRelativeLayoutVisibility(infoRelativeLayout);
	}

	private void toggleRelativeLayoutVisibility(final LinearLayout relativeLayout) {
		// Any state other than GONE, including INVISIBLE, becomes GONE; only GONE becomes VISIBLE.
		final int newVisibility = relativeLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE;
		relativeLayout.setVisibility(newVisibility);
	}

	private String getInfoText(final AttributeSet attrs) {
		final String text = CustomTextGetter.get(this, attrs, ATTR_HELP_TEXT);
		return text;
	}

	private void setText(final int viewId, final CharSequence text) {
		final TextView tv = (TextView) findViewById(viewId);
		tv.setText(text);
	}

	public TorrilixTitleWithHelp(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final String inflServ = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li = (LayoutInflater) context.getSystemService(inflServ);
		final int layout = R.layout.torrilix_title_with_help;
		li.inflate(layout, this);
		text = getInfoText(attrs);
		// An empty string counts as no help text, just like a missing attribute.
		if (text != null && !text.equals("")) {
			final LinearLayout infoRelativeLayout = (LinearLayout) findViewById(R.id.infoLayout);
			final Button titleHelpButton = (Button) findViewById(R.id.titleHelpButton);
			titleHelpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					onOpenButtonClicked(infoRelativeLayout);
				}
			});

			final RelativeLayout titleRoot = (RelativeLayout) findViewById(R.id.titleRoot);
			titleRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					onOpenButtonClicked(infoRelativeLayout);
				}
			});

			setText(R.id.infoLayoutTextView, text);			
		} else {
			// INVISIBLE, unlike GONE, keeps the button's layout space.
			findViewById(R.id.titleHelpButton).setVisibility(View.INVISIBLE);
		}
		final CharSequence titleText = CustomTextGetter.get(this, attrs, ATTR_TITLE_TEXT);
		final TextView titleTextVew = (TextView) findViewById(R.id.titleText);
		titleTextVew.setText(titleText);
	}

	/**
	 * Only replaces the shown text and installs no click handlers, so the info layout can be
	 * opened only if the constructor found help text.
	 */
	public void setHelpText(final CharSequence helpText) {
		this.text = helpText;
		setText(R.id.infoLayoutTextView, helpText);
	}

	public void setTitle(final CharSequence title) {
		final TextView titleTextVew = (TextView) findViewById(R.id.titleText);
		titleTextVew.setText(title);
	}

}
