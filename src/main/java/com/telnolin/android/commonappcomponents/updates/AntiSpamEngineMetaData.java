package com.telnolin.android.commonappcomponents.updates;

/**
 * An immutable object that represents meta info about the current antispam engine
 * (build number).
 *
 */
public final class AntiSpamEngineMetaData {
	/**
	 * Numeric form used for comparing builds; formattedBuild is kept only for display.
	 */
	private final long build;
	private final String formattedBuild;

	/**
	 * Only this class can create instances, and both fields are set once here and never change.
	 */
	private AntiSpamEngineMetaData(long build, String formattedBuild) {
		this.build = build;
		this.formattedBuild = formattedBuild;
	}

	/**
	 * Get the antispam engine build.
	 * 
	 * @return This methods returns the antispam engine build as a long. The caller can utilize
	 * this to compare to another antispam engine build.
	 */
	public long getBuild() {
		return build;
	}
	
	/**
	 * Get the antispam engine build formatted as a human-readable string.
	 * 
	 * @return The formatted antispam engine build
	 */
	public String getFormattedBuild() {
		return formattedBuild;
	}
}
