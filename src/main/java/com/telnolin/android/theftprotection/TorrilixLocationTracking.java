package com.telnolin.android.theftprotection;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telnolin.android.internal.utils.TorrilixPermissionChecker;
import com.telnolin.android.internal.utils.Log;

/**
 * Provides device location information.
 */
public abstract class TorrilixLocationTracking
{
	/**
	 * Helper method to retrieve coordinates string of reasonable length.
	 * @param coordinate the coordinate, i.e. latitude or longitude
	 * @return coordinate string having at most MAX_COORDINATE_STRING_LENGTH characters
	 */
	private static String getCoordinateAsString(double coordinate)
	{
		// String.valueOf on a double may give more digits than needed. For example "48.208174123"
		// has 12 characters and is cut to "48.2081741". The cut drops digits and does not round.
		String result = String.valueOf(coordinate);
		if(result.length() > MAX_COORDINATE_STRING_LENGTH)
		{
			result = result.substring(0, MAX_COORDINATE_STRING_LENGTH);
		}
		return result;
	}
	
	/**
	 * Returns a Google Maps address that points to the given location information.
	 * @param topLevelDomain the top level domain, minus the TLD seperator, e.g. <code>com</code> for <code>google.com</code>
	 * @param location the location information to point to
	 * @return location as a Google Maps address
	 * @throws NullPointerException if <code>topLevelDomain</code> or <code>location</code> is <code>null</code>
	 */
	public static String getGoogleMapsAddress(final String topLevelDomain, final Location location)
	{
		if(topLevelDomain == null)
			throw new NullPointerException("topLevelDomain cannot be null");
		if(location == null)
			throw new NullPointerException("location cannot be null");
			
		final double latitude = location.getLatitude();
		final double longitude = location.getLongitude();
		// Latitude comes first, then ",+" and longitude. Each is cut to
		// MAX_COORDINATE_STRING_LENGTH characters.
		return "https://maps." + "google." + topLevelDomain + "/?q=" + getCoordinateAsString(latitude) + ",+" + getCoordinateAsString(longitude);
	}
	
	/** If a location cannot be retrieved after this amount of time since the GPS LocationListener 
	 * initiation, the network LocationLister is used. */
	private static final long GPS_LISTENER_TIMEOUT_MILLISECONDS = 60 * 1000; // 60 seconds
	
	/** If a location cannot be retrieved after this amount of time since the network LocationListener 
	 * initiation, the last known location is used, retrieved from the LocationManager. */
	private static final long NETWORK_LISTENER_TIMEOUT_MILLISECONDS = 60 * 1000; // 60 seconds
	
	/** The variable {@link #gpsTimeoutHandler} executes the variable {@link #gpsLocationListenerTimeout} (once). */ 
	private final Handler gpsTimeoutHandler = new Handler(Looper.getMainLooper());
	
	/** Stopped by the variable {@link #gpsLocationListenerTimeout} if no location arrives in time. */ 
	private final LocationListener gpsLocationListener;
	
	/** Stopped by the variable {@link #networkLocationListenerTimeout} if no location arrives in time. */ 
	private final LocationListener networkLocationListener;
	
	/** Executed after {@link #GPS_LISTENER_TIMEOUT_MILLISECONDS} milliseconds after the variable 
	 *  {@link #gpsLocationListener} has been started. */
	private final GpsLocationListenerTimeout gpsLocationListenerTimeout;
	
	/** The variable {@link #networkTimeoutHandler} executes the variable {@link #networkLocationListenerTimeout} (once). */
	private final Handler networkTimeoutHandler = new Handler(Looper.getMainLooper());
	
	/** Executed after {@link #NETWORK_LISTENER_TIMEOUT_MILLISECONDS} milliseconds after the variable 
	 *  {@link #networkLocationListener} has been started. */
	private final NetworkLocationListenerTimeout networkLocationListenerTimeout;
	
	/** Context */
	private final Context context;

	/**
	 * Invoked if permission required for the operation is not available.
	 * @param permissionName name of permission which is not available
	 */
	protected abstract void onPermissionNotAvailable(String permissionName);
	
	/**
	 * Hands over location information.
	 * @param location the location informatino
	 */
	protected abstract void onLocationInformationAvailable(Location location);
	
	/**
	 * Called when the location service is missing at the GPS step, or when the last known location
	 * step finds no fix.
	 */
	protected abstract void onLocationCannotBeObtained();
	
	/**
	 * Initializes instance.
	 */
	public TorrilixLocationTracking(final Context context)
	{
		if(context == null)
			throw new NullPointerException("context cannot be null");
		
		this.context = context;
		
		// Each listener holds its timeout, so the timeouts are created first. The timeout's link
		// back to its listener is set afterwards, because the two refer to each other.
		gpsLocationListenerTimeout = new GpsLocationListenerTimeout();
		networkLocationListenerTimeout = new NetworkLocationListenerTimeout();
		gpsLocationListener = new TimedLocationListener(gpsLocationListenerTimeout);
		networkLocationListener = new TimedLocationListener(networkLocationListenerTimeout);
		gpsLocationListenerTimeout.setListenerToBeStopped(gpsLocationListener);
		networkLocationListenerTimeout.setListenerToBeStopped(networkLocationListener);
	}
	
	/**
	 * Initiates process of obtaining location information.
	 */
	public final void run()
	{
		// Starts the fallback chain GPS, then network, then last known location. Each step passes
		// to the next when its provider is disabled or its timeout fires.
		startGpsLocationObtaining();
	}
	
	private void startGpsLocationObtaining()
	{
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		if(locationManager != null)
		{
			// Without fine location permission the callback is reported and the GPS step is
			// skipped, but the network step still runs.
			boolean permissionAvailable = TorrilixPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
			if(!permissionAvailable)
			{
				Log.w("ACCESS_FINE_LOCATION permission not available");
				onPermissionNotAvailable(Manifest.permission.ACCESS_FINE_LOCATION);
			}
			
			if(permissionAvailable && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				Log.i("Starting GPS location listener");
				// requestLocationUpdates without an explicit Looper needs a Looper thread. Posting
				// to the main looper lets run() be called from any thread, and it arms the timeout
				// on that same thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() 
				{ 
					@Override
					public void run() 
					{
						// The minimum interval between updates is 30000 ms and the minimum
						// distance is 50 m.
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30 * 1000, 50, gpsLocationListener);
						Log.i("Starting GPS timeout");
						// Removing a pending timeout first means at most one GPS timeout is queued
						// if this runnable runs again.
						gpsTimeoutHandler.removeCallbacks(gpsLocationListenerTimeout);
						((LocationListenerTimeout) gpsLocationListenerTimeout).canceled = false;
						gpsTimeoutHandler.postDelayed(gpsLocationListenerTimeout, GPS_LISTENER_TIMEOUT_MILLISECONDS);
					}
				});		
			}
			else
			{
				Log.i("No GPS available");
				startNetworkLocationObtaining();
			}
		}
		else
		{
			Log.e("getSystemService(Context.LOCATION_SERVICE) returned null for GPS service!");
			onLocationCannotBeObtained();
		}
	}
	
	/**
	 * Helper method to check if location information from some service can be obtained.
	 * @param context the context to use
	 * @return true if TorrilixLocationTracking works. If any location service is disabled, for example, this method would return false.
	 */	
	public static boolean isAvailable(final Context context)
	{
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
		if(locationManager == null)
			return false;
		
		// Only checks that a provider is enabled. Permission is not checked, so run() may still
		// report onPermissionNotAvailable.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Delivers the first location and then unregisters itself from the LocationManager.
	 */
	private class TimedLocationListener implements LocationListener
	{
		private final LocationListenerTimeout timeout;
		
		public TimedLocationListener(final LocationListenerTimeout timeout)
		{
			this.timeout = timeout;
		}
		
		@Override
		public void onLocationChanged(final Location location)
		{
			Log.i("Received location, canceling corresponding timeout");
			// The timeout is cancelled before the callback, so a timeout still queued will not
			// start the next fallback step once a location has been handed over.
			timeout.cancel();
			onLocationInformationAvailable(location);
			((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		}

		@Override public void onProviderDisabled(String provider) { }
		@Override public void onProviderEnabled(String provider) { }
		@Override public void onStatusChanged(String provider, int status, Bundle extras) { }
	}
	
	/**
	 * Queued on the main looper, the same thread the listener callbacks arrive on, because updates
	 * were requested there.
	 */
	private abstract class LocationListenerTimeout implements Runnable
	{
		/**
		 * Set when a location arrives and cleared again whenever the timeout is armed.
		 */
		private boolean canceled = false;
		private LocationListener listenerToBeStopped;
		public void setListenerToBeStopped(final LocationListener locationListener){ listenerToBeStopped = locationListener; }
		
		@Override
		public final void run()
		{ 	
			Log.i("LocationListenerTimeout run() called, canceled == " + (canceled ? "true" : "false"));
			
			if(!canceled)
			{
				stopLocationListener();			
				
				additionalStep();
			}
		}
		
		protected abstract void additionalStep();
		
		private void cancel()
		{
			canceled = true;
		}

	    /**
	     * Unregisters the timed-out provider before the next step, so a late fix from it is not
	     * delivered alongside the fallback.
	     */
	    private void stopLocationListener()
	    {
	        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
	        if (locationManager != null)
	        {
		        Log.i("Timeout reached, stopping " + toString());
		        locationManager.removeUpdates(listenerToBeStopped);
	        }
	    }
	}
	
	private class GpsLocationListenerTimeout extends LocationListenerTimeout
	{
		@Override
		protected void additionalStep()
		{
			Log.i("GPS location listener timed out, starting network location listener");
			startNetworkLocationObtaining();
		}
		
		@Override
		public String toString()
		{
			return GpsLocationListenerTimeout.class.getSimpleName();
		}
	}
	
	private void startNetworkLocationObtaining()
	{
		final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager != null)
		{
			// If the network provider is disabled or no location permission is held, this goes
			// straight to the last known location.
			final boolean permissionAvailable = TorrilixPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
					|| TorrilixPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
			if(permissionAvailable && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
			{
				Log.i("Starting network location listener");
				new Handler(Looper.getMainLooper()).post(new Runnable() 
				{ 
					@Override
					public void run() 
					{
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30 * 1000, 50, networkLocationListener);
						Log.i("Starting network timeout");
						networkTimeoutHandler.removeCallbacks(networkLocationListenerTimeout);
						((LocationListenerTimeout) networkLocationListenerTimeout).canceled = false;
						networkTimeoutHandler.postDelayed(networkLocationListenerTimeout, NETWORK_LISTENER_TIMEOUT_MILLISECONDS);
					}
				});
			}
			else 
			{
				Log.i("No network service available, attempting to retrieve last known location");
		    	tryLastKnownPosition();
			}
		}
		else
		{
			Log.e("getSystemService(Context.LOCATION_SERVICE) returned null for network service, cannot do anything else!");
		}
	}
	
	private class NetworkLocationListenerTimeout extends LocationListenerTimeout
	{
		@Override
		protected void additionalStep()
		{
        	Log.i("Network location listener timed out, attempting to retrieve last known location");
        	tryLastKnownPosition();
		}
		
		@Override
		public String toString()
		{
			return NetworkLocationListenerTimeout.class.getSimpleName();
		}
	}

	/**
	 * This is the last step of the chain. A GPS fix is preferred over a network one. Without fine
	 * location permission, both onPermissionNotAvailable and onLocationCannotBeObtained are
	 * called.
	 */
	private void tryLastKnownPosition()
	{
		final boolean permissionAvailable = TorrilixPermissionChecker.hasOwnAppPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
		if(!permissionAvailable)
		{
			Log.w("ACCESS_FINE_LOCATION permission not available");
			onPermissionNotAvailable(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location returnLocation = null; 
        if(permissionAvailable)
        {
        	// track the most precise available position
        	returnLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        	if(returnLocation == null)
        		returnLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        if(returnLocation == null)
        {
        	Log.e("Retrieving last known location failed for both GPS and network service type!");
        	onLocationCannotBeObtained();
        }
        else
        {
        	Log.i("Sending last known location SMS");
        	onLocationInformationAvailable(returnLocation);
        }
	}
	
	/**
	 * The limit counts the sign and the decimal point. For example "-48.208174" is exactly 10
	 * characters.
	 */
	private static final int MAX_COORDINATE_STRING_LENGTH = 10;
}
