/*
 * Application entry point that stores itself as a static instance so any class can reach the
 * application context. On start it loads a native library and initializes it with the data
 * directory, file names from UpgradeScreenRegistry, the device type and config flags, then runs
 * StartupTasks and starts TorrilixService. If a persisted setting asks for it, it opens MainScreen
 * once and clears that setting. getAppContext works only after onCreate has stored the instance.
 */
package com.torrilix.mobile.security;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torrilix.mobile.security.mainscreen.MainScreen;
import com.torrilix.mobile.security.service.TorrilixService;

import unnamed.AppSettings;
import unnamed.DeviceTypeChecker;
import unnamed.EncodedString;
import unnamed.Logger;
import unnamed.StartupTasks;
import unnamed.UpgradeScreenRegistry;

@EncodedString( value = "dFEyelFkb09mRGRQckQwcEtzVHZCYXc6MQ" )
public final class TorrilixApplication extends Application
{
    private static TorrilixApplication instance;

    @Override
    public final void onCreate()
    {
        Logger.info( "Acme mobile.security is starting" );
        super.onCreate();
        // Must come before the asserts and native init below, because they reach the context
        // through getAppContext.
        instance = this;
        // Loaded before initNativeImpl is called; a native method called without its library
        // throws UnsatisfiedLinkError.
        System.loadLibrary( "ikarusandroid" );
        
        assert getAppContext().getApplicationInfo().dataDir != null;
        assert UpgradeScreenRegistry.getMediaFile() != null;
        assert UpgradeScreenRegistry.getPreferencesFile() != null;
        
        Logger.info( "DATA DIR: " + 
            getAppContext().getApplicationInfo().dataDir + "/" );
        
        // The data directory is passed with a trailing "/" appended; a false result is only logged
        // and startup continues.
        if ( !initNativeImpl( getAppContext().getApplicationInfo().dataDir + "/", 
                "android.vdb",
                UpgradeScreenRegistry.getMediaFile(), UpgradeScreenRegistry.getPreferencesFile(), 
                DeviceTypeChecker.getDeviceType(), 
                UpgradeScreenRegistry.preserveScheduledUpdateConfig(), false ) )
        {
            Logger.error( "initNativeImpl returned false" );
        }
        
        StartupTasks.run();

        startService( new Intent( this, TorrilixService.class ) );
        
        if ( AppSettings.getInstance().isForceLaunchGui() )
        {
            Logger.info( "Force-launching GUI" );
            final Intent i = new Intent( this, MainScreen.class );
            // A new task is required when an activity is started from a non-activity context such
            // as the Application.
            i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            startActivity( i );
            // Cleared after the launch so the next process start does not open the GUI again.
            AppSettings.getInstance().setForceLaunchGui( false );
        }
        else
        {
            Logger.info( "Not force-launching GUI" );
        }
    }
    
    /**
     * When assertions are off and onCreate has not yet run, the dereference throws
     * NullPointerException.
     */
    public static Context getAppContext()
    {
        assert instance != null;
        return instance.getApplicationContext();
    }
    
    /**
     * Builds the standard Android resource XML namespace for this package by appending the package
     * name to the apk/res prefix.
     */
    public static String getResNamespace()
    {
        return new StringBuilder( "http://schemas.android.com/apk/res/" ).
            append( "com.torrilix.mobile.security" ).toString();
    }
    
    /**
     * Implemented in the library loaded in onCreate; false reports a failed native initialization.
     */
    private static native boolean initNativeImpl( final String dataDir, final String requestFile, 
        final String mediaFile, 
        final String preferencesFile, final int deviceType, 
        final boolean preserveScheduledUpdateConfig, 
        final boolean disableSpArrivesCallbacks );
}
