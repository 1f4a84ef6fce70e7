/*
 * Switches the fragment shown by the main screen activity between two layouts. In one column,
 * everything goes into the mainscreen_fragment container and a menu can be shown. The two-column
 * layout is detected by a fragment present in the contentscreen_fragment container. A load can
 * push the class onto the main screen's own back stack, then either reuses a fragment already on
 * the framework back stack under the class name or instantiates a new one. It then commits and
 * runs the transaction at once. currentlyShowingMenu and currentFragment carry state between loads
 * and back presses.
 */
package com.telnolin.android.guicomponents.mainscreen;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.guicomponents.R;
import com.telnolin.android.internal.utils.Log;

public final class TorrilixFragmentManager {


	private final BasicMainScreen mainScreen;
	
	/**
	 * Fragment loaded into the content pane whenever the two-column main screen is reloaded.
	 */
	private final Class <? extends TorrilixFragment> standardFragmentClassForTablets;
	

	/**
	 * Fragment recorded by the last loadFragment call; getCurrentFragment returns it only in
	 * one-column mode.
	 */
	private Fragment  currentFragment;

	
	/**
	 * Serialises the loadFragment variants so their transactions and state changes do not
	 * interleave.
	 */
	private final Object LOCK_OBJECT = new Object();



	// menu fragment currently shown
	private boolean currentlyShowingMenu = true;
	
	
	TorrilixFragmentManager(final BasicMainScreen mainScreen, final Class <? extends TorrilixFragment> standardFragmentClassForTablets) {
		super();
		this.mainScreen = mainScreen;
		this.standardFragmentClassForTablets = standardFragmentClassForTablets;
	}
	

	/**
	 * The content fragment is cast without a check, so it must be an TorrilixFragment. Only the main
	 * screen's own back stack is popped here.
	 */
	private void onBackPressedWithTwoColumns() {
		//pop fragment from content screen
		//only if it's allowed
		final TorrilixFragment fragment = (TorrilixFragment) mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
		if (!fragment.allowBackButton()) {
			return;
		}
		mainScreen.getBackStack().pop();
	}
	
	/**
	 * When the menu is showing, the press finishes the activity and nothing else.
	 */
	private void onBackPressedWithOneColumn() {
		//if currently showing menu, exit app
		if (currentlyShowingMenu) {
			mainScreen.finish();
			return;
		}

		// The fragment in the single container decides; if it refuses the back press, nothing
		// happens.
		final Fragment mainFragment = mainScreen.getSupportFragmentManager().findFragmentById(R.id.mainscreen_fragment);

		if (mainFragment != null )  {
			
			final TorrilixFragment torrilixFragment = (TorrilixFragment) mainFragment;
			if (!torrilixFragment.allowBackButton()) {
				return;
			}
			//now either go back to mainscreen or do regular FragmentManager stuff
			if (torrilixFragment.goBackToMainScreenOnBackPressed() || mainScreen.getBackStack().getBackStackEntryCount() <=1) {
				// Reached when goBackToMainScreenOnBackPressed returns true, as it does by
				// default, or when the back stack holds at most one entry. For example, with a
				// single pushed fragment the menu is shown instead of popping that last entry.
				mainScreen.showMainMenu();
				currentlyShowingMenu = true;
			} else {
				// Only fragments that override goBackToMainScreenOnBackPressed to return false,
				// with two or more entries stacked, step back through the stack.
				mainScreen.getBackStack().pop();
			}
		} 
			
	}
	

	void onBackPressed() {
		// The two-column check is repeated on each press, so a layout change is picked up without
		// extra state.
		if (this.mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment) != null) {
			onBackPressedWithTwoColumns();
		} else {
			onBackPressedWithOneColumn();
		}
	}
	
	/**
	 * fragmentClass needs a public no-argument constructor. Construction arguments are attached
	 * before the fragment is added, and exceptions from newInstance go to the caller's catch,
	 * which logs them and skips the load.
	 */
	private static TorrilixFragment instantiate(Class <? extends TorrilixFragment> fragmentClass, Object constructionArguments) 
			throws InstantiationException, IllegalAccessException  {
		TorrilixFragment fragment =  (TorrilixFragment) fragmentClass.newInstance();
		fragment.setConstructionArguments(constructionArguments);
		return fragment;
	}
	
	

	/**
	 * In two columns, the back stack is cleared and the default tablet fragment is loaded without
	 * a back-stack entry, with the app name as title and no up arrow. In one column, the menu is
	 * shown only when the main container already holds a fragment.
	 */
	void loadMainScreen() {
		if (currentlyShowingTwoColumns()) {
			//full cleanup to ensure no stuff lurks in backstack
			mainScreen.clearBackStack();
			mainScreen.loadFragmentWithoutBackStack(standardFragmentClassForTablets);
			mainScreen.setActionBarTitle(TorrilixApplication.getAppName());
			mainScreen.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} else {
			if (mainScreen.getSupportFragmentManager().findFragmentById(R.id.mainscreen_fragment) != null) {
			    // mainscreen not defined on tablet, so it is not existing
				mainScreen.showMainMenu();
				currentlyShowingMenu = true;
			}
		
		}
	}

	/**
	 * Passes null construction arguments.
	 */
	void loadFragment(final Class <? extends TorrilixFragment> fragmentClass, final boolean addToBackStack) {
		loadFragment(fragmentClass, addToBackStack, null);
	}

	/**
	 * Example in one column: loading class A when it is not on the framework back stack
	 * instantiates A. It then replaces the main container with A under tag A's name and records a
	 * back-stack entry with that name. Loading A again finds that entry, looks up the fragment by
	 * the same tag and reinserts it without a new entry, keeping its old construction arguments.
	 * addToBackStack only controls the main screen's own back stack.
	 */
	void loadFragment(final Class <? extends TorrilixFragment> fragmentClass, final boolean addToBackStack, final Object arguments) {
		synchronized (this.LOCK_OBJECT) {
			try {
				if (addToBackStack) {
					mainScreen.getBackStack().push(fragmentClass);
				}
				// Cleared before the transaction is built, so even a load that then fails leaves
				// the menu flag false.
				currentlyShowingMenu = false;
				FragmentTransaction  transaction = mainScreen.getSupportFragmentManager().beginTransaction();
				final Fragment contentFragment = mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
				// The class name also serves as tag and back-stack entry name below, so one
				// reusable fragment per class is looked up.
				final Fragment backStackFragment = findFragmentByBackStackEntryName(fragmentClass.getName());
				if (contentFragment == null) {
				    
					if (backStackFragment == null) {
						final TorrilixFragment fragment = instantiate(fragmentClass, arguments);
						transaction.replace(R.id.mainscreen_fragment,fragment, fragmentClass.getName());
					    currentFragment = fragment;
					    transaction.addToBackStack(fragmentClass.getName());
					} else {
						transaction.replace(R.id.mainscreen_fragment, backStackFragment, fragmentClass.getName());
						currentFragment = backStackFragment;
					}
				} else { 
					if (backStackFragment == null) {
						// In two columns, the old content fragment is removed and the new one is
						// added to the content container.
						transaction.remove(contentFragment);
						final TorrilixFragment fragment = instantiate(fragmentClass, arguments);
					    transaction.add(R.id.contentscreen_fragment, fragment, fragmentClass.getName());
					    currentFragment = fragment;
					    transaction.addToBackStack(fragmentClass.getName());
					} else {
						transaction.remove(contentFragment);
						transaction.add(R.id.contentscreen_fragment, backStackFragment, fragmentClass.getName());
						currentFragment = backStackFragment;
					}
				}
				
				// State loss is tolerated so loads after onSaveInstanceState do not throw.
				// executePendingTransactions applies the change before the menu item and up button
				// are updated.
				transaction.commitAllowingStateLoss();
				mainScreen.getSupportFragmentManager().executePendingTransactions();
				//update menu according to changes
				mainScreen.setMenuItemActive(fragmentClass);
				//update back button
				mainScreen.shouldDisplayHomeUp();
			} catch (Exception e) {
				// Any failure, including instantiation errors, is only logged, and a back-stack
				// push made earlier stays in place.
				Log.e("Could not load fragment", e);
			}
			
		}
	}

	/**
	 * Same steps as the three-argument variant, except that the given bundle replaces the chosen
	 * fragment's arguments before commit.
	 */
	void loadFragment(final Class <? extends TorrilixFragment> fragmentClass, final boolean addToBackStack, final Object arguments, final Bundle bundle) {
		synchronized (this.LOCK_OBJECT) {
			try {
				if (addToBackStack) {
					mainScreen.getBackStack().push(fragmentClass);
				}
				currentlyShowingMenu = false;
				FragmentTransaction  transaction = mainScreen.getSupportFragmentManager().beginTransaction();
				final Fragment contentFragment = mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
				final Fragment backStackFragment = findFragmentByBackStackEntryName(fragmentClass.getName());
				if (contentFragment == null) {

					if (backStackFragment == null) {
						final TorrilixFragment fragment = instantiate(fragmentClass, arguments);
						transaction.replace(R.id.mainscreen_fragment,fragment, fragmentClass.getName());
						currentFragment = fragment;
						transaction.addToBackStack(fragmentClass.getName());
					} else {
						transaction.replace(R.id.mainscreen_fragment, backStackFragment, fragmentClass.getName());
						currentFragment = backStackFragment;
					}
				} else {
					if (backStackFragment == null) {
						transaction.remove(contentFragment);
						final TorrilixFragment fragment = instantiate(fragmentClass, arguments);
						transaction.add(R.id.contentscreen_fragment, fragment, fragmentClass.getName());
						currentFragment = fragment;
						transaction.addToBackStack(fragmentClass.getName());
					} else {
						transaction.remove(contentFragment);
						transaction.add(R.id.contentscreen_fragment, backStackFragment, fragmentClass.getName());
						currentFragment = backStackFragment;
					}
				}
				// Applied to new and reused fragments alike. setBundle clears the existing
				// arguments and copies the bundle in, so earlier argument values of a reused
				// fragment are lost.
				if (currentFragment instanceof TorrilixFragment) {
					TorrilixFragment currentTorrilixFragment = (TorrilixFragment) currentFragment;
					currentTorrilixFragment.setBundle(bundle);
				}
				transaction.commitAllowingStateLoss();
				mainScreen.getSupportFragmentManager().executePendingTransactions();
				//update menu according to changes
				mainScreen.setMenuItemActive(fragmentClass);
				//update back button
				mainScreen.shouldDisplayHomeUp();
			} catch (Exception e) {
				Log.e("Could not load fragment", e);
			}

		}
	}
	
	/**
	 * Scans framework back-stack entries from oldest to newest and returns the fragment tagged
	 * with the first matching name. Returns null when the stack is empty, no entry matches, or no
	 * fragment carries that tag.
	 */
	private Fragment findFragmentByBackStackEntryName(String backStackEntryName) {
		final int count = mainScreen.getSupportFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			FragmentManager.BackStackEntry backStackEntry = mainScreen.getSupportFragmentManager().getBackStackEntryAt(i);
			if (backStackEntry.getName().equals(backStackEntryName)) {
				return mainScreen.getSupportFragmentManager().findFragmentByTag(backStackEntry.getName());
			}
		}
		return null;
	}
	
	

	/**
	 * Uses a plain commit, which, unlike loadFragment, throws once state has been saved; that
	 * exception, like any other, is only logged.
	 */
	void unloadCurrentFragment() {
		try {
			final FragmentTransaction transaction = mainScreen.getSupportFragmentManager().beginTransaction();
			transaction.remove(mainScreen.getSupportFragmentManager().findFragmentById(R.id.mainscreen_fragment));
			transaction.commit();
			mainScreen.getSupportFragmentManager().executePendingTransactions();
			
		} catch (Exception e) {
			Log.e("Could not unload fragment", e);
		
		}
	}
	
	boolean currentlyShowingTwoColumns() {
		return mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment) != null;
	}
	
	/**
	 * In one column, this returns the field, which is null before any load.
	 */
	Fragment getCurrentFragment() {
		if (currentlyShowingTwoColumns()) {
			return mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
		}
		return currentFragment;
	}

	void onMainScreenResume() {
		final Fragment contentFragmentFragment = mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
		// instanceof also filters out null, so with no content fragment nothing is called.
		if (contentFragmentFragment instanceof TorrilixFragment) {
			((TorrilixFragment) contentFragmentFragment).onMainScreenResume();
		}
		
	}
	
	void onMainScreenPause() {
		final Fragment contentFragmentFragment = mainScreen.getSupportFragmentManager().findFragmentById(R.id.contentscreen_fragment);
		if (contentFragmentFragment instanceof TorrilixFragment) {
			((TorrilixFragment) contentFragmentFragment).onMainScreenPause();
		}
	}
}
