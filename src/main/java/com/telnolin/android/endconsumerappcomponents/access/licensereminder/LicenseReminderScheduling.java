/*
 * Reschedules the license reminder task whenever access changes and passes each reminder on to the
 * registered listeners. init stores the application context and registers the single instance with
 * EndConsumerAccessChecker. Each onAccessChanged hands ScheduledLicenseReminderTask to the
 * Scheduler. When that task fires, it calls notifyListeners, which calls onLicenseIsAboutToExpire
 * on the registered listeners.
 */
package com.telnolin.android.endconsumerappcomponents.access.licensereminder;

import android.content.Context;

import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.internal.utils.SafeListenerCollection;

final class LicenseReminderScheduling implements AccessEventListener {
	
	private static final LicenseReminderScheduling INSTANCE = new LicenseReminderScheduling();
	/**
	 * Set only by init; onAccessChanged needs it because the access callback carries no context.
	 */
	private static Context staticContext;

	private final SafeListenerCollection<LicenseReminderEventListener> listeners = SafeListenerCollection.newInstance();
	
	private LicenseReminderScheduling() {/*Empty*/}
	
	/*
	 ****************************************************
	 * Schedulings (based on license)
	 ****************************************************
	 */

	private static void scheduleLicenseReminders(Context context) {
		Scheduler.scheduleMultipleOneShot(context, ScheduledLicenseReminderTask.class);
	}

	/*
	 ****************************************************
	 * EventListener interfaces
	 ****************************************************
	 */

	void notifyListeners(final Context context) {
		// Listeners get the context passed in by the scheduled task, not the one stored by init.
		listeners.iterate(new SafeListenerCollection.ListenerTask<LicenseReminderEventListener>() {
			@Override
			protected void doRun(LicenseReminderEventListener receiver) {
				receiver.onLicenseIsAboutToExpire(context);
			}
		});
	}
	
	/*
	 ****************************************************
	 * Listeners
	 ****************************************************
	 */

	static LicenseReminderScheduling getInstance() {
		return INSTANCE;
	}

	void addListener(LicenseReminderEventListener listener) {
		listeners.add(listener);
	}

	void removeListener(LicenseReminderEventListener listener) {
		listeners.remove(listener);
	}

	/*
	 ****************************************************
	 * On properly initialized App EventListener methods 
	 ****************************************************
	 */

	@Override
	public void onAccessChanged() {
		scheduleLicenseReminders(staticContext);
	}
	
	/*
	 ****************************************************
	 * Init
	 ****************************************************
	 */

	static void init(Context context) {
		// Stored before registering, so the first onAccessChanged already has a context to
		// schedule with.
		staticContext = context;
		
		EndConsumerAccessChecker.getInstance().addEventListener(INSTANCE);
	}

}
