/*
 * Activity that lists found infections and closes itself once none remain. start launches it in a
 * new task unless it is already the top activity of the foreground task. doOnCreate registers it
 * with VirusScanner and starts its InfectionList listening, and doOnDestroy undoes both, so the
 * two must stay paired. Of the scanner callbacks, only onVirusRemoved does anything: it finishes
 * the screen when InfectionRegistry is empty.
 */
package com.torrilix.mobile.security.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.scanner.VirusScanner;
import com.torrilix.mobile.security.view.InfectionList;

import unnamed.ForwardClickListener;
import unnamed.InfectionRegistry;
import unnamed.ServiceStateListener;

public final class InfectionFoundScreen extends TorrilixActivity implements ServiceStateListener {

	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the caller may be a non-activity context, such as
	 * TorrilixService.onVirusFound passing the service itself, and Android requires a new task in
	 * that case.
	 */
	static void start(Context context) {
		if (!isShownAlready()) {
			Intent infectionFoundScreenIntent = new Intent(TorrilixApplication.getAppContext(), InfectionFoundScreen.class);
			infectionFoundScreenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(infectionFoundScreenIntent);
		}
	}

	private static boolean isShownAlready() {
		ActivityManager activityManager = (ActivityManager)TorrilixApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top activity of the single most recent task is checked, so a copy of this
		// screen hidden under another activity does not count as shown, and a second one is
		// started.
		ActivityManager.RunningTaskInfo runningTaskInfo = activityManager.getRunningTasks(1).get(0);
		return runningTaskInfo.topActivity.getClassName().equals(InfectionFoundScreen.class.getName());
	}

	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Button button = (Button) findViewById(R.id.infection_found_forward);
		button.setOnClickListener(new ForwardClickListener(this));

		// This registration lets onVirusRemoved close the screen; doOnDestroy removes it again.
		VirusScanner.getInstance().addListener(this);
		getInfectionList().startListening();
	}

	@Override
	protected void doOnDestroy() {
		VirusScanner.getInstance().removeListener(this);
		getInfectionList().stopListening();
	}

	private InfectionList getInfectionList() {
		return (InfectionList)findViewById(R.id.infectionList);
	}

	@Override
	public void onScanStarted() {
	}

	@Override
	public void onInfectedRescanCompleted() {
	}

	@Override
	public void onScanProgress() {
	}

	@Override
	public void onScanCompleted() {
	}

	@Override
	public void onVirusFound() {
	}

	@Override
	public void onVirusRemoved() {
		// With two infections listed, the first removal leaves one and the screen stays open; the
		// second empties the registry and finish closes it.
		if (InfectionRegistry.getInstance().getInfections().isEmpty())
			finish();
	}

	@Override
	public void onIgnoreListModified() {
	}

	@Override
	protected int getLayout() {
		return R.layout.infection_found_screen;
	}
}
