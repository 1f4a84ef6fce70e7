/*
 * A compound view that inflates its layout into itself and mirrors a CommonAppUpdateProgress
 * object: a null progress hides the view, and any other value shows the current step's text and
 * the downloaded byte count on the inner ProgressBar. getLayout is called from the constructor, so
 * an overriding subclass runs before its own fields are initialised. Any layout it returns must
 * contain actualUpdateProgressBar; updateStepText is optional, because setText skips a missing
 * one.
 */
package com.telnolin.android.guicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgress;
import com.telnolin.android.commonappcomponents.updates.CommonAppUpdateProgressStep;

public class UpdateProgressBar extends LinearLayout {

	public UpdateProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(getLayout(), this);
	}

	private ProgressBar getActualProgressBar() {
		// Looked up on every call rather than cached, so it always reads whatever the inflated
		// layout holds.
		return findViewById(R.id.actualUpdateProgressBar);
	}

	/**
	 * Maps each update step to its label resource; any step not listed here falls to the -1
	 * default.
	 */
	private static int getProgressStepTextId(CommonAppUpdateProgressStep step) {
		switch (step) {
			case INITIAL_SERVER_CHECK:
				return R.string.update_progress_step_initial_server_check;
			case DOWNLOADING_DATABASE_DIFF:
				return R.string.update_progress_step_avdb_diff;
			case DOWNLOADING_DATABASE_FULL:
				return R.string.update_progress_step_avdb_full;
			case DOWNLOADING_SCAN_ENGINE_DIFF:
				return R.string.update_progress_step_scan_engine_diff;
			case DOWNLOADING_SCAN_ENGINE_FULL:
				return R.string.update_progress_step_scan_engine_full;
			case DOWNLOADING_ANTISPAM_ENGINE_DIFF:
				return R.string.update_progress_step_antispam_engine_diff;
			case DOWNLOADING_ANTISPAM_ENGINE_FULL:
				return R.string.update_progress_step_antispam_engine_full;
			default:
				return -1;
		}
	}

	public void setProgress(CommonAppUpdateProgress progress) {
		if (progress != null) {
			setVisibility(VISIBLE);
			setText(getContext().getString(getProgressStepTextId(progress.getStep())));
			// The maximum is set before the progress value because ProgressBar clamps progress to
			// the current max. If the order were swapped, a new total larger than the old one
			// would cut the shown value.
			setMax((int) progress.getBytesToBeDownloaded());
			setProgress((int) progress.getBytesDownloadedSoFar());
		}
		else {
			setVisibility(GONE);
		}
	}

	private void setMax(int max) {
		getActualProgressBar().setMax(max);
	}

	private void setProgress(int progress) {
		getActualProgressBar().setProgress(progress);
	}

	private void setText(String text) {
		TextView textView = findViewById(R.id.updateStepText);
		if (textView != null) {
			textView.setText(text);
		}
	}

	/**
	 * Override this to inflate a different layout; it must keep the view ids used above.
	 */
	protected int getLayout() {
		return R.layout.update_progress_bar;
	}
}
