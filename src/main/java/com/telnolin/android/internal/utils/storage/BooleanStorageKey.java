/*
 * A boolean-valued storage key that forwards get and set to Storage's boolean helpers; its flags
 * are always zero, so no sign check ever applies.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

public final class BooleanStorageKey extends StorageKey<Boolean> {
	BooleanStorageKey(String key, boolean defaultValue) {
		super(key, boolean.class, defaultValue, 0);
	}
	
	@Override
	protected boolean doSet(Context context, Boolean value) {
		return Storage.setBoolean(context, this, value);
	}
	
	@Override
	protected Boolean doGet(Context context) {
		return Storage.getBoolean(context, this);
	}
}
