package com.telnolin.android.owntheftprotection;

import android.content.Context;

import com.telnolin.android.theftprotection.TorrilixDeviceLocker;

/**
 * Sets up the device locker with the screen shown while the device is locked (may be null).
 */
public final class DeviceLockerInitialization {

    private DeviceLockerInitialization() {
        //Constructor that can not be called to disallow the instantiation of this class
    }

    public static void init(final Context context, final Class<? extends TorrilixDeviceLocker.InformationActivity> lockInfoScreenClass) {
        TorrilixDeviceLocker.initialize(context, lockInfoScreenClass);
    }
}
