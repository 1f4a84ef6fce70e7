/*
 * Base fragment hosted by BasicMainScreen that inflates its layout from getLayoutId and keeps the
 * root view for findViewById. Lifecycle callbacks are sealed and passed to overridable hooks:
 * onStart stores the host in mainScreen and then calls onInit, onStop calls onCleanup, and
 * onResume runs a FragmentResumeTask. The navigation and title helpers forward to mainScreen, so
 * they work only after onStart has run.
 */
package com.telnolin.android.endconsumergui.mainscreen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telnolin.android.internal.utils.Log;

import unnamed.ActivityProvider;
import unnamed.FragmentCallbacks;
import unnamed.FragmentResumeTask;
import unnamed.FragmentTouchListener;
import unnamed.ViewUtils;

public abstract class TorrilixFragment
    extends Fragment
    implements ActivityProvider,
               FragmentCallbacks
{
    /**
     * Null until onStart; calling openFragmentWithData or setTitleText earlier throws
     * NullPointerException.
     */
    public BasicMainScreen mainScreen = null;
    public Object tag;
	/**
	 * Set in onCreateView; until then findViewById returns null.
	 */
	private View rootView;

    public static View getRootView(TorrilixFragment fragment)
    {
        return fragment.rootView;
    }

    protected void onActivityResultReceived(int requestCode, int resultCode)
    {
    }

    final void deliverActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The data intent is not forwarded; subclasses receive only the two codes.
        Log.i("onActivityResultFromMainScreen requestCode: " + requestCode);
        onActivityResultReceived(requestCode, resultCode);
    }

    @Override public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.i("onCreateView: " + getClass().getSimpleName());

		int layoutId = getLayoutId();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate( layoutId, container, false );
        rootView.setOnTouchListener( new FragmentTouchListener( this ) );

        ViewUtils.initView(rootView);
        return rootView;
    }

    @Override public final void onLowMemory()
    {
        Log.w("Device is on low memory.");
        super.onLowMemory();
    }

    @Override public final void onResume()
    {
        super.onResume();
        new FragmentResumeTask( this ).execute();
    }

    @Override public final void onStart()
    {
        super.onStart();

        // Throws ClassCastException when the host activity is not a BasicMainScreen.
        mainScreen = (BasicMainScreen) getActivity();

        Log.i("Entering init: " + getClass().getSimpleName());
		// Runs after mainScreen is set, so onInit can use it.
		onInit();
    }

	@Override
	public final void onStop() {
		super.onStop();
		Log.i("Entering cleanup: "+getClass().getSimpleName());
		// Runs after the superclass stop, the counterpart of onInit in onStart.
		onCleanup();
	}

	protected void onCleanup()
	{
	}

	public final void setTag( Object data )
	{
		tag = data;
	}

	/**
	 * @return layout id of the fragment
	 * 
	 */
	protected abstract int getLayoutId();

	/**
	 * retrieves a view from the current fragment

	 * 
	 * @see android.view.View#findViewById(int)
	 */
	@Override public final View findViewById( int resourceId )
	{
		if (this.rootView != null)
		{

            return this.rootView.findViewById( resourceId );

		}

		return null;
	}

	protected void onInit()
	{
	}

	protected void onFragmentReady()
	{
	}

    public final void notifyFragmentReady()
    {
        onFragmentReady();
    }

    @Override
    public final ViewGroup getViewGroup()
    {
        // Reads the view the fragment manager holds, which is the rootView returned by
        // onCreateView.
        return (ViewGroup) getView();
    }

	protected void onHidden()
	{
	}

    public final void openFragment(Class fragmentClass)
    {
        openFragmentWithData(fragmentClass, null);
    }

    public final void openFragmentWithData(Class fragmentClass, Object data)
	{

		assert fragmentClass != null : "fragment class cannot be null";

		// Goes to the package-private method, which also refreshes the up arrow.
		mainScreen.openFragmentWithData( fragmentClass, data );
	}

    protected final void setTitleText(String prefsSubTitle)
    {
        mainScreen.setActionBarTitle(prefsSubTitle);
    }

    public final void replaceFragment(Class fragmentClass)
    {
        assert fragmentClass != null : "fragment class cannot be null";

        // Emptied first so the new fragment opens without earlier entries behind it.
        mainScreen.clearBackStack();

        openFragmentWithData(fragmentClass, null);
    }

    protected boolean allowsBack()
    {
        return true;
    }

    public final boolean isBackAllowed()
    {
        return allowsBack();
    }

    public final void notifyHidden()
    {
        onHidden();
    }

    @Override
    public final Activity getHostActivity()
    {
        return super.getActivity();
    }
}
