package com.telnolin.android.commonappcomponents.safetystatus;

import java.util.List;

/**
 * The safety level of a feature with the lines that describe it.
 */
public final class FeatureStatus {

	private final SafetyLevel safetyLevel;

	private final List<String> description;

	public FeatureStatus(SafetyLevel safetyLevel, List<String> description) {
		this.safetyLevel = safetyLevel;
		this.description = description;
	}

	public SafetyLevel getSafetyLevel() {
		return safetyLevel;
	}

	public List<String> getDescription() {
		return description;
	}
}
