package com.telnolin.android.guicomponents.mainscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.LayoutRes;
import androidx.fragment.app.Fragment;

import com.telnolin.android.guicomponents.ExternActivityAction;
import com.telnolin.android.guicomponents.TorrilixActivityOrFragment;
import com.telnolin.android.guicomponents.ScrollBarLeftAligner;
import com.telnolin.android.guicomponents.preferences.TorrilixPreferenceGroup;
import com.telnolin.android.guicomponents.preferences.ScreenWithPreferences;
import com.telnolin.android.internal.utils.Log;

/**
 * base fragment for the screens shown by the main screen
 *
 */
public abstract class TorrilixFragment extends Fragment  implements ScreenWithPreferences, TorrilixActivityOrFragment {

	/**
	 * Both actions are static, so one setting applies to every TorrilixFragment instance until it is
	 * replaced. Passing null switches the action off.
	 */
	private static ExternActivityAction startActiviyAction;
	private static ExternActivityAction closeActivityAction;
	private BasicMainScreen mainScreen = null;
	private View rootView;
	private Object constructionArguments;
	private String getLogTag(){
		return this.getClass().getSimpleName();
	}

	/**
	 * Arguments start as an empty Bundle, so later setBundle calls fill this same object in place.
	 * A failure here is only logged, and construction still succeeds.
	 */
	public TorrilixFragment() {
		super();
		try {
			setBundle(new Bundle());
		} catch (Exception e) {
			Log.e("Could not add bundle to fragment", e);
		}
	}
	
	/**
	 * Sets optional action 
	 * to be executed at every fragment onStart()
	 * @param action - ExternActivityAction
	 */
	public static void setOnStartAction(ExternActivityAction action){
		TorrilixFragment.startActiviyAction = action;
	}
	
	/**
	 * Sets optional action 
	 * to be executed at every fragment onStop() 
	 * @param action - ExternActivityAction
	 */
	public static void setOnCloseAction(ExternActivityAction action){
		TorrilixFragment.closeActivityAction = action;
	}
	
	/**
	 * Gets called if the fragment is about to start interacting 
	 * with the user. After this methods completed, onResume() will be called.
	 * @see Fragment.onStart()
	 */
	@Override
	final public void onStart(){
		Log.i("Entering start: "+ getLogTag());
		super.onStart();
		// The host activity must be a BasicMainScreen, or this cast throws. It is assigned before
		// init() and the start action so both can use getMainScreen(). Until the first onStart,
		// loadFragment, replaceFragment and setFragmentTitle have no main screen to use.
		this.mainScreen = (BasicMainScreen)getActivity();
		init();
		if (startActiviyAction != null) {
			startActiviyAction.execute(this);
		}
		// The soft keyboard is forced hidden every time a fragment starts, whatever the previous
		// screen left open.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Gets called before view of fragment is created.
	 */
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("onCreateView: "+ getLogTag());
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(getLayout(), container, false);
		rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A ScrollView root must receive its touch events to scroll, so nothing is
				// consumed there. Any other root consumes the touch so it does not fall through to
				// the views beneath.
				return !(rootView instanceof ScrollView);
			}
		});
		ScrollBarLeftAligner.leftAlignScrollBarsIfNecessaryAndPossible(rootView);
		return rootView;
	}

	/**
	 * Subclasses must override this method to set layout of fragment.
	 */
	@LayoutRes
	protected abstract int getLayout();
	
	@Override 
	public void onAttachFragment(Fragment childFragment) {
		super.onAttachFragment(childFragment);
	}
	
	/**
	 * Gets called if the fragment is visible to the user 
	 * and interacting with the user. After this methods completed, activity is running. 
	 * If derived classes override, super method must be called as last statement.
	 * @see Fragment.onResume()
	 */
	@Override
	public void onResume(){
		Log.i("Entering resume: "+ getLogTag());
		super.onResume();
		
		// Preference views are rebuilt on every resume, so values changed while the fragment was
		// hidden appear again.
		final TorrilixPreferenceGroup pgl = new TorrilixPreferenceGroup(this);
		pgl.initializeAll();
	}
	
	/**
	 * Gets called if the fragment is no longer visible to the user. 
	 * After this methods completed, fragment isn't running. 
	 * @see Fragment.onStop()
	 */
	@Override
	final public void onStop(){
		Log.i("Entering stop: "+ getLogTag());
		super.onStop();
		// The close action runs after super.onStop and before cleanup(), so it still sees the
		// fragment's internal state.
		if(closeActivityAction != null) {
			closeActivityAction.execute(this);
		}
		cleanup();
	}
	
	/**
	 * loads new fragment to replace fragment in fragmentwrapper and
	 * adds a new fragment to backstack
	 * @param nextFragment
	 */
	public final void loadFragment(Class <? extends TorrilixFragment> nextFragment) {
		loadFragment(nextFragment, null);
	}
	
	/**
	 * loads new fragment with a object to instantiate and
	 * adds a new fragment to backstack
	 * @param nextFragment
	 * @param constructionArguments
	 */
	public final void loadFragment(Class <? extends TorrilixFragment> nextFragment, Object constructionArguments) {
		mainScreen.loadFragmentWithBackStack(nextFragment, constructionArguments);
	}
	
	/**
	 * This method clears the backstack and therefore should not be called in any case,
	 * unless it is absolutely sure that the backstack can be cleared, which means that 
	 * starting a new fragment which takes the whole screen on a mobile device does not 
	 * conflict with the fragment assignment of a given view on a tablet or mobile device.
	 * If unsure, please call loadFragment, which will ensure that the backstack is not 
	 * cleared.
	 * 
	 * @param nextFragmentClass			The next fragment class
	 */
	public final void replaceFragment(final Class <? extends TorrilixFragment> nextFragmentClass) {
		// The back stack is cleared before the load, so the fragment just loaded is not removed
		// with it.
		mainScreen.clearBackStack();
		loadFragment(nextFragmentClass);
	}
	
	
	public final BasicMainScreen getMainScreen() {
		return this.mainScreen;
	}
	
	
	

	/**
	 * Gets called at the end of onStop.
	 * Derived classes may clean up internal structures at this point.
	 */
	protected void cleanup() {
	}
	

	/** method called to check if back button should be allowed on current fragment
	 */
	final boolean allowBackButton() {
		// When this returns false, TorrilixFragmentManager ignores the back press completely.
		return doAllowBackButton();
	}
	
	/** method called to check if back button pressed from main menu fragment
	 	should result in going back to main screen (TRUE) or if going back should
	 	use backstack (FALSE)
	 */
	protected boolean goBackToMainScreenOnBackPressed() {
		// This is consulted only in the single-column layout. If the back stack has one entry or
		// fewer, the main menu is shown regardless of this value.
		return true;
	}
	
	/** This method can be overwritten to detect if back button pressed on current fragment
	 	should be handled for current fragment or if application closes. 
	 */
	protected boolean doAllowBackButton() {
		return true;
	}

	/**
	 * Method called to to indicate that main screen (and therefore content screen) is being resumed.
	 */
	final void onMainScreenResume() {
		// TorrilixFragmentManager forwards this only to the fragment in the content screen, so it is
		// two-column only.
		doOnMainScreenResume();
	}

	final void onMainScreenPause() {
		doOnMainScreenPause();
	}
	
	final void onActivityResultFromMainScreen(int requestCode, int resultCode, Intent data) {
		Log.i("onActivityResultFromMainScreen requestCode: " + requestCode);
		doOnActivityResult(requestCode, resultCode, data);
	}
	
	protected void doOnMainScreenResume() {
	};

	protected void doOnMainScreenPause() {
	};

	protected void doOnActivityResult(final int requestCode, int resultCode, Intent data) {
	};
	
	public boolean allowMainscreenReload(){
		return true;
	}

	/**
	 * Gets called if the fragment is in the process of starting. Here methods must be
	 * called that prepare the visual look of the fragment (for example initializeAll 
	 * match parents), or (re)load persistent data.
	 * May be overridden in derived classes. 
	 */
	protected void init() {
	}
	
	/**
	 * set Title of Actionbar
	 * @param fragmentTitle
	 */
	protected final void setFragmentTitle(String fragmentTitle){
		mainScreen.setActionBarTitle(fragmentTitle);
	}

	/**
	 * use this in derived classes to get view by Id (Activity.findViewById doesn't work in fragments)
	 */
	public final <T extends View> T findViewById(final int id) {
		// in fragments findviewbyid goes directly over view. If view is null, this throws nullexceptions.
		return rootView != null ? rootView.findViewById(id) : null;
	}

	/**
	 * logs that the device is on low memory
	 * @see Fragment.onLowMemory()
	 */
	@Override
	public final void onLowMemory() {
		Log.w("Device is on low memory.");
		super.onLowMemory();
	}
	
	/*
	* replaces the arguments of this fragment with the given bundle
	*/
	public void setBundle(Bundle bundle) {
		// The contents are copied into the existing arguments rather than replaced, because
		// Fragment.setArguments is rejected once the fragment is added and its state saved.
		// setArguments is only reached when no arguments exist yet.
		Bundle savedBundle = getArguments();
		if (savedBundle != null) {
			savedBundle.clear();
			savedBundle.putAll(bundle);
		} else {
			setArguments(bundle);
		}
	}

	@Override
	public final ViewGroup getPreferenceViewContainer() {
		// This is null until onCreateView has run, and again after the view is destroyed.
		return (ViewGroup) getView();
	}
	
	/**
	 * TorrilixFragmentManager sets this right after instantiation, before the fragment is added. A
	 * back-stack fragment that is reused keeps its old value.
	 */
	final void setConstructionArguments(Object constructionArguments) {
		this.constructionArguments = constructionArguments;
	}
	
	
	/**
	 * Returns optional arguments which are given from external activity to build fragment. They can be used at
	 * several places, for example to specify which of several similar fragments is built.
	 * @return see above
	 */
	protected final Object getConstructionArguments() {
		return constructionArguments;
	}

}
