/*
 * Title row with a status symbol and an enable button, inflated from
 * R.layout.torrilix_title_with_help_and_status_symbol. The constructor reads title_text and
 * help_text. With non-empty help text, the help button and the title row both toggle the info
 * layout; otherwise the help button is hidden but keeps its space. Afterwards, callers set the
 * symbol's colour with enableWarningState, and the enable button's visibility, label and click
 * handler with the enable-button setters.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Same title-with-help row as TorrilixTitleWithHelp, plus a warning symbol and an optional enable
 * button.
 */
public final class TorrilixTitleWithHelpAndStatusSymbol extends RelativeLayout {

	private final static String ATTR_HELP_TEXT = "help_text";

	private final static String ATTR_TITLE_TEXT = "title_text";

	private CharSequence text;

	private void onOpenButtonClicked(final LinearLayout infoRelativeLayout) {
		toggleRelativeLayoutVisibility(infoRelativeLayout);
	}

	private void toggleRelativeLayoutVisibility(final LinearLayout relativeLayout) {
		// Only GONE turns VISIBLE; VISIBLE and INVISIBLE both turn GONE.
		final int v = (relativeLayout.getVisibility() == View.GONE)
				? View.VISIBLE
				: View.GONE;
		relativeLayout.setVisibility(v);
	}

	private String getInfoText(final AttributeSet attrs) {
		final String text = CustomTextGetter.get(this, attrs, ATTR_HELP_TEXT);
		return text;
	}

	private void setText(final int viewId, final CharSequence text) {
		final TextView tv = (TextView) findViewById(viewId);
		tv.setText(text);
	}

	/**
	 * Both helpers look the child up on every call, so they need the inflated layout and keep no
	 * reference.
	 */
	private ImageView getImageView() {
		return (ImageView) findViewById(R.id.preferenceSymbol);
	}

	private Button getEnableButton() {
		return (Button) findViewById(R.id.buttonEnable);
	}

	public void showEnableButton(final boolean show) {
		final int clickableVisibility = (show ? View.VISIBLE : View.GONE);
		getEnableButton().setVisibility(clickableVisibility);
	}

	/**
	 * Takes a string resource id, which Button.setText resolves.
	 */
	public void setEnableButtonTextId(final int id) {
		getEnableButton().setText(id);
	}

	public void setEnableButtonClickListener(final View.OnClickListener clickListener) {
		getEnableButton().setOnClickListener(clickListener);
	}

	/**
	 * true shows the orange warning drawable, false the green one.
	 */
	public void enableWarningState(final boolean warning) {
		if (warning) {
			getImageView().setImageResource(R.drawable.warning_orange);
		} else {
			getImageView().setImageResource(R.drawable.warning_green);
		}
	}

	public TorrilixTitleWithHelpAndStatusSymbol(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		final String infService = Context.LAYOUT_INFLATER_SERVICE;
		final LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
		final int layout = R.layout.torrilix_title_with_help_and_status_symbol;
		li.inflate(layout, this);

		text = getInfoText(attrs);
		// Null or empty help text means no toggle, because the click listeners are set only in
		// this branch.
		if (text != null && !text.equals("")) {
			final LinearLayout infoRelativeLayout = (LinearLayout) findViewById(R.id.infoLayout);
			final Button titleHelpButton = (Button) findViewById(R.id.titleHelpButton);
			titleHelpButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View clickView) {
					onOpenButtonClicked(infoRelativeLayout);
				}
			});

			final RelativeLayout titleRoot = (RelativeLayout) findViewById(R.id.titleRoot);
			titleRoot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View clickView) {
					onOpenButtonClicked(infoRelativeLayout);
				}
			});

			setText(R.id.infoLayoutTextView, text);

		} else {
			findViewById(R.id.titleHelpButton).setVisibility(View.INVISIBLE);
		}
		final CharSequence titleText = CustomTextGetter.get(this, attrs, ATTR_TITLE_TEXT);
		final TextView titleTextVew = (TextView) findViewById(R.id.titleText);
		titleTextVew.setText(titleText);
	}

	/**
	 * Changes only the text in the info layout; whether it can be opened was fixed by the
	 * constructor.
	 */
	public void setHelpText(final CharSequence helpText) {
		text = helpText;
		setText(R.id.infoLayoutTextView, helpText);
	}

	public void setTitle(final CharSequence title) {
		final TextView titleTextVew = (TextView) findViewById(R.id.titleText);
		titleTextVew.setText(title);
	}

}
