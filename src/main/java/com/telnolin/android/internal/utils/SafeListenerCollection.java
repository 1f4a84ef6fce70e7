/*
 * Thread-safe listener registry. add and remove lock the set. iterate copies the set under the
 * lock and then runs a ListenerTask on each listener outside the lock. An exception from one
 * listener is logged with the listener's class name, and the remaining listeners still run.
 */
package com.telnolin.android.internal.utils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SafeListenerCollection<Listener> {

	/**
	 * LinkedHashSet keeps registration order and ignores duplicate adds. The set is guarded by its
	 * own monitor.
	 */
	private final Set<Listener> listeners = new LinkedHashSet<Listener>();

	private SafeListenerCollection() {
	}

	private static String getCallingClassName() {
		try {
			return Class.forName(Thread.currentThread().getStackTrace()[4]
					.getClassName()).getSimpleName();
		} catch (Exception e) {
			Log.e("Cannot retrieve caller class name", e);
			return "<unknown class>";
		}
	}

	/**
	 * An anonymous class has an empty simple name, so its enclosing class is named instead.
	 */
	private String getArgumentClassName(Listener argument) {
		try {
			Class<?> argumentClass = argument.getClass();
			if (argumentClass.isAnonymousClass()) {
				return "anonymous class enclosed by "
						+ argumentClass.getEnclosingClass().getSimpleName();
			} else {
				return argumentClass.getSimpleName();
			}
		} catch (Exception e) {
			Log.e("Cannot retrieve argument class name", e);
			return "<unknown class>";
		}
	}

	public static <Listener> SafeListenerCollection<Listener> newInstance() {
		return new SafeListenerCollection<Listener>();
	}

	public void add(Listener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	public void remove(Listener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Listeners run on a copy taken under the lock. A listener may therefore add or remove entries
	 * during the pass without ConcurrentModificationException, and the change takes effect on the
	 * next iterate. A listener removed mid-pass may still be called in this pass. Only Exception
	 * is caught; an Error still propagates.
	 */
	public void iterate(ListenerTask<Listener> listenerTask) {
		final Set<Listener> listenersBeforeIteration;
		synchronized (listeners) {
			listenersBeforeIteration = new LinkedHashSet<Listener>(listeners);
		}

		for (Listener listener : listenersBeforeIteration) {
			try {
				listenerTask.run(listener);
			} catch (final Exception e) {
				Log.e("Listener " + getArgumentClassName(listener)
						+ " failed", e);
			}
		}
	}

	public static abstract class ListenerTask<Listener> {

		/**
		 * Private, yet callable from the enclosing class because nested types share access.
		 * Subclasses implement doRun only.
		 */
		private void run(Listener listener) {
			doRun(listener);
		}

		protected abstract void doRun(Listener listener);
	}
}
