package com.telnolin.android.app.lite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.StubHttpsServer;

/**
 * The user and the device around the program under Robolectric: starts the server replacements of
 * stubs/server, taps the launcher entry, follows the screens that the program starts, answers the
 * system's questions (all-files access, battery optimisation, runtime permissions) when told to
 * allow them, taps views and describes what a screen shows.
 */
public final class ProgramUser {
	private static final long TIMEOUT_MS = 30000;

	private final Application application = RuntimeEnvironment.getApplication();
	/** Runs the program's AsyncTasks (on a thread of its own) when the user's device gets to them. */
	private final PausedExecutorService background = new PausedExecutorService();
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	private boolean allowSystemQuestions;
	private Object lastPermissionRequest;
	/** The last intent the program sent out of the app (browser, settings, uninstaller...). */
	private Intent lastOutsideIntent;

	/** Starts StubHttpsServer and every replacement service of stubs/server (register() or start()). */
	public static void startServers() throws Exception {
		StubHttpsServer.start();
		String[] names = new File("target/test-classes/stubs/server").list();
		Arrays.sort(names);
		for (String name : names) {
			if (!name.endsWith("Server.class") || name.equals("StubHttpsServer.class")) {
				continue;
			}
			Class<?> server = Class.forName("stubs.server." + name.substring(0, name.length() - 6));
			try {
				server.getMethod("register").invoke(null);
			} catch (NoSuchMethodException e) {
				server.getMethod("start").invoke(null);
			}
		}
	}

	/** Taps the launcher icon: starts the activity that the manifest names for the launcher. */
	public static ProgramUser tapLauncher() {
		ProgramUser user = new ProgramUser();
		user.install();
		Intent launch = user.application.getPackageManager().getLaunchIntentForPackage(user.application.getPackageName());
		user.open(launch);
		user.waitForScreen();
		return user;
	}

	/** Lets the program answer an intent (a notification or shortcut tap) as the device does. */
	public static ProgramUser openIntent(Intent intent) {
		ProgramUser user = new ProgramUser();
		user.install();
		user.open(intent.setPackage(user.application.getPackageName()));
		user.waitForScreen();
		return user;
	}

	/**
	 * The device as a phone is: it has shared storage, and an installed package is signed (the
	 * app's package gets a certificate).
	 */
	private void install() {
		ShadowPausedAsyncTask.overrideExecutor(background);
		ShadowEnvironment.addExternalDir("sdcard");
		PackageInfo info = shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName());
		if (info.signatures == null || info.signatures.length == 0) {
			info.signatures = new Signature[] {new Signature("0123456789abcdef")};
		}
	}

	public ProgramUser allowSystemQuestions(boolean allow) {
		allowSystemQuestions = allow;
		return this;
	}

	public Activity screen() {
		return screens.get(screens.size() - 1).get();
	}

	public Intent lastOutsideIntent() {
		return lastOutsideIntent;
	}

	/** Taps the view with this id on the screen (or in the dialog in front) and waits for the next screen. */
	public ProgramUser tap(int id) {
		View view = findView(id);
		if (view == null) {
			throw new AssertionError("no view " + application.getResources().getResourceName(id) + " on " + screen().getClass().getSimpleName());
		}
		clickTarget(view).performClick();
		waitForScreen();
		return this;
	}

	/** A view that is no button itself (a main-screen item) is tapped on its clickable part. */
	private static View clickTarget(View view) {
		if (view.isClickable() || !(view instanceof ViewGroup)) {
			return view;
		}
		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
			View target = clickTarget(((ViewGroup) view).getChildAt(i));
			if (target.isClickable()) {
				return target;
			}
		}
		return view;
	}

	/** The screen shown in the main screen's fragment slot. */
	public Fragment fragment() {
		return ((FragmentActivity) screen()).getSupportFragmentManager().findFragmentById(com.telnolin.android.guicomponents.R.id.mainscreen_fragment);
	}

	/** Taps an entry of the action bar's menu. */
	public ProgramUser tapMenu(int itemId) {
		shadowOf(screen()).clickMenuItem(itemId);
		waitForScreen();
		return this;
	}

	/** Waits until the program hands the user to another app (up to the timeout). */
	public Intent waitForOutsideIntent() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (lastOutsideIntent == null && System.currentTimeMillis() < end) {
			waitForScreen();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return lastOutsideIntent;
	}

	/** Presses the device's back key. */
	public ProgramUser back() {
		screen().onBackPressed();
		waitForScreen();
		return this;
	}

	public View findView(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing() && dialog.findViewById(id) != null) {
			return dialog.findViewById(id);
		}
		return screen().getWindow().getDecorView().findViewById(id);
	}

	/** Taps through the setup wizard as a user who accepts everything. */
	public ProgramUser acceptWizard() {
		allowSystemQuestions(true);
		for (int step = 0; step < 10 && screen() instanceof com.telnolin.android.guicomponents.setup.SetupActivity; step++) {
			if (screen() instanceof com.telnolin.android.endconsumerappcomponents.setup.WizardWelcomeScreen) {
				check(com.telnolin.android.endconsumerappcomponents.R.id.eulaCheckBox);
				check(com.telnolin.android.endconsumerappcomponents.R.id.ppCheckBox);
				tap(com.telnolin.android.endconsumerappcomponents.R.id.continueButton);
			} else if (screen() instanceof com.telnolin.android.endconsumerappcomponents.setup.WizardPermissionScreen) {
				tap(com.telnolin.android.endconsumerappcomponents.R.id.buttonGrantPermission);
			}
		}
		return this;
	}

	/** Ticks a check box unless it is ticked. */
	public ProgramUser check(int id) {
		CompoundButton box = (CompoundButton) findView(id);
		if (!box.isChecked()) {
			box.performClick();
		}
		return this;
	}

	private void open(Intent intent) {
		String className = intent.getComponent() != null ? intent.getComponent().getClassName()
				: application.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Activity> activityClass;
		try {
			activityClass = Class.forName(className).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
		if (!screens.isEmpty() && !screen().isFinishing()) {
			screens.get(screens.size() - 1).pause().stop();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).create();
		// the work the screen started in the background (the app's initialisation) runs before
		// the screen comes to the front, on a background thread
		background.runAll();
		screens.add(controller.start().postCreate(null).resume().visible());
	}

	/**
	 * Runs the main looper (and lets the background initialisation run) until the program shows a
	 * screen and starts nothing more: follows each activity the program starts, closes finished
	 * ones and, when allowed, answers the system's questions.
	 */
	public void waitForScreen() {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			background.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(application).getNextStartedActivity();
			if (next != null) {
				if (next.getComponent() != null && application.getPackageName().equals(next.getComponent().getPackageName())) {
					open(next);
				} else {
					outside(next);
				}
				continue;
			}
			Intent service = shadowOf(application).getNextStartedService();
			if (service != null) {
				startService(service);
				continue;
			}
			if (answerPermissionRequest()) {
				continue;
			}
			closeFinished();
			Activity screen = screen();
			if (screen.isFinishing() && screens.size() == 1) {
				// the app closed its last screen
				return;
			}
			if (!(screen instanceof com.telnolin.android.endconsumerappcomponents.mainscreen.LoadingActivity) && !screen.isFinishing()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("no screen after " + TIMEOUT_MS + " ms; last: " + screen().getClass().getName());
	}

	/** The device runs a service of the app that the program starts. */
	private void startService(Intent intent) {
		if (intent.getComponent() == null || !application.getPackageName().equals(intent.getComponent().getPackageName())) {
			return;
		}
		try {
			Class<? extends Service> serviceClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Robolectric.buildService(serviceClass, intent).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private void closeFinished() {
		for (int i = screens.size() - 1; i >= 0 && screens.size() > 1; i--) {
			ActivityController<? extends Activity> controller = screens.get(i);
			if (controller.get().isFinishing()) {
				if (i == screens.size() - 1) {
					controller.pause();
				}
				controller.stop().destroy();
				screens.remove(i);
				if (i == screens.size() && !screen().isFinishing()) {
					screens.get(screens.size() - 1).restart().resume();
				}
			}
		}
	}

	/** An intent for another app or the system: settings questions are answered when allowed. */
	private void outside(Intent intent) {
		lastOutsideIntent = intent;
		String action = String.valueOf(intent.getAction());
		if (!allowSystemQuestions) {
			return;
		}
		ActivityController<? extends Activity> current = screens.get(screens.size() - 1);
		ShadowActivity shadow = shadowOf(current.get());
		if (action.equals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION) || action.equals(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)) {
			current.pause();
			shadowOf(application).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
			shadow.receiveResult(intent, Activity.RESULT_OK, null);
			current.resume();
		} else if (action.equals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS) || action.equals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)) {
			current.pause();
			shadowOf((PowerManager) application.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(application.getPackageName(), true);
			current.resume();
		}
	}

	/** The system's permission dialog: the user allows every permission asked for. */
	private boolean answerPermissionRequest() {
		if (!allowSystemQuestions) {
			return false;
		}
		ActivityController<? extends Activity> current = screens.get(screens.size() - 1);
		ShadowActivity.PermissionsRequest request = shadowOf(current.get()).getLastRequestedPermission();
		if (request == null || request == lastPermissionRequest) {
			return false;
		}
		lastPermissionRequest = request;
		current.pause();
		shadowOf(application).grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		current.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		current.resume();
		return true;
	}

	/** The action bar's menu of the screen in front, as the screen fills it (null without one). */
	public Menu menu() {
		Menu menu = new PopupMenu(screen(), screen().getWindow().getDecorView()).getMenu();
		if (!screen().onCreateOptionsMenu(menu)) {
			return null;
		}
		screen().onPrepareOptionsMenu(menu);
		return menu;
	}

	/** The texts and controls that the screen in front shows, one a line. */
	public String describe() {
		StringBuilder out = new StringBuilder();
		Activity screen = screen();
		out.append("screen: ").append(screen.getClass().getName()).append('\n');
		Fragment shown = screen instanceof FragmentActivity ? fragment() : null;
		if (shown != null && shown.isAdded() && shown.getView() != null && !(shown instanceof com.telnolin.android.guicomponents.mainscreen.MainScreenFragment)) {
			// a sub screen covers the main menu: the action bar and the sub screen
			out.append("fragment: ").append(shown.getClass().getName()).append('\n');
			describe(screen.getWindow().getDecorView().findViewById(androidx.appcompat.R.id.action_bar_container), out);
			describe(shown.getView(), out);
		} else {
			describe(screen.getWindow().getDecorView(), out);
		}
		Menu menu = menu();
		if (menu != null) {
			for (int i = 0; i < menu.size(); i++) {
				MenuItem item = menu.getItem(i);
				if (item.isVisible()) {
					out.append("menu: ").append(item.getTitle()).append('\n');
				}
			}
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("dialog:\n");
				describe(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof CompoundButton) {
			out.append(((CompoundButton) view).isChecked() ? "[x] " : "[ ] ").append(((CompoundButton) view).getText()).append('\n');
		} else if (view instanceof android.widget.Button) {
			out.append("[").append(((TextView) view).getText()).append("]\n");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(((TextView) view).getText()).append('\n');
		} else if (view.isClickable() && !(view instanceof ViewGroup)) {
			CharSequence label = view.getContentDescription();
			out.append("[").append(label != null ? label : view.getClass().getSimpleName()).append("]\n");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				describe(group.getChildAt(i), out);
			}
		}
	}

	/** The screen in front (another app's, or the camera scanner's) closes with this result for the screen that asked for it. */
	public ProgramUser finishWithResult(int resultCode, Intent data) {
		Activity front = screen();
		front.finish();
		waitForScreen();
		shadowOf(screen()).receiveResult(front.getIntent(), resultCode, data);
		waitForScreen();
		return this;
	}

	/** Sets a switch preference (TorrilixCheckBoxPreference) of the screen as the user taps it. */
	public ProgramUser setSwitch(int id, boolean on) {
		CompoundButton box = ((TorrilixCheckBoxPreference) findView(id)).getSwitch();
		if (box.isChecked() != on) {
			box.performClick();
		}
		waitForScreen();
		return this;
	}

	/**
	 * From the main screen, enables theft protection as a user does: password and PIN, yes to the
	 * device-admin question and in the system's device-admin screen, then the four remote commands.
	 */
	public ProgramUser enableTheftProtection(String password, String pin) {
		Device.setUpPhone();
		tap(com.telnolin.android.lite.R.id.mainMenuTheftProtection);
		int[] fields = {com.telnolin.android.lite.R.id.editTextPassword, com.telnolin.android.lite.R.id.editTextPassword2,
				com.telnolin.android.lite.R.id.editTextPin, com.telnolin.android.lite.R.id.editTextPin2};
		for (int i = 0; i < fields.length; i++) {
			((TextView) findView(fields[i])).setText(i < 2 ? password : pin);
		}
		tap(com.telnolin.android.lite.R.id.enableTheftProtectionButton).tap(android.R.id.button1);
		Device.acceptDeviceAdmin();
		waitForScreen();
		for (int id : new int[] {com.telnolin.android.lite.R.id.remoteLock, com.telnolin.android.lite.R.id.remoteAlarm,
				com.telnolin.android.lite.R.id.remoteTrack, com.telnolin.android.lite.R.id.remoteWipe}) {
			setSwitch(id, true);
		}
		return this;
	}

	/** Types into the text field of the dialog in front and taps its positive button. */
	public ProgramUser answerDialog(String text) {
		View view = shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView();
		((TextView) (view instanceof ViewGroup ? ((ViewGroup) view).getChildAt(0) : view)).setText(text);
		return tap(android.R.id.button1);
	}

	/** Taps the row or button that shows this text on the screen in front. */
	public ProgramUser tapText(String text) {
		View view = findText(screen().getWindow().getDecorView(), text);
		while (view != null && !view.isClickable() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		if (view == null) {
			throw new AssertionError("no \"" + text + "\" on " + screen().getClass().getSimpleName());
		}
		view.performClick();
		waitForScreen();
		return this;
	}

	private static View findText(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
