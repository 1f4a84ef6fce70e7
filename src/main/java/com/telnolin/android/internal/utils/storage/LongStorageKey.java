/*
 * A long-valued storage key that forwards get and set to Storage's long helpers, passing its flags
 * on so setLong can enforce the non-negative rule.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

public final class LongStorageKey extends StorageKey<Long> {
	LongStorageKey(String key, long defaultValue, int flags) {
		super(key, long.class, defaultValue, flags);
	}
	
	@Override
	protected boolean doSet(Context context, Long value) {
		return Storage.setLong(context, this, value);
	}
	
	@Override
	protected Long doGet(Context context) {
		return Storage.getLong(context, this);
	}
}
