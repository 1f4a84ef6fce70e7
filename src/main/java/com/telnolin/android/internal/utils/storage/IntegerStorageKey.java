/*
 * An int-valued storage key that forwards get and set to Storage's integer helpers; flags such as
 * MUST_NOT_BE_NEGATIVE make setInteger reject negative values.
 */
package com.telnolin.android.internal.utils.storage;

import android.content.Context;

public final class IntegerStorageKey extends StorageKey<Integer> {
	IntegerStorageKey(String key, int defaultValue, int flags) {
		super(key, int.class, defaultValue, flags);
	}
	
	@Override
	protected boolean doSet(Context context, Integer value) {
		return Storage.setInteger(context, this, value);
	}
	
	@Override
	protected Integer doGet(Context context) {
		return Storage.getInteger(context, this);
	}
}
