/*
 * A string-set storage key that forwards to Storage's set helpers; its recorded type is the raw
 * Set class and its flags are zero.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

import java.util.Set;

public final class StringSetStorageKey extends StorageKey<Set<String>> {
	StringSetStorageKey(String key, Set<String> defaultValue) {
		super(key, Set.class, defaultValue, 0);
	}
	
	@Override
	protected boolean doSet(Context context, Set<String> value) {
		return Storage.setStringSet(context, this, value);
	}
	
	@Override
	protected Set<String> doGet(Context context) {
		return Storage.getStringSet(context, this);
	}
}
