/*
 * Keeps one process-wide observable store for app start-up state, with a single key,
 * INIT_COMPLETED, whose stored default is false. Callers reach the shared instance only through
 * the static members, and those register listeners for chosen keys with ObservableStorage.
 */
package com.telnolin.android.commonappcomponents;

import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

public final class InitialisationStorage extends ObservableStorage<InitialisationStorage.Listener>
{
	public interface Listener
	{
		void onAppNewStart(ObservableKey<?, Listener> key);
	}

	/**
	 * Static fields initialise in textual order, so this must come before INIT_COMPLETED, which is
	 * built from it.
	 */
	private static final InitialisationStorage INSTANCE = new InitialisationStorage();
	
	private static String getFullKey(String key)
	{
		return "com.telnolin.android.commonappcomponents." + key; 
	}
	
	public static final ObservableKey<Boolean, Listener> INIT_COMPLETED
		= INSTANCE.newKey(StorageKey.newInstance(getFullKey("INIT_COMPLETED"), false /* initialisation is false when the app starts*/));	
	
	public static void registerListener(Listener listener, Collection<ObservableKey<?, Listener>> keys)
	{
		INSTANCE.registerListenerFromSubclass(listener, keys);
	}

	public static void unregisterListener(Listener listener)
	{
		INSTANCE.unregisterListenerFromSubclass(listener);
	}

	@Override
	protected void runListener(Listener listener, ObservableKey<?, Listener> key)
	{
	}
}
