package com.telnolin.android.commonappcomponents.updates;

import java.util.TreeMap;

/**
 * Represents the currently executed update step. This is one of the attributes of progress
 * of an update session (see {@link CommonAppUpdateProgress})
 *
 */
public enum CommonAppUpdateProgressStep {
	/**
	 * For the initial server check
	 */
	INITIAL_SERVER_CHECK(0),
	/**
	 * For differential download of the scan engine file
	 */
	DOWNLOADING_SCAN_ENGINE_DIFF(1),
	/**
	 * For full download of the scan engine file
	 */
	DOWNLOADING_SCAN_ENGINE_FULL(2),
	/**
	 * For differential download of the anti-spam engine file
	 */
	DOWNLOADING_ANTISPAM_ENGINE_DIFF(3),
	/**
	 * For full download of the anti-spam engine file
	 */
	DOWNLOADING_ANTISPAM_ENGINE_FULL(4),
	/**
	 * For differential download of the database file
	 */
	DOWNLOADING_DATABASE_DIFF(5),
	/**
	 * For full download of the database file
	 */
	DOWNLOADING_DATABASE_FULL(6);
	
	/**
	 * Filled once from values() when the class loads. Each value must be unique, or a later step
	 * replaces an earlier one.
	 */
	private final static TreeMap<Integer, CommonAppUpdateProgressStep> MAP = new TreeMap<Integer, CommonAppUpdateProgressStep>();
	static {
		for (CommonAppUpdateProgressStep step : CommonAppUpdateProgressStep.values()) {
			MAP.put(step.value(), step);
		}
	}
	private final int value;
	
	private CommonAppUpdateProgressStep(int value) {
		this.value = value;		
	}
	
	/**
	 * This number is separate from ordinal(). Renumbering a step changes what lookup returns for
	 * stored numbers.
	 */
	int value() {
		return value;
	}
	
	/**
	 * Returns null for a number with no step, e.g. 7.
	 */
	static CommonAppUpdateProgressStep lookup(int value) {
		return MAP.get(value);
	}
}
