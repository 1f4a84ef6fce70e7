/*
 * Builds one list row for a PrivacyRating by inflating privacy_control_listview_item into itself
 * and filling it in initialize: app name, app logo, a colored rating marker and the ignore state.
 * Row clicks, the ignore checkbox and the optional uninstall button are wired to listener objects
 * that receive this row. The public getters and fields give those listeners access to its views,
 * context and rating.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.IgnoreCheckedListener;
import unnamed.PrivacyRating;
import unnamed.ResourceIds;
import unnamed.RowClickListener;
import unnamed.UninstallClickListener;

public class PrivacyRatingRow extends RelativeLayout {
	public final Context context;
	private final double highThreshold;
	private final double lowThreshold;
	public final PrivacyRating rating;

	public PrivacyRatingRow(Context context, PrivacyRating rating, double lowThreshold, double highThreshold) {
		super(context);

		assert context != null : "context cannot be null";

		assert rating != null : "rating cannot be null";

		this.rating = rating;
		this.context = context;
		this.highThreshold = highThreshold;
		this.lowThreshold = lowThreshold;
		((LayoutInflater) context.getSystemService("layout_inflater"))
				.inflate(ResourceIds.privacy_control_listview_item, this);
		initialize();
	}

	private ImageView getAppLogoImageView() {
		return (ImageView) findViewById(ResourceIds.appLogo);
	}

	private TextView getAppNameTextView() {
		return (TextView) findViewById(ResourceIds.appName);
	}

	private CheckBox getIgnoreCheckBox() {
		return (CheckBox) findViewById(ResourceIds.ignoreAppCheckbox);
	}

	public final TextView getPathTextView() {
		return (TextView) findViewById(ResourceIds.textViewPath);
	}

	public final TextView getPermissionsTextView() {
		return (TextView) findViewById(ResourceIds.textViewPermissions);
	}

	private ImageView getRatingIconImageView() {
		return (ImageView) findViewById(ResourceIds.appRatingIcon);
	}

	public final View getRowHeader() {
		return findViewById(ResourceIds.itemHeader);
	}

	public final View getRowInfoContainer() {
		return findViewById(ResourceIds.infoContainer);
	}

	/**
	 * Compares the score against the two thresholds and checks the low one first. With low 3 and
	 * high 7, a score of 2 gives green, 8 gives red and 5 gives orange. If low is not below high,
	 * the low check wins where the ranges overlap.
	 */
	private int getStatusResourceId(double score) {
		if (score <= this.lowThreshold) {
			return ResourceIds.warning_green;
		} else {
			if (score >= this.highThreshold) {
				return ResourceIds.warning_red;
			} else {
				return ResourceIds.warning_orange;
			}
		}
	}

	public final Button getUninstallButton() {
		return (Button) findViewById(ResourceIds.uninstallButton);
	}

	private void initialize() {
		getAppNameTextView().setText(rating.getAppName());
		getRatingIconImageView().setImageResource(getStatusResourceId(rating.getScore()));
		// If the package is no longer installed, getApplicationIcon throws NameNotFoundException;
		// the stack trace is printed and the logo is left unset.
		try {
			getAppLogoImageView().setImageDrawable(
					context.getPackageManager().getApplicationIcon(rating.getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Ignored apps get a header at 35% opacity; all others get full opacity.
		getRowHeader().setAlpha((float) (rating.isIgnored() ? 0.35D : 1.0D));
		getRowHeader().setOnClickListener(new RowClickListener(this));
		getIgnoreCheckBox().setChecked(rating.isIgnored());
		getIgnoreCheckBox().setOnCheckedChangeListener(new IgnoreCheckedListener(this));
		// The uninstall button may be absent from the inflated layout, so its listener is attached
		// only when the lookup finds it.
		if (getUninstallButton() != null) {
			getUninstallButton().setOnClickListener(new UninstallClickListener(this));
		}
	}
}
