/*
 * Custom square widget that inflates the system safety status layout into itself and exposes
 * setters for a circular progress ring, a status symbol, a title inside the circle, two info
 * lines, a license status text, an upgrade link and a button. Every accessor looks its child up by
 * resource id on each call, so no child references are cached and the layout must already be
 * inflated before any setter runs. set() drives the ring colour and symbol from a SafetyLevel and
 * then writes the title, while init() fills the ring completely.
 */
package com.telnolin.android.standardgui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ResourceIds;
import unnamed.SafetyLevel;

public final class SystemSafetyStatusCircle extends LinearLayout {

	/**
	 * Inflates the layout with this view as its parent, so the inflated children become
	 * descendants that the later findViewById lookups can reach.
	 */
	public SystemSafetyStatusCircle(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(ResourceIds.system_safety_status, this);
	}

	private ProgressBar getActualProgressCircle() {
		return (ProgressBar) findViewById(ResourceIds.progressBar);
	}

	private TextView getLicenseInfoText() {
		return (TextView) findViewById(ResourceIds.mainScreenLicenseStatus);
	}

	private TextView getLicenseUpgradeText() {
		return (TextView) findViewById(ResourceIds.mainScreenUpgradeLink);
	}

	private Button getSystemSafetyStatusButton() {
		return (Button) findViewById(ResourceIds.button_system_status);
	}

	private View getSystemSafetyStatusSymbol() {
		return findViewById(ResourceIds.system_status_symbol);
	}

	private View getSystemSafetyStatusText() {
		return findViewById(ResourceIds.textView_inside_circle_title);
	}

	public void enableSystemSafetyStatusButton(boolean enabled) {
		getSystemSafetyStatusButton().setEnabled(enabled);
	}

	/** At start, show a full circle. */
	public void init() {
		// Equal max and progress of 100 make the ring 100% filled, and setProgress applies the max
		// before the progress.
		setProgress(100, 100);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces a square: a 600x400 offer becomes an exact 400x400 measure handed to
		// LinearLayout, whatever modes the incoming specs had.
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);

		final View ensureLicenseLayoutIsMeasured = findViewById(ResourceIds.mainScreenLicenseStatusLayout);
		// The license status layout is measured with unconstrained specs before the parent pass
		// runs.
		ensureLicenseLayoutIsMeasured.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		final int smallerSide = Math.min(width, height);
		super.onMeasure(MeasureSpec.makeMeasureSpec(smallerSide, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(smallerSide, MeasureSpec.EXACTLY));
	}

	public void set(
			final SafetyLevel level,
			final String description
	) {
		assert level != null : "level cannot be null";
		assert description != null : "description cannot be null";
		
		// Colour and symbol are applied before the title; the asserts only fire when assertions
		// are enabled, so otherwise a null level throws a NullPointerException in the switch.
		setSafetyStatusCircleColorAndSymbol(level);

		setTitle(description);
	}

	public void setFirstInfoLine(String text) {
		final TextView view = (TextView) findViewById(ResourceIds.textView_last_scan);
		view.setText(text);
	}

	public void setLicenseInfoText(String text) {
		getLicenseInfoText().setText(text);
	}

	public void setLicenseInfoTextClickListener(View.OnClickListener listener) {
		getLicenseInfoText().setOnClickListener(listener);
	}

	public void setLicenseUpgradeText(String text) {
		final TextView view = getLicenseUpgradeText();

		SpannableString spannableString = new SpannableString(text);
		// Underlines the whole string from index 0 to its length with flags 0, so the upgrade text
		// renders like a link; an empty string gets an empty span.
		spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
		view.setText(spannableString);
	}

	public void setLicenseUpgradeTextClickListener(View.OnClickListener listener) {
		getLicenseUpgradeText().setOnClickListener(listener);
	}

	public void setProgress(long maxScanProgress, long progress) {
		// Max is set before progress because ProgressBar clamps progress to the current max; both
		// long values are cast to int, keeping only their low 32 bits.
		getActualProgressCircle().setMax((int) maxScanProgress);
		getActualProgressCircle().setProgress((int) progress);
	}

	public void setSafetyStatusCircleColorAndSymbol(final SafetyLevel level) {
		assert level != null : "level cannot be null";

		final Drawable drawable;
		final int symbolImageId;

		// Each level picks a matching circle drawable and symbol icon, for example PARTIALLY_SAFE
		// gives the orange circle with the warning icon.
		switch (level) {
		case NOT_SAFE:
			drawable = ResourcesCompat.getDrawable(getResources(), ResourceIds.circular_progress_bar_red, null);
			symbolImageId = ResourceIds.icon_exclamation;
			break;
		case PARTIALLY_SAFE:
			drawable = ResourcesCompat.getDrawable(getResources(), ResourceIds.circular_progress_bar_orange, null);
			symbolImageId = ResourceIds.icon_warning;
			break;
		case SAFE:
			drawable = ResourcesCompat.getDrawable(getResources(), ResourceIds.circular_progress_bar_green, null);
			symbolImageId = ResourceIds.icon_check;
			break;
		default:
			// Unknown levels fall back to the SAFE look and then assert when assertions are
			// enabled.
			drawable = ResourcesCompat.getDrawable(getResources(), ResourceIds.circular_progress_bar_green, null);
			symbolImageId = ResourceIds.icon_check;
			assert false : "illegal level " + level;
			break;
		}

		((ImageView) findViewById(ResourceIds.system_status_symbol)).setImageResource(symbolImageId);
		// Replacing the progress drawable recolours the ring without changing its max or progress.
		getActualProgressCircle().setProgressDrawable(drawable);
	}

	public void setSecondInfoLine(String text) {
		final TextView view = (TextView) findViewById(ResourceIds.textView_scan_progress);
		view.setText(text);
	}

	public void setSystemSafetyStatusButtonClickListener(View.OnClickListener listener) {
		getSystemSafetyStatusButton().setOnClickListener(listener);
	}

	public void setSystemSafetyStatusButtonText(String text) {
		getSystemSafetyStatusButton().setText(text);
	}

	public void setSystemSafetyStatusSymbolClickListener(View.OnClickListener listener) {
		getSystemSafetyStatusSymbol().setOnClickListener(listener);
	}

	public void setSystemSafetyStatusTextClickListener(View.OnClickListener listener) {
		getSystemSafetyStatusText().setOnClickListener(listener);
	}

	public void setTitle(String text) {
		final TextView view = (TextView) findViewById(ResourceIds.textView_inside_circle_title);
		view.setText(text);
	}

	public void showLicenseUpgradeText(boolean show) {
		// GONE removes the link from layout so it takes no space, unlike INVISIBLE.
		getLicenseUpgradeText().setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
