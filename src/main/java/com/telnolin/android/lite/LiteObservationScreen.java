/*
 * Observation screen fixed to the USSD_WARNING_DISABLED type with the lite layout; all other
 * behaviour comes from ObservationScreen.
 */
package com.telnolin.android.lite;

import com.telnolin.android.endconsumerappcomponents.common.ObservationScreen;

import unnamed.ObservationType;
import unnamed.ResourceIds;

public final class LiteObservationScreen extends ObservationScreen {

    public LiteObservationScreen() {
        super(ObservationType.USSD_WARNING_DISABLED);
    }
    
    @Override
    protected final int getLayoutId() {
        return ResourceIds.lite_observation_screen;
    }

}
