package com.telnolin.android.owntheftprotection;

import android.content.Context;
import android.location.LocationManager;

/**
 * Remote location works best with both GPS and network location switched on.
 */
public final class LocationServiceAvailabilityChecker {

    private LocationServiceAvailabilityChecker() {
        //Constructor that can not be called to disallow the instantiation of this class
    }

    public static boolean areAllLocationServicesAvailable(final Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
