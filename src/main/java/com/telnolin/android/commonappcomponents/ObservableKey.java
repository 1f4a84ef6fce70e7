/*
 * Binds a StorageKey to the ObservableStorage that created it. get and set go through that
 * storage, so a successful set notifies the listeners registered for this key.
 */
package com.telnolin.android.commonappcomponents;

import com.telnolin.android.internal.utils.storage.StorageKey;

public final class ObservableKey<Value, StorageListener>	
{
	private final ObservableStorage<StorageListener> storage;
	
	final StorageKey<Value> key;
	
	ObservableKey(ObservableStorage<StorageListener> storage, StorageKey<Value> key)
	{
		this.storage = storage;
		this.key = key;
	}
	
	public Value get()
	{
		return storage.<Value>get(this);
	}
	
	public void set(Value newValue)
	{
		storage.<Value>set(this, newValue);
	}
}
