package com.telnolin.android.commonappcomponents.scheduling;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs {@link RecurringTask}s and {@link MultipleOneShotTask}s at their times. The time of each
 * scheduled task is kept in private preferences and an alarm of the AlarmManager waits for it;
 * the alarm starts the {@link SchedulingService}, which hands its intent to
 * {@link #checkIntent(SchedulingService, Intent)}. Tasks run on a background thread, since some
 * of them wait for work that reports on the main thread.
 */
public final class Scheduler {

	/**
	 * Notified whenever the time of a task is set or removed.
	 */
	public interface Listener {
		void onScheduledTimesChanged();
	}

	private static final String PREFERENCES_NAME = "com.telnolin.android.commonappcomponents.scheduling";

	private static final String EXTRA_TASK = "com.telnolin.android.commonappcomponents.scheduling.TASK";

	private static final Object LOCK = new Object();

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final SafeListenerCollection<Listener> LISTENERS = SafeListenerCollection.newInstance();

	private Scheduler() {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private static PendingIntent getAlarmIntent(Context context, String taskName) {
		Intent intent = new Intent(context, SchedulingService.class);
		// The action tells the alarms of different tasks apart.
		intent.setAction(EXTRA_TASK + "." + taskName);
		intent.putExtra(EXTRA_TASK, taskName);
		return PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static void setAlarm(Context context, String taskName, long time) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, time, getAlarmIntent(context, taskName));
	}

	private static void notifyListeners() {
		LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			protected void doRun(Listener listener) {
				listener.onScheduledTimesChanged();
			}
		});
	}

	private static void schedule(Context context, String taskName, long time) {
		synchronized (LOCK) {
			getPreferences(context).edit().putLong(taskName, time).commit();
			setAlarm(context, taskName, time);
		}
		Log.i(taskName + " scheduled at " + time);
		notifyListeners();
	}

	private static void cancel(Context context, String taskName) {
		synchronized (LOCK) {
			getPreferences(context).edit().remove(taskName).commit();
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(getAlarmIntent(context, taskName));
		}
		Log.i(taskName + " cancelled");
		notifyListeners();
	}

	private static <T> T newTask(Class<T> taskClass) {
		try {
			return taskClass.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create task " + taskClass.getName(), e);
		}
	}

	/**
	 * Sets the alarms of all scheduled tasks again (they do not outlive a reboot); a task whose
	 * time has passed runs at once.
	 */
	public static void init(Context context) {
		synchronized (LOCK) {
			for (Map.Entry<String, ?> entry : getPreferences(context).getAll().entrySet()) {
				setAlarm(context, entry.getKey(), (Long) entry.getValue());
			}
		}
		SchedulingService.init(context);
	}

	public static void scheduleRecurringAt(Context context, Class<? extends RecurringTask> taskClass, long time) {
		schedule(context, taskClass.getName(), time);
	}

	public static void scheduleRecurringImmediately(Context context, Class<? extends RecurringTask> taskClass) {
		schedule(context, taskClass.getName(), System.currentTimeMillis());
	}

	/**
	 * The first run comes after the task's regular interval.
	 */
	public static void scheduleRecurringLater(Context context, Class<? extends RecurringTask> taskClass) {
		long interval = newTask(taskClass).doGetRegularInterval(context);
		schedule(context, taskClass.getName(), System.currentTimeMillis() + interval);
	}

	/**
	 * Waits for the earliest of the task's times still to come; without one the task is cancelled.
	 */
	public static void scheduleMultipleOneShot(Context context, Class<? extends MultipleOneShotTask> taskClass) {
		Long next = newTask(taskClass).getNextTime(context, System.currentTimeMillis());
		if (next != null) {
			schedule(context, taskClass.getName(), next);
		} else {
			cancel(context, taskClass.getName());
		}
	}

	public static void cancel(Context context, Class<?> taskClass) {
		cancel(context, taskClass.getName());
	}

	public static boolean isTaskScheduled(Context context, Class<?> taskClass) {
		return getPreferences(context).contains(taskClass.getName());
	}

	/**
	 * @return the time of the task's next run, or 0 if it is not scheduled.
	 */
	public static long getRecurringTaskTime(Context context, Class<? extends RecurringTask> taskClass) {
		return getPreferences(context).getLong(taskClass.getName(), 0);
	}

	public static void addListener(Listener listener) {
		LISTENERS.add(listener);
	}

	public static void removeListener(Listener listener) {
		LISTENERS.remove(listener);
	}

	/**
	 * Runs the task that an alarm's intent names, then schedules its next run. Other intents, and
	 * alarms of tasks cancelled in the meantime, are ignored.
	 */
	static void checkIntent(SchedulingService service, Intent intent) {
		final String taskName = intent != null ? intent.getStringExtra(EXTRA_TASK) : null;
		if (taskName == null) {
			return;
		}
		final Context context = service.getApplicationContext();
		if (!getPreferences(context).contains(taskName)) {
			Log.w(taskName + " is not scheduled any more");
			return;
		}
		final Object task;
		try {
			task = newTask(Class.forName(taskName));
		} catch (Exception e) {
			Log.e("Unknown task " + taskName, e);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Log.i("Running " + taskName);
				if (task instanceof RecurringTask) {
					long next = ((RecurringTask) task).perform(context, System.currentTimeMillis());
					// A task cancelled while it ran stays cancelled.
					if (getPreferences(context).contains(taskName)) {
						schedule(context, taskName, next);
					}
				} else if (task instanceof MultipleOneShotTask) {
					try {
						((MultipleOneShotTask) task).doPerform(context);
					} catch (RuntimeException e) {
						// A failed run still waits for the task's remaining times.
						Log.e(taskName + " failed", e);
					}
					// A task cancelled while it ran stays cancelled.
					if (getPreferences(context).contains(taskName)) {
						scheduleMultipleOneShot(context, ((MultipleOneShotTask) task).getClass());
					}
				}
			}
		});
	}
}
