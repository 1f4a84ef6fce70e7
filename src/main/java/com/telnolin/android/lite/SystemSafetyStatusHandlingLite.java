/*
 * Lite safety-status handling for CommonSystemSafetyStatusHandling. It uses the base
 * ObservationScreen class as the observation screen, keeps the superclass's custom not-safe and
 * partially-safe statuses, and returns null for the custom safe status.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.common.ObservationScreen;
import com.telnolin.android.endconsumerappcomponents.safetystatus.CommonSystemSafetyStatusHandling;
import com.telnolin.android.guicomponents.mainscreen.SafetyStatus;

final class SystemSafetyStatusHandlingLite extends CommonSystemSafetyStatusHandling {

    @Override
    protected Class<? extends ObservationScreen> getObservationScreen() {
        return ObservationScreen.class;
    }

    @Override
    protected SafetyStatus doCreateCustomNotSafeStatus(Context context) {
        return super.doCreateCustomNotSafeStatus(context);
    }

    @Override
    protected SafetyStatus doCreateCustomPartiallySafeStatus(Context context) {
        return super.doCreateCustomPartiallySafeStatus(context);
    }

    @Override
    protected SafetyStatus doCreateCustomSafeStatus(Context context) {
        return null;
    }
}
