/*
 * Base activity for the app that makes the framework lifecycle callbacks final and exposes empty
 * doOn... hooks for subclasses, each logged with the class's simple name before it runs. onCreate
 * prepares the window, picks the layout, sets the license-dependent title and only then calls
 * doOnCreate. A static counter, raised in onCreate and lowered in onDestroy, backs isAnyShown for
 * code outside any activity. It also provides a modal error dialog and implements ActivityHolder
 * by returning itself.
 */
package com.torrilix.mobile.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import com.torrilix.mobile.security.mainscreen.MainScreen;

import unnamed.ActivityHolder;
import unnamed.FinishOnClickListener;
import unnamed.LicenseManager;
import unnamed.Logger;

public abstract class TorrilixActivity extends FragmentActivity
implements ActivityHolder
{
    /**
     * Static, so one count covers every subclass; it counts instances between onCreate and
     * onDestroy, not only visible ones.
     */
    private static int numInstancesShown = 0;
    
    private synchronized void incrementNumInstancesShown()
    {
        ++numInstancesShown;
    }
    
    private synchronized void decrementNumInstancesShown()
    {
        --numInstancesShown;
    }
    
    /**
     * Layout resource id that onCreate uses unless the fragment or MainScreen case applies.
     */
    abstract protected int getLayout();
    
    /**
     * Both basic-feature access levels share the free title; an unknown level fails the assert
     * when assertions are on, and otherwise falls back to the app name.
     */
    protected final void setTitleForCurrentAccessLevel()
    {
        switch ( LicenseManager.getInstance().getAccessLevel() )
        {
            case NO_ACCESS :
            {
                setTitle( getString( R.string.lite_title_no_access ) );
            }
            break;
            case TRIAL :
            {
                setTitle( getString( R.string.lite_title_trial ) );
            }
            break;
            case BASIC_FEATURES :
            {
                setTitle( getString( R.string.lite_title_free ) );
            }
            break;
            case BASIC_FEATURES_WITH_PROMINENT_UPGRADE_OPTIONS :
            {
                setTitle( getString( R.string.lite_title_free ) );
            }
            break;
            case ALL_FEATURES :
            {
                setTitle( getString( R.string.lite_title_full ) );
            }
            break;
            default :
            {
                assert false;
                setTitle( getString( R.string.app_name ) );
            }
        }
    }
    
    /**
     * Empty hooks for subclasses: create and resume hooks run after the super call, pause and
     * destroy hooks before it.
     */
    protected void doOnCreate( final Bundle savedInstanceState )
    {
    }
    
    protected void doOnResume()
    {
    }
    
    protected void doOnPause()
    {
    }
    
    protected void doOnDestroy()
    {
    }
    
    /**
     * Runs the subclass hook first, so anything it writes to outState is in the bundle before the
     * framework adds its own state.
     */
    @Override
    protected final void onSaveInstanceState( final Bundle outState )
    {
        Logger.info( 
            "Entering doOnSaveInstanceState (" + getActivityLogName() + ")" );
        doOnSaveInstanceState( outState );
        super.onSaveInstanceState( outState );
    }
    
    protected void doOnSaveInstanceState( final Bundle outState )
    {
    }

    @Override
    protected final void onCreate( final Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // Counted right after super.onCreate; onDestroy undoes it, so every created instance is
        // counted once.
        incrementNumInstancesShown();
        // Asks for a 32-bit RGBA surface with dithering enabled.
        getWindow().setFormat( PixelFormat.RGBA_8888 );
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_DITHER );
        
        // The feature must be requested before setContentView; Android throws if content is
        // already set.
        requestWindowFeature( Window.FEATURE_LEFT_ICON );
        
        // contains is case-sensitive: a class named "SettingsFragmentScreen" does not match,
        // because its "Fragment" is capitalised, and gets getLayout() unless it is a MainScreen.
        if ( getClass().getSimpleName().contains( "fragment" ) 
                || this instanceof MainScreen )
            setContentView( R.layout.main_screen_fragment );
        else
            setContentView( getLayout() );
        
        // The icon can only be set after the left-icon feature was requested above.
        setFeatureDrawableResource( Window.FEATURE_LEFT_ICON, 
            R.drawable.torrilix_icon_48 );
        
        // Set before doOnCreate, so a subclass may still replace the title in its hook.
        setTitleForCurrentAccessLevel();
        
        Logger.info( 
            "Entering doOnCreate (" + getActivityLogName() + ")" );
        doOnCreate( savedInstanceState );
    }
    
    /**
     * Simple class name used to tag the lifecycle log lines.
     */
    public final String getActivityLogName()
    {
        return getClass().getSimpleName();
    }
    
    @Override
    protected final void onResume()
    {
        super.onResume();
        Logger.info( 
            "Entering doOnResume (" + getActivityLogName() + ")" );
        doOnResume();
    }
    
    @Override
    protected final void onPause()
    {
        Logger.info( 
            "Entering doOnPause (" + getActivityLogName() + ")" );
        doOnPause();
        super.onPause();
    }
    
    @Override
    protected final void onDestroy()
    {
        // Decremented before the hook runs, so isAnyShown already excludes this instance during
        // doOnDestroy.
        decrementNumInstancesShown();
        Logger.info( 
            "Entering doOnDestroy (" + getActivityLogName() + ")" );
        doOnDestroy();
        super.onDestroy();
    }
    
    /**
     * Not cancelable, so the back key does not close it; the OK button's listener is built from
     * this activity.
     */
    public final void showErrorDialog( final String errorText ) 

    {
        assert errorText != null;
        
        // The wrapper applies R.style.AlertDialog to the dialog without changing the activity's
        // own theme.
        final ContextThemeWrapper wrapper = 
            new ContextThemeWrapper( this, R.style.AlertDialog );
        final AlertDialog.Builder cmdAlert = new AlertDialog.Builder( wrapper );
        cmdAlert.setMessage( errorText );
        cmdAlert.setCancelable( false );
        cmdAlert.setPositiveButton( getResources().getString( R.string.button_ok ),
            new FinishOnClickListener( this ) );
        (cmdAlert.create()).show();
    }
    
    @Override
    public final Activity getActivity()
    {
        return this;
    }

    @Override
    public void onLowMemory()
    {
        Logger.warning( "Device is on low memory." );
        super.onLowMemory();
    }
    
    /**
     * True while at least one instance is alive: create A (1), create B (2), destroy A (1), which
     * still gives true.
     */
    public static synchronized boolean isAnyShown()
    {
        return numInstancesShown > 0;
    }
}
