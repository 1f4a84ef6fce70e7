/*
 * A string-valued storage key that forwards get and set to Storage's string helpers, with zero
 * flags, so no value check applies.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

public final class StringStorageKey extends StorageKey<String> {
	StringStorageKey(String key, String defaultValue) {
		super(key, String.class, defaultValue, 0);
	}
	
	@Override
	protected boolean doSet(Context context, String value) {
		return Storage.setString(context, this, value);
	}
	
	@Override
	protected String doGet(Context context) {
		return Storage.getString(context, this);
	}
}
