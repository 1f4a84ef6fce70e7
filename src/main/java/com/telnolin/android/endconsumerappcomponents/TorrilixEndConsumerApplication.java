package com.telnolin.android.endconsumerappcomponents;

import com.telnolin.android.commonappcomponents.TorrilixApplication;

/** Application class for end consumer apps.
 * In the manifest this class needs to be mentioned in the application tag like
 * android:name="[FULLY QUALIFIED CLASS NAME]".
 *   <application
 *     android:name="[FULLY QUALIFIED CLASS NAME]" >
 *   </application>
 * A minimal class inheriting from this would be:
 * class YourSpecificApplication extends TorrilixEndConsumerApplication {
 *     public YourSpecificApplication() {
 *         super("YourApplicationName", DebugOptions.OFF);
 *     }
 *     protected EndConsumerAppInitialization getInitialization() {
 *         return new YourInitialization();
 *     }
 * } 
 */
public abstract class TorrilixEndConsumerApplication
         extends TorrilixApplication {

    /** Initialize an application with the name for debug output and the
     * debug options.
     *
     * @param applicationName A name that is used for debug messages.
     * @param debugOff If DebugOptions.OFF turn off debugging messages.
     */
    protected TorrilixEndConsumerApplication(final String applicationName,
                                           final DebugOptions debugOff) {
        // The name and debug options are passed on unchanged.
        super(applicationName, debugOff);
    }

    @Override
    protected void initializeFurtherComponents() {
        // getInitialization() is called separately here and in
        // finishInitialisationFurtherComponents. A subclass returning a new object on each call
        // gets initialize and finishInit on different instances.
        getInitialization().initialize(this);
    }

    @Override
    protected void finishInitialisationFurtherComponents() {
        getInitialization().finishInit();
    }

    /** Create marketvertical specific initialization.
     * @return The marketvertical specific initialization for this application.
     */
    protected abstract EndConsumerAppInitialization getInitialization();

    /** Check if this application has Web-Filter functionality.
     * @return If this application has web filter functionality.
     */
    public static final boolean hasWebFilter() {
        // The feature flags are boolean resources, so each app or variant sets them in its own
        // resources. They are read on every call, not cached, and need
        // TorrilixApplication.getContext() to be available.
        return TorrilixApplication.getContext().getResources()
                .getBoolean(R.bool.hasWebFilter);
    }

    /** Check if this application has self-activated license functionality.
     * @return If this application has self-activated license functionality.
     */
    public static final boolean hasSelfActivatedLicense() {
        return TorrilixApplication.getContext().getResources()
                .getBoolean(R.bool.hasSelfActivatedLicense);
    }

    /** Check if this application has shortcuts.
     * @return If this application has shortcuts.
     */
    public static final boolean hasShortcuts() {
        // Same resource-based flag scheme as hasWebFilter.
        return TorrilixApplication.getContext().getResources()
                .getBoolean(R.bool.hasShortcuts);
    }

    /** Check if this application has a permanent notification.
     *
     * @return If this application has permanent notification.
     */
    public static final boolean hasPermanentNotification() {
        return TorrilixApplication.getContext().getResources()
                .getBoolean(R.bool.hasPermanentNotification);
    }

    /** Check if notifications for the full version are enabled.
     *
     * @return If notifications for full version are enabled.
     */
    public static final boolean isNotificationsForFullVersionEnabled() {
        // Same resource-based flag scheme. The resource name, enableNotificationsForFullVersion,
        // differs from the method name.
        return TorrilixApplication.getContext().getResources()
                .getBoolean(R.bool.enableNotificationsForFullVersion);
    }
}
