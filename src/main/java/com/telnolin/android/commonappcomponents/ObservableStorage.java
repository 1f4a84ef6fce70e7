/*
 * Base for persistent key-value stores that notify listeners registered for particular keys.
 * Subclasses create keys with newKey and register each listener with a collection of keys.
 * ObservableKey.set calls set here, which writes through StorageKey; on success it walks the
 * listeners and calls runListener for those watching that key.
 */
package com.telnolin.android.commonappcomponents;

import android.content.Context;

import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class ObservableStorage<Listener> {

	/**
	 * Read once at class load, so TorrilixApplication's instance must already be set when this
	 * class is first used.
	 */
	private static final Context CONTEXT = TorrilixApplication.getContext();

	private final SafeListenerCollection<Listener> listeners = SafeListenerCollection.newInstance();
	private final Map<Listener, Collection<ObservableKey<?, Listener>>> listenerKeys = new HashMap<Listener, Collection<ObservableKey<?, Listener>>>();

	/**
	 * The listener's key collection is fetched under the storage lock, but runListener is called
	 * outside that lock.
	 */
	private void notifyListeners(final ObservableKey<?, Listener> key) {
		listeners.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
			@Override
			protected void doRun(Listener listener) {
				Collection<ObservableKey<?, Listener>> keys;
				synchronized (ObservableStorage.this) {
					keys = listenerKeys.get(listener);
				}
				if (keys != null && keys.contains(key)) {
					runListener(listener, key);
				}
			}
		});
	}

	protected final <Value> ObservableKey<Value, Listener> newKey(StorageKey<Value> key) {
		return new ObservableKey<Value, Listener>(this, key);
	}

	/**
	 * Registering the same listener again replaces its earlier key collection in the map.
	 */
	protected final synchronized void registerListenerFromSubclass(Listener listener, Collection<ObservableKey<?, Listener>> keys) {
		listeners.add(listener);
		listenerKeys.put(listener, keys);
	}

	protected final synchronized void unregisterListenerFromSubclass(Listener listener) {
		listeners.remove(listener);
		listenerKeys.remove(listener);
	}

	final <Value> Value get(ObservableKey<Value, Listener> key) {
		return key.key.get(CONTEXT);
	}

	final <Value> void set(ObservableKey<Value, Listener> key, Value value) {
		// Listeners are notified only when StorageKey.set returns true.
		if (key.key.set(CONTEXT, value)) {
			notifyListeners(key);
		}
	}

	protected abstract void runListener(Listener listener, ObservableKey<?, Listener> key);	
}
