/*
 * Inflates the update progress layout into itself and shows one update step as a text label plus a
 * progress bar. The public setProgress(UpdateProgress) is the single entry point: a non-null value
 * makes the widget visible, maps its step to a string resource through a switch and copies max and
 * progress into the bar, while null hides the widget. Child views are looked up by id on every
 * call rather than cached.
 */
package com.telnolin.android.standardgui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.ResourceIds;
import unnamed.UpdateProgress;
import unnamed.UpdateStep;

public final class UpdateProgressBar extends LinearLayout {

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				ResourceIds.update_progress_bar,
				this
		);
	}

	private ProgressBar getActualProgressBar() {
		final ProgressBar progressBar = (ProgressBar) findViewById(ResourceIds.actualUpdateProgressBar);
		assert progressBar != null : "actual progress bar cannot be null";
		return progressBar;
	}

	/**
	 * Maps each UpdateStep to its label string id; an unknown step asserts and yields -1, which
	 * the caller passes to getString as is.
	 */
	private static int getProgressStepTextId(final UpdateStep step) {
		final int resourceId;

		switch (step) {
		case INITIAL_SERVER_CHECK:
			resourceId = ResourceIds.update_progress_step_initial_server_check;
			break;
		case DOWNLOADING_DATABASE_DIFF:
			resourceId = ResourceIds.update_progress_step_avdb_diff;
			break;
		case DOWNLOADING_DATABASE_FULL:
			resourceId = ResourceIds.update_progress_step_avdb_full;
			break;
		case DOWNLOADING_SCAN_ENGINE_DIFF:
			resourceId = ResourceIds.update_progress_step_scan_engine_diff;
			break;
		case DOWNLOADING_SCAN_ENGINE_FULL:
			resourceId = ResourceIds.update_progress_step_scan_engine_full;
			break;
		case DOWNLOADING_ANTISPAM_ENGINE_DIFF:
			resourceId = ResourceIds.update_progress_step_antispam_engine_diff;
			break;
		case DOWNLOADING_ANTISPAM_ENGINE_FULL:
			resourceId = ResourceIds.update_progress_step_antispam_engine_full;
			break;
		default:
			assert false : "illegal step " + step;
			resourceId = -1;
			break;
		}

		return resourceId;
	}

	/**
	 * These private int overloads are told apart from the public setProgress(UpdateProgress) only
	 * by parameter type.
	 */
	private void setMax(final int max) {
		getActualProgressBar().setMax(max);
	}

	private void setProgress(final int progress) {
		getActualProgressBar().setProgress(progress);
	}

	private void setText(String text) {
		final TextView updateStepTextView = (TextView) findViewById(ResourceIds.updateStepText);
		assert updateStepTextView != null : "TextView cannot be null";

		updateStepTextView.setText(text);
	}

	/**
	 * Updates the text and progress indicator.
	 * @param updateProgress New UpdateProgress to show, or null if progress bar should be hidden.
	 */
	public void setProgress(final UpdateProgress updateProgress) {
		if (updateProgress != null) {
			// Visibility is restored first so a widget hidden by an earlier null call reappears.
			setVisibility(View.VISIBLE);

			setText(getContext().getString(getProgressStepTextId(updateProgress.getStep())));
			// Max precedes progress because ProgressBar clamps progress to its max; a progress of
			// 150 under max 200 sticks only if 200 is already set, and the long-to-int casts keep
			// only the low 32 bits.
			setMax((int) updateProgress.getMax());
			setProgress((int) updateProgress.getProgress());
		} else {
			// GONE collapses the widget so it takes no layout space.
			setVisibility(View.GONE);
		}
	}
}
