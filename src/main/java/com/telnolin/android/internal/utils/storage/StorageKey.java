/*
 * Base for typed handles to persisted settings: each key holds a preference name, a default value
 * and flag bits, and subclasses route get and set to Storage's typed helpers. Keys are built
 * through the static newInstance overloads, whose argument types pick the subclass. Every
 * constructed key adds itself to a shared set guarded by that set's own lock. The public get and
 * set wrap doGet and doSet with optional logging, controlled by a process-wide volatile flag.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import com.telnolin.android.internal.utils.Log;

import java.util.HashSet;
import java.util.Set;

public abstract class StorageKey<Value> {
	/**
	 * Value 4, bit 2; only the integer and long factory overloads accept flags, so only those keys
	 * can carry it.
	 */
	public static final int MUST_NOT_BE_NEGATIVE = 1 << 2;
	/**
	 * Because equals compares class and name, a second key of the same subclass and name is not
	 * added and the first instance stays in the set.
	 */
	private static final Set<StorageKey<?>> INSTANCES = new HashSet<StorageKey<?>>();
	/**
	 * volatile so a change made on one thread is seen by get and set on other threads without
	 * locking.
	 */
	public static volatile boolean logging = false;

	private static boolean exists(String key) {
		synchronized (INSTANCES) {
			for (StorageKey<?> instance : INSTANCES) {
				// Matches on the name alone, so a key of any subclass with that name counts.
				if (instance.key.equals(key)) {
					return true;
				}
			}
		}

		return false;
	}

	private final String key;
	private final Class<?> type;
	private final Value defaultValue;
	private final int flags;

	final String getWrappedKey() {
		return key;
	}

	final Class<?> getType() {
		return type;
	}

	final Value getDefaultValue() {
		return defaultValue;
	}

	final boolean mustNotBeNegative() {
		// Masked comparison: flags 5 (4 | 1) gives true, flags 1 gives false.
		return (flags & MUST_NOT_BE_NEGATIVE) == MUST_NOT_BE_NEGATIVE;
	}

	protected StorageKey(String key, Class<?> type, Value defaultValue, int flags) {
		this.key = key;
		this.type = type;
		this.defaultValue = defaultValue;
		this.flags = flags;

		// Locked because keys may be created on several threads and HashSet is not thread-safe.
		synchronized (INSTANCES) {
			INSTANCES.add(this);
		}
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes only the key string, which stays consistent with equals; a null key hashes to 31.
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		return result;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		// Exact class comparison makes an IntegerStorageKey and a BooleanStorageKey with the same
		// name unequal, although their hash codes match.
		if (getClass() != obj.getClass()) {
			return false;
		}

		StorageKey<?> other = (StorageKey<?>) obj;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		}
		else if (!key.equals(other.key)) {
			return false;
		}

		return true;
	}

	@Override
	public final String toString() {
		return key;
	}

	public final boolean set(Context context, Value value) {
		if (logging) {
			// Logged before doSet runs, so the message appears even when the write is rejected,
			// for example for a negative value.
			Log.i("Setting " + key + ": " + value);
		}

		return doSet(context, value);
	}

	public final Value get(Context context) {
		// Logging happens after the read, so the logged value is exactly the one returned.
		Value value = doGet(context);

		if (logging) {
			Log.i("Getting " + key + ": " + value);
		}

		return value;
	}
	
	/**
	 * Overload resolution picks the subclass: newInstance("x", 5) yields an IntegerStorageKey,
	 * newInstance("x", 5L) a LongStorageKey.
	 */
	public static IntegerStorageKey newInstance(String key, int defaultValue, int flags) {
		return new IntegerStorageKey(key, defaultValue, flags);
	}
	
	public static IntegerStorageKey newInstance(String key, int defaultValue) {
		return StorageKey.newInstance(key, defaultValue, 0);
	}
	
	public static LongStorageKey newInstance(String key, long defaultValue, int flags) {
		return new LongStorageKey(key, defaultValue, flags);
	}
	
	public static LongStorageKey newInstance(String key, long defaultValue) {
		return StorageKey.newInstance(key, defaultValue, 0);
	}
	
	/**
	 * Boolean, string and string-set keys take no flags, so they are always built with zero.
	 */
	public static BooleanStorageKey newInstance(String key, boolean defaultValue) {
		return new BooleanStorageKey(key, defaultValue);
	}
	
	public static StringStorageKey newInstance(String key, String defaultValue) {
		return new StringStorageKey(key, defaultValue);
	}
	
	public static StringSetStorageKey newInstance(String key, Set<String> defaultValue) {
		return new StringSetStorageKey(key, defaultValue);
	}
	
	protected abstract boolean doSet(Context context, Value value);
	protected abstract Value doGet(Context context);
}
