package com.telnolin.android.privacycontrol;

import android.content.Context;

import com.telnolin.android.internal.privacycontrol.WeightsManager;

/**
 * The thresholds that divide normalized privacy ratings ({@link TorrilixPrivacyRating#getNormalized()}):
 * a rating at or below the safe threshold is safe, one at or above the dangerous threshold is
 * dangerous. Both come with the permission weights from the Privacy Control update server.
 */
public final class TorrilixPrivacyRatingThresholds {

    private TorrilixPrivacyRatingThresholds() {}

    public static double getSafe(final Context context) {
        return WeightsManager.getRatingThresholdSafe();
    }

    public static double getDangerous(final Context context) {
        return WeightsManager.getRatingThresholdDangerous();
    }
}
