package com.telnolin.android.commonappcomponents.safetystatus;

/**
 * How safe a feature or the whole system is.
 */
public enum SafetyLevel {
	SAFE,
	PARTIALLY_SAFE,
	NOT_SAFE,
	WARNINGS_DISABLED
}
