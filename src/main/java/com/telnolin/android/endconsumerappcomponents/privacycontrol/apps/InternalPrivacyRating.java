/*
 * Holds one app's privacy rating and sorts by rating, then app name, then package name. One
 * constructor takes stored values directly. The other copies a TorrilixPrivacyRating, using its
 * normalized value and starting with the ignored flag off. The ignored flag is the only mutable
 * field, and neither ordering nor equality looks at it.
 */
package com.telnolin.android.endconsumerappcomponents.privacycontrol.apps;

import com.telnolin.android.privacycontrol.TorrilixPrivacyRating;

class InternalPrivacyRating implements Comparable<InternalPrivacyRating> {

    private final String packageName;
    private final String appName;
    private final double rating;
    private boolean isIgnored;

    /**
     * The float rating is widened to the double field.
     */
    public InternalPrivacyRating(final String packageName, final String appName, final float rating, final boolean ignored) {
        this.packageName = packageName;
        this.appName = appName;
        this.rating = rating;
        this.isIgnored = ignored;
    }

    public InternalPrivacyRating(final TorrilixPrivacyRating rating) {
        this.packageName = rating.getPackageName();
        this.appName = rating.getAppName();
        // Stores the normalized value, not a raw score, so ratings compare on one scale.
        this.rating = rating.getNormalized();
        this.isIgnored = false;
    }

    public boolean isIgnored() {
        return isIgnored;
    }

    public void setIgnored(final boolean ignored) {
        this.isIgnored = ignored;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public double getRating() {
        return rating;
    }

    @Override
    public int compareTo(final InternalPrivacyRating o) {
        // A null argument gives -1, which places this object before null.
        if (o == null)
            return -1;
        else {
            // Ties on rating fall back to app name, so two apps rated 0.5 order as "Alpha" before
            // "Beta". Remaining ties fall back to package name.
            int order = Double.compare(this.getRating(), o.getRating());
            if (order == 0)
                order = this.appName.compareTo(o.getAppName());
            if (order == 0)
                order = this.packageName.compareTo(o.getPackageName());
            return order;
        }
    }

    @Override
    public int hashCode() {
        // The hash combines only the package and app names: (299 + packageName.hashCode()) * 23 +
        // appName.hashCode(). It ignores the rating and the ignored flag.
        int hashcode = 299;
        hashcode = hashcode + this.packageName.hashCode();
        hashcode = hashcode * 23;
        hashcode = hashcode + this.appName.hashCode();
        return hashcode;
    }

    @Override
    public boolean equals(final Object obj) {
        // Equal means compareTo returns 0: the same rating, app name and package name.
        if (!(obj instanceof InternalPrivacyRating))
            return false;
        else
            return (this.compareTo((InternalPrivacyRating) obj) == 0);
    }
}
