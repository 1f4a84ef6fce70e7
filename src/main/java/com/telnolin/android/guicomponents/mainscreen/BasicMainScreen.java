/*
 * Base activity for the main screen. It hosts a menu of MainScreenItem buttons and shows
 * TorrilixFragments through TorrilixFragmentManager, either beside the menu in two columns or
 * alone. Static init() supplies the LayoutBuilderFactory, the default tablet fragment and the
 * concrete subclass. Each instance then gets its own LayoutBuilder, which provides the layout, the
 * menu, the map from button ids to fragments and the dynamic-content hooks. Menu clicks, action
 * bar items, intent extras and saved state all resolve to a fragment class that is handed to the
 * fragment manager, while BackStack's size drives the up button. Subclasses fill in the abstract
 * hooks, which doOnResume, doOnPause and doOnDestroy call in a fixed order.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.InitialisationStorage;
import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.guicomponents.BigScreenChecker;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.guicomponents.MainScreenItem;
import com.telnolin.android.guicomponents.R;
import com.telnolin.android.guicomponents.SystemSafetyStatusCircle;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.internal.utils.Log;

import java.util.Map;

public abstract class BasicMainScreen extends TorrilixActivity implements AccessEventListener, FragmentManager.OnBackStackChangedListener {

	public static final String URL_FOR_URLCHECKER = "url";

	/**
	 * Intent extra key whose string value is passed on to the loaded fragment as an argument under
	 * the same key.
	 */
	public static final String ACTION = "action";
	/**
	 * Intent extra key holding a button id, which is looked up in rightColumnFragments during
	 * doOnResume; 0 or a missing value means no screen.
	 */
	public static final String IK_SCREEN_TO_LOAD = "torrilixScreenToLoad";
	/**
	 * Saved-state key under which the current fragment's class name is stored and read back in
	 * doOnCreate.
	 */
	private static final String INSTANCE_STATE_KEY_CURRENT_FRAGMENT = "currentFragment";
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Kept apart from handler so that doOnDestroy can drop pending access-change reloads without
	 * touching other posted work.
	 */
	private final Handler accessCheckerHandler = new Handler(Looper.getMainLooper());
	private static final String CRASH_KEY = "crash_key_init_compl";
	private static LayoutBuilderFactory staticLayoutBuilderFactory;
	/**
	 * The fragment that is loaded when the large screen is first loaded OR
	 * when the back button is pressed to get from one of the non-standard
	 * fragments back to the main screen.
	 */
	private static Class<? extends TorrilixFragment> staticStandardFragmentClassForTablets;
	/**
	 * Read by GuiForceLauncher to build the intent that starts the main screen.
	 */
	private static Class<? extends BasicMainScreen> concreteClass;

	/**
	 * Maps menu button or menu item ids to the fragment class each one opens; it is filled from
	 * the layout builder in doOnCreate.
	 */
	private Map<Integer, Class<? extends TorrilixFragment>> rightColumnFragments;
	/**
	 * Made for this instance, by getLayout() or doOnCreate(), whichever comes first.
	 */
	private LayoutBuilder layoutBuilder;
	private BackStack backStack;

	/**
	 * This initializer reads the static default fragment when the activity is constructed, so
	 * init() must run before any instance exists. Later changes to that static do not reach an
	 * instance that already exists.
	 */
	private TorrilixFragmentManager torrilixFragmentManager = new TorrilixFragmentManager(this, staticStandardFragmentClassForTablets);

	final BackStack getBackStack() {
		return backStack;
	}

	static final Class<? extends TorrilixFragment> getDefaultFragmentClassForTablets() {
		return staticStandardFragmentClassForTablets;
	}

	/**
	 * Finishes the activity when the support FragmentManager's back stack is empty, or when two
	 * columns are shown and the default tablet fragment is already current, so that back from that
	 * home view leaves the screen. Otherwise the title is reset. In two columns the main screen is
	 * reloaded directly rather than stepping back one entry, and in one column the fragment
	 * manager performs the step.
	 */
	@Override
	public final void onBackPressed() {
		if (getSupportFragmentManager().getBackStackEntryCount() != 0
				&& !(torrilixFragmentManager.currentlyShowingTwoColumns() && torrilixFragmentManager.getCurrentFragment().getClass().equals(staticStandardFragmentClassForTablets))) {
			setActionBarTitle(TorrilixApplication.getAppName());
			if (torrilixFragmentManager.currentlyShowingTwoColumns()) {
				torrilixFragmentManager.loadMainScreen();
			}
			else {
				torrilixFragmentManager.onBackPressed();
			}

		}
		else {
			finish();
		}
	}

	/**
	 * Returns null when the menu fragment is absent or its view has not been created yet; callers
	 * treat null as "no items".
	 */
	private ViewGroup getMainMenuWrapper() {
		Fragment mainScreenFragment = getSupportFragmentManager().findFragmentById(R.id.mainscreen_fragment);
		if (mainScreenFragment != null) {
			View view = mainScreenFragment.getView();
			if (view != null) {
				return view.findViewById(R.id.mainScreenItemsWrapper);
			}
		}
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each of these three objects is created only if it is still null, so a builder already made
	 * by getLayout is reused rather than replaced.
	 */
	@Override
	protected void doOnCreate(Bundle savedInstanceState) {
		if (layoutBuilder == null) {
			layoutBuilder = staticLayoutBuilderFactory.createLayoutBuilder(this);
		}
		if (rightColumnFragments == null) {
			rightColumnFragments = layoutBuilder.getFragments();
		}
		if (backStack == null) {
			backStack = new BackStack(this);
		}

		// Runs the builder's doInit hook on every creation, before any fragment is loaded.
		layoutBuilder.init();

		// A saved class name means the activity is being recreated, and that fragment is restored
		// instead of loading the main screen.
		if (savedInstanceState != null && savedInstanceState.containsKey(INSTANCE_STATE_KEY_CURRENT_FRAGMENT)) {
			// Recreating of an existing activity due to memory constraints etc..
			String fragmentToLoad = savedInstanceState.getString(INSTANCE_STATE_KEY_CURRENT_FRAGMENT);
			try {
				@SuppressWarnings("unchecked")
				Class<? extends TorrilixFragment> clazz = (Class<? extends TorrilixFragment>) Class.forName(fragmentToLoad).asSubclass(TorrilixFragment.class);
				torrilixFragmentManager.loadFragment(clazz, true);
			}
			catch (ClassNotFoundException e) {
				Log.e("Cannot load fragment " + fragmentToLoad, e);
			}

		}
		else {
			// Regular startup of a new activity
			load();
		}
		// Handled after the initial fragment is in place, so that a notification intent can load
		// its own screen on top.
		NotificationShower.handleIntent(torrilixFragmentManager, getIntent());
		getSupportFragmentManager().addOnBackStackChangedListener(this);
		shouldDisplayHomeUp();

		setActionBarIcon(TorrilixApplication.getAppIconId());
		setActionBarTitle(TorrilixApplication.getAppName());
		showActionBarIcon(true);
	}

	public boolean currentlyShowingTwoColumns() {
		return torrilixFragmentManager.currentlyShowingTwoColumns();
	}

	@Override
	public void onBackStackChanged() {
		shouldDisplayHomeUp();
	}

	/**
	 * Bases the up arrow on this class's BackStack, not on the support FragmentManager's count.
	 */
	public void shouldDisplayHomeUp() {
		// Show 'up' button in the action bar when there are entries in the back stack
		boolean backStackEntryCount = getBackStack().getBackStackEntryCount() > 0;
		getSupportActionBar().setDisplayHomeAsUpEnabled(backStackEntryCount);
	}

	/**
	 * Up navigation always steps back through the fragment manager and reports the event as
	 * handled.
	 */
	@Override
	public boolean onSupportNavigateUp() {
		torrilixFragmentManager.onBackPressed();
		return true;
	}

	@Override
	protected final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that doOnResume reads the extras of the newest intent
		// rather than the first one.
		setIntent(intent);

		NotificationShower.handleIntent(torrilixFragmentManager, intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void doOnResume() {
		// getIntExtra falls back to 0 when the extra is absent, and only positive ids trigger a
		// load.
		Integer torrilixScreen = getIntent().getIntExtra(IK_SCREEN_TO_LOAD, 0);
		String action = getIntent().getStringExtra(ACTION);
		if (torrilixScreen > 0) {
			Bundle args = new Bundle();
			args.putString(ACTION, action);

			Class<? extends TorrilixFragment> fragmentToBeLoaded = rightColumnFragments.get(torrilixScreen);

			// Both extras are removed before loading, so a later resume with the same intent does
			// not open the screen again. They are removed even when the id maps to no fragment.
			getIntent().removeExtra(IK_SCREEN_TO_LOAD);
			getIntent().removeExtra((ACTION));

			if (fragmentToBeLoaded != null) {
				torrilixFragmentManager.loadFragment(fragmentToBeLoaded, true, null, args);
			}
		}

		// Until setup is completed, the setup flow is opened instead of marking a default menu
		// item.
		if (!EndConsumerGuiStorage.SETUP_COMPLETED.get()) {
			Log.i("Setup not completed, starting setup process");
			SetupActivityOrder.getInstance().goToFirstActivity(this);
		}
		else {
			setDefaultFragmentActiveAtStartup();
		}
		NotificationShower.handleIntent(torrilixFragmentManager, getIntent());
		doCreateStatusCircle();
		doStartStatusCircle();
		// After the screen selection, the hooks run in this order: status circle create and start,
		// listener registration, fragment manager resume, warning, newsletter, options menu
		// refresh and dynamic content.
		registerListeners();
		torrilixFragmentManager.onMainScreenResume();
		showWarning();
		showNewsletter();
		invalidateOptionsMenu();
		updateDynamicContent();
	}

	/**
	 * Acts only on big screens showing two columns. The default item is set active only when no
	 * other menu item is already active, so a screen chosen by intent keeps its highlight.
	 */
	private void setDefaultFragmentActiveAtStartup() {
		if (BigScreenChecker.deviceHasBigScreen(this) && torrilixFragmentManager.currentlyShowingTwoColumns()) {
			// Posted to the main looper so the check runs after the current resume pass instead of
			// inside it.
			handler.post(new Runnable() {

				private boolean isOtherItemActive() {
					ViewGroup mainMenuWrapper = getMainMenuWrapper();
					// A null wrapper ends the loop at once, and the method returns false, which
					// makes the default item active.
					for (int i = 0; mainMenuWrapper != null && i < mainMenuWrapper.getChildCount(); i++) {
						View child = mainMenuWrapper.getChildAt(i);
						if (child instanceof MainScreenItem) {
							if (((MainScreenItem) child).isActive()) {
								return true;
							}
						}
					}

					return false;
				}

				@Override
				public void run() {
					if (!isOtherItemActive()) {
						getMainScreenItemForDefaultFragment().setActive(true);
					}
				}
			});
		}
	}

	@Override
	protected final void doOnPause() {
		torrilixFragmentManager.onMainScreenPause();
		// A failure while pausing the status circle is logged rather than thrown, so the pause
		// continues.
		try {
			doPauseStatusCircle();
		}
		catch (Exception e) {
			Log.e("cannot pause status circle: " + e.toString());
		}
	}

	@Override
	protected final void doOnDestroy() {
		// Drops any reload posted by onAccessChanged, so reload() cannot run for a destroyed
		// activity.
		accessCheckerHandler.removeCallbacksAndMessages(null);
		try {
			unregisterListeners();
		}
		catch (Exception e) {
			Log.e("cannot stop listener for: " + e.toString());
		}
		// Cleans up this instance's builder.
		layoutBuilder.cleanup();
	}

	/**
	 * Ids that match no view are ignored. The view found under the id is used as a MainScreenItem.
	 */
	protected final void updateButtonExtraText(int buttonId, String newText) {
		MainScreenItem button = findViewById(buttonId);
		if (button != null) {
			button.setInfoLine(newText);
		}
	}

	protected final void updateLabelText(int labelId, String newText) {
		MainScreenItem label = findViewById(labelId);
		if (label != null) {
			label.setLabel(newText);
		}
	}

	protected abstract void registerListeners();

	protected abstract void unregisterListeners();

	protected abstract void showWarning();

	protected abstract void showNewsletter();

	protected abstract void doCreateStatusCircle();

	protected abstract void doUpdateStatusCircle();

	protected abstract void doStartStatusCircle();

	protected abstract void doPauseStatusCircle();

	protected abstract void handleDisabledButtonClicked(int buttonId);

	/**
	 * Called only from the posted runnable in setDefaultFragmentActiveAtStartup, in two-column
	 * big-screen mode.
	 */
	protected abstract MainScreenItem getMainScreenItemForDefaultFragment();

	protected abstract void doUpdateDynamicContent();

	protected final SystemSafetyStatusCircle getStatusCircle() {
		return findViewById(R.id.main_screen_status);
	}

	/**
	 * The subclass's content is refreshed first, then the layout builder's.
	 */
	protected final void updateDynamicContent() {
		doUpdateDynamicContent();
		layoutBuilder.updateDynamicContent();
	}

	/**
	 * Does nothing in single-column mode. Otherwise every button mapped to this fragment class is
	 * set active and every other mapped button inactive; when two ids map to the same class, both
	 * become active.
	 */
	final void setMenuItemActive(Class<? extends TorrilixFragment> fragmentToBeActive) {
		if (torrilixFragmentManager.currentlyShowingTwoColumns()) {
			for (Map.Entry<Integer, Class<? extends TorrilixFragment>> fragmentToBeLoadedForButton : rightColumnFragments.entrySet()) {
				int buttonId = fragmentToBeLoadedForButton.getKey();
				Class<? extends TorrilixFragment> fragmentClass = fragmentToBeLoadedForButton.getValue();
				View v = findViewById(buttonId);
				if (v instanceof MainScreenItem) {
					if (fragmentClass.equals(fragmentToBeActive)) {
						((MainScreenItem) v).setActive(true);
					}
					else {
						((MainScreenItem) v).setInactive();
					}
				}
			}
		}
	}

	/**
	 * Activates the item with the given id inside the menu wrapper and deactivates every other
	 * MainScreenItem child. It returns without change when the wrapper or the item is missing.
	 */
	private void setMenuItemActive(int itemId) {
		ViewGroup mainMenuWrapper = getMainMenuWrapper();
		if (mainMenuWrapper == null) {
			return; // Should never happen anyway, I guess?
		}
		View viewToSetActive = mainMenuWrapper.findViewById(itemId);
		if (viewToSetActive == null) {
			return;
		}
		((MainScreenItem) viewToSetActive).setActive(true);

		for (int i = 0; i < mainMenuWrapper.getChildCount(); i++) {
			View child = mainMenuWrapper.getChildAt(i);
			if (child instanceof MainScreenItem) {
				if (child == viewToSetActive) {
					continue;
				}
				else {
					((MainScreenItem) child).setInactive();
				}
			}
		}
	}

	/**
	 * This method is called when a drawn main menu button is clicked.
	 *
	 * @param v the clicked view
	 */
	public final void onItemClicked(View v) {
		// Any open soft keyboard is hidden before the screen changes.
		if (getCurrentFocus() != null) {
			// hide keyboard if displayed
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

		// The clicked view sits inside a MainScreenItem, so its parent is the menu button whose id
		// is used below.
		MainScreenItem button = (MainScreenItem) v.getParent();
		if (button.isDisabled()) {
			// The layout builder gets the first chance to handle a disabled button; the subclass
			// hook runs only when the builder returns false.
			if (!layoutBuilder.customDisabledMenuButtonAction(button.getId())) {
				handleDisabledButtonClicked(button.getId());
			}
			return;
		}

		final int buttonId = button.getId();

		// The button id is the key into the map from rightColumnFragments.
		Class<? extends TorrilixFragment> fragmentToBeLoaded = rightColumnFragments.get(buttonId);

		torrilixFragmentManager.loadFragment(fragmentToBeLoaded, true);
		shouldDisplayHomeUp();
	}

	/**
	 * Returns false for ids with no mapped fragment, so the caller can handle that menu item
	 * another way.
	 */
	protected final boolean onActionBarMenuItemClicked(int resId) {
		Class<? extends TorrilixFragment> fragmentToBeLoaded = rightColumnFragments.get(resId);
		if (fragmentToBeLoaded != null) {
			getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
			torrilixFragmentManager.loadFragment(fragmentToBeLoaded, true);
			return true;
		}
		return false;
	}

	/**
	 * Adds the fragment to the back stack and refreshes the up arrow straight away.
	 */
	final void loadFragmentWithBackStack(Class<? extends TorrilixFragment> fragment, Object data) {
		torrilixFragmentManager.loadFragment(fragment, true, data);
		shouldDisplayHomeUp();
	}

	/**
	 * Used by BackStack.pop to re-show an earlier entry without pushing it a second time.
	 */
	final void loadFragmentWithoutBackStack(Class<? extends TorrilixFragment> fragment) {
		torrilixFragmentManager.loadFragment(fragment, false);
	}

	/**
	 * Loads a fragment onto the back stack of the holding screen
	 *
	 * @param fragment fragment to be used
	 */
	public final void loadFragment(Class<? extends TorrilixFragment> fragment) {
		torrilixFragmentManager.loadFragment(fragment, true);
	}

	/**
	 * Loads the main screen fragment onto the empty back stack.
	 */
	public final void load() {
		torrilixFragmentManager.loadMainScreen();
		invalidateOptionsMenu();
	}

	protected int getMenuId() {
		return layoutBuilder.doGetMenuId();
	}

	/**
	 * Discards whether a fragment was found for the id.
	 */
	public void resolveButtonClick(int resId) {
		onActionBarMenuItemClicked(resId);
	}

	/**
	 * May run before doOnCreate, so it creates the instance's builder here if the factory is
	 * already set.
	 */
	@Override
	protected final int getLayout() {
		if (layoutBuilder == null && staticLayoutBuilderFactory != null) {
			layoutBuilder = staticLayoutBuilderFactory.createLayoutBuilder(this);
		}
		// When no builder could be made, the init flag and whether the factory is set are recorded
		// in Crashlytics before the call below.
		if (layoutBuilder == null) {
			Log.i("layoutBuilder is null");
			FirebaseCrashlytics.getInstance().setCustomKey(CRASH_KEY, InitialisationStorage.INIT_COMPLETED.get());
			FirebaseCrashlytics.getInstance().log("layoutBuilder is null");
			FirebaseCrashlytics.getInstance().log(staticLayoutBuilderFactory == null ? "staticLayoutBuilderFactory is null" : "staticLayoutBuilderFactory is not null");
		}

		return layoutBuilder.getLayoutId(this);
	}

	/**
	 * Is called when an access has been revoked or granted; finishes the
	 * activity and starts it again with the same intent.
	 */
	public final void reload() {
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * Posted on accessCheckerHandler so that doOnDestroy can cancel it. The reload happens only
	 * when setup is completed and the current fragment allows a main-screen reload.
	 */
	@Override
	public final void onAccessChanged() {
		accessCheckerHandler.post(new Runnable() {

			@Override
			public void run() {
				if (EndConsumerGuiStorage.SETUP_COMPLETED.get() && (torrilixFragmentManager.getCurrentFragment() instanceof TorrilixFragment && ((TorrilixFragment) torrilixFragmentManager.getCurrentFragment()).allowMainscreenReload())) {
					reload();
				}
			}
		});
	}

	final void clearBackStack() {
		backStack.clear();
	}

	/**
	 * Unloads the shown fragment and empties BackStack, which hides the up arrow. It then resets
	 * the action bar and refreshes the status circle.
	 */
	final void showMainMenu() {
		torrilixFragmentManager.unloadCurrentFragment();
		getBackStack().clear();
		shouldDisplayHomeUp();

		setActionBarTitle(TorrilixApplication.getAppName());
		showActionBarIcon(true);
		doUpdateStatusCircle();
	}

	/**
	 * Only the class name is stored, so the restored fragment is recreated without its data.
	 */
	@Override
	protected final void doOnSaveInstanceState(Bundle outState) {
		Fragment currentFragment = torrilixFragmentManager.getCurrentFragment();
		if (currentFragment != null) {
			outState.putString(INSTANCE_STATE_KEY_CURRENT_FRAGMENT, currentFragment.getClass().getName());
		}
	}

	/**
	 * Must be called before any BasicMainScreen is constructed or started: the field initializer,
	 * getLayout and doOnCreate all read these statics.
	 */
	public static void init(LayoutBuilderFactory layoutBuilderFactory,
			Class<? extends TorrilixFragment> defaultFragmentForTablets, Class<? extends BasicMainScreen> concreteLocClass) {
		concreteClass = concreteLocClass;
		staticLayoutBuilderFactory = layoutBuilderFactory;
		staticStandardFragmentClassForTablets = defaultFragmentForTablets;
	}

	/**
	 * Results are forwarded only when the current fragment is a TorrilixFragment.
	 */
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment currentFragment = torrilixFragmentManager.getCurrentFragment();
		if (currentFragment instanceof TorrilixFragment) {
			((TorrilixFragment) currentFragment).onActivityResultFromMainScreen(requestCode, resultCode, data);
		}
	}

	public static Class<? extends BasicMainScreen> getConcreteClass() {
		return concreteClass;
	}

	public static void setConcreteClass(Class<? extends BasicMainScreen> concreteClass) {
		BasicMainScreen.concreteClass = concreteClass;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		int itemId = item.getItemId();
		// In two columns, the home button returns straight to the main screen before the default
		// handling runs.
		if (itemId == android.R.id.home) {
			setActionBarTitle(TorrilixApplication.getAppName());
			showActionBarIcon(true);
			if (torrilixFragmentManager.currentlyShowingTwoColumns()) {
				torrilixFragmentManager.loadMainScreen();
			}
			return super.onOptionsItemSelected(item);
		}
		else {
			// Every other item id is resolved by the layout builder, and its boolean is returned
			// as the handled flag.
			return layoutBuilder.doResolveSpecialMenuAction(itemId);
		}
	}

	/**
	 * Per-screen strategy that supplies the layout, the menu, the button-to-fragment map and
	 * dynamic content. Its private wrappers let only BasicMainScreen trigger the protected do*
	 * hooks.
	 */
	public static abstract class LayoutBuilder {
		private final BasicMainScreen mainScreen;

		protected LayoutBuilder(BasicMainScreen mainScreen) {
			this.mainScreen = mainScreen;
		}

		/**
		 * Reports whether the id resolves to a layout resource by fetching it and treating
		 * Resources.NotFoundException as false.
		 */
		private static boolean isValidLayoutId(Context context, int layoutId) {
			try {
				context.getResources().getLayout(layoutId);
				return true;
			}
			catch (Resources.NotFoundException e) {
				return false;
			}
		}

		private Map<Integer, Class<? extends TorrilixFragment>> getFragments() {
			return doGetFragments();
		}

		private int getLayoutId(Context context) {
			return doGetLayoutId(context);
		}

		private void updateDynamicContent() {
			doUpdateDynamicContent();
		}

		private void init() {
			doInit();
		}

		private void cleanup() {
			doCleanup();
		}

		protected final BasicMainScreen getMainScreen() {
			return mainScreen;
		}

		/**
		 * @param mainScreen main screen holding the button
		 * @param buttonId ID of the button to be updated
		 * @param newText new text for the button to be set
		 */
		protected static final void updateButtonExtraText(BasicMainScreen mainScreen, int buttonId, String newText) {
			mainScreen.updateButtonExtraText(buttonId, newText);
		}

		/**
		 * @param mainScreen main screen holding the label
		 * @param labelId ID of the label to be updated
		 * @param newText new text for the label to be set
		 */
		protected static final void updateLabel(BasicMainScreen mainScreen, int labelId, String newText) {
			mainScreen.updateLabelText(labelId, newText);
		}

		protected abstract int doGetLayoutId(Context context);

		protected abstract int doGetMenuId();

		protected abstract boolean doResolveSpecialMenuAction(int menuItemId);

		protected abstract Map<Integer, Class<? extends TorrilixFragment>> doGetFragments();

		protected abstract void doUpdateDynamicContent();

		/**
		 * Returning true marks the disabled button's click as handled, so the activity's
		 * handleDisabledButtonClicked is skipped.
		 */
		protected boolean customDisabledMenuButtonAction(int buttonId) {
			return false;
		}

		protected void doInit() {
			// empty default implementation
		}

		protected void doCleanup() {
			// empty default implementation
		}

	}

	/**
	 * Creates one LayoutBuilder per activity instance; the private wrapper means only
	 * BasicMainScreen can trigger that creation.
	 */
	public static abstract class LayoutBuilderFactory {
		private LayoutBuilder createLayoutBuilder(BasicMainScreen mainScreen) {
			return doCreateLayoutBuilder(mainScreen);
		}

		protected abstract LayoutBuilder doCreateLayoutBuilder(BasicMainScreen mainScreen);
	}
}
