package com.telnolin.android.internal.privacycontrol;

/**
 * A permission name together with the weight the backend gives it.
 */
public final class WeightedPermission {

    private final String name;
    private final double weight;

    public WeightedPermission(final String name, final double weight) {
        this.name = name;
        this.weight = weight;
    }

    public String getName() {
        return name;
    }

    public double getWeight() {
        return weight;
    }
}
