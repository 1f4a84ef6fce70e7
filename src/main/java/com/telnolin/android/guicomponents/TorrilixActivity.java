/*
 * Base activity for the app's screens. onCreate applies the portrait flag, the custom action bar
 * and a hidden soft keyboard, and picks the content layout. It then calls the doOnCreate hook and
 * left-aligns scroll bars over the whole view tree. The resume, pause, destroy, save-state and
 * activity-result callbacks are final: each does its shared work, logs, then calls its matching
 * doOn hook, which subclasses override instead. While resumed, the activity is the application's
 * current activity, and two static actions shared by all instances run on every start and stop.
 */
package com.telnolin.android.guicomponents;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.internal.utils.Log;

public abstract class TorrilixActivity extends AppCompatActivity implements
		TorrilixActivityOrFragment {

	private static final String INSTANCE_STATE_KEY_CURRENT_FRAGMENT = "currentFragment";

	private ActionBar actionBar;

	/**
	 * Static, so one action is shared by every TorrilixActivity instance; null means no action.
	 */
	private static ExternActivityAction staticOnStartAction;

	/**
	 * Run after super.onStop on every stop of any instance; null means none.
	 */
	private static ExternActivityAction staticOnCloseAction;

	/**
	 * Replaces the action for all instances, including ones already running; passing null turns it
	 * off.
	 */
	public static void setOnStartAction(final ExternActivityAction action) {
		staticOnStartAction = action;
	}

	public static void setOnCloseAction(final ExternActivityAction action) {
		staticOnCloseAction = action;
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (staticOnStartAction != null) {
			staticOnStartAction.execute(this);
		}
	}

	@Override
	protected void onStop() {
		// A failure inside super.onStop is only logged, so the close action below still runs.
		try {
			super.onStop();
		} catch (final Exception e) {
			Log.e(e.toString());
		}
		if (staticOnCloseAction != null) {
			staticOnCloseAction.execute(this);
		}
	}

	/**
	 * Layout resource used by onCreate for screens that are neither a BasicMainScreen nor named
	 * with lowercase "fragment".
	 */
	protected abstract int getLayout();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getResources().getBoolean(R.bool.portrait_only)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// getSupportActionBar returns null when the theme has no action bar. DISPLAY_SHOW_CUSTOM
		// shows only R.layout.torrilix_action_bar, whose views the action bar setters below look
		// up.
		actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setCustomView(R.layout.torrilix_action_bar);
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		}
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Log.i("Entering doOnCreate (" + getActivityLogName() + ")");
		Log.i("init status: " + InitialisationStorage.INIT_COMPLETED.get());
		// The name match is case-sensitive: "HelpfragmentActivity" gets the shared fragment
		// layout, while "HelpFragmentActivity" uses getLayout().
		if (getClass().getSimpleName().contains("fragment")
				|| (this instanceof BasicMainScreen)) {
			setContentView(R.layout.main_screen_fragment);
		} else {
			setContentView(getLayout());
		}

		// doOnCreate runs after setContentView so subclasses can find their views, and before the
		// scroll bar pass so views it adds are aligned too.
		doOnCreate(savedInstanceState);
		final View rootView = findViewById(android.R.id.content).getRootView();
		ScrollBarLeftAligner.leftAlignScrollBarsIfNecessaryAndPossible(rootView);
	}

	protected void doOnCreate(final Bundle savedInstanceState) {
		/* do nothing */
	}

	/**
	 * Lets code written against TorrilixActivityOrFragment reach the activity; here it is the
	 * object itself.
	 */
	@Override
	public final Activity getActivity() {
		return this;
	}

	/**
	 * Needs the custom action bar installed in onCreate; without it the lookup yields null.
	 */
	public final void setActionBarTitle(final String title) {
		final TextView title_text = (TextView) findViewById(R.id.actionbar_title);
		title_text.setText(title);
	}

	/**
	 * Also makes the icon visible, since showActionBarIcon(false) may have set it to GONE.
	 */
	public final void setActionBarIcon(final int id) {
		final ImageView image = (ImageView) findViewById(R.id.actionbar_icon);
		image.setImageResource(id);
		image.setVisibility(View.VISIBLE);
	}

	public final void showActionBarIcon(final boolean show) {
		final ImageView image = (ImageView) findViewById(R.id.actionbar_icon);
		image.setVisibility((show) ? View.VISIBLE : View.GONE);
	}

	public final void setActionBarClickListener(final View.OnClickListener clickListener) {
		findViewById(R.id.actionbar_icon).setOnClickListener(clickListener);
	}

	/**
	 * Subclasses write their state first. If they stored a string under "currentFragment",
	 * super.onSaveInstanceState is skipped, so the framework's own state is not saved for that
	 * call.
	 */
	@Override
	protected final void onSaveInstanceState(final Bundle outState) {
		Log.i("Entering doOnSaveInstanceState (" + getActivityLogName() + ")");
		doOnSaveInstanceState(outState);
		final String currentFragment = outState.getString(INSTANCE_STATE_KEY_CURRENT_FRAGMENT);
		if (currentFragment == null) {
			super.onSaveInstanceState(outState);
		}
	}

	protected void doOnSaveInstanceState(final Bundle outState) {
		/* do nothing */
	}

	public final String getActivityLogName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected final void onResume() {
		// Registering on every resume keeps TorrilixApplication pointing at the resumed screen.
		super.onResume();
		TorrilixApplication.setCurrentActivity(this);
		Log.i("Entering doOnResume (" + getActivityLogName() + ")");
		doOnResume();
	}

	protected void doOnResume() {
		/* do nothing */
	}

	@Override
	protected final void onPause() {
		super.onPause();
		// Clears the current activity only if it is still this one, so an activity resumed in the
		// meantime is not unset.
		if (TorrilixApplication.getCurrentActivity() != null
				&& TorrilixApplication.getCurrentActivity().equals(this)) {
			TorrilixApplication.setCurrentActivity(null);
		}
		Log.i("Entering doOnPause (" + getActivityLogName() + ")");
		doOnPause();
	}

	protected void doOnPause() {
		/* do nothing */
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Same check as in onPause, since destruction can come after another activity has resumed.
		if (TorrilixApplication.getCurrentActivity() != null
				&& TorrilixApplication.getCurrentActivity().equals(this)) {
			TorrilixApplication.setCurrentActivity(null);
		}
		Log.i("Entering doOnDestroy (" + getActivityLogName() + ")");
		doOnDestroy();
	}

	protected void doOnDestroy() {
		/* do nothing */
	}

	/**
	 * Shows the message in a dialog owned by this activity, with a positive button.
	 */
	public final void showErrorDialog(final String errorMsg) {
		if (getActivity() != null) {
			TorrilixAlertDialog.showDialogWithPositiveButton(TorrilixActivity.this, null, errorMsg, false);
		}
	}

	/**
	 * Searches the window's whole decor view rather than just the content view, so the action
	 * bar's custom views are found too; an unknown id yields null.
	 */
	@Override
	public <T extends View> T findViewById(final int id) {
		final Activity activity = getActivity();
		final Window window = activity.getWindow();
		final View decorView = window.getDecorView();
		final T view = decorView.findViewById(id);
		return view;
	}

	@Override
	public void onLowMemory() {
		Log.w("Device is on low memory.");
		super.onLowMemory();
	}

	/**
	 * Final so subclasses handle results in doOnActivityResult, which runs after the superclass
	 * has dispatched the result.
	 */
	@Override
	protected final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		doOnActivityResult(requestCode, resultCode, data);
	}

	protected void doOnActivityResult(final int requestCode, final int resultCode, final Intent data) {
		/* do nothing */
	}
}
