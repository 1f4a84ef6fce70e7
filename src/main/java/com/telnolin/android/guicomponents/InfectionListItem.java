/*
 * Base for one row: wraps an infection, records whether ignoring is allowed, and leaves upload
 * clicks and the extra removal step to subclasses. Every construction initializes
 * InfectionUploader with the application context.
 */
package com.telnolin.android.guicomponents;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.malwaredetection.infectionupload.InfectionUploader;
import com.telnolin.android.malwaredetection.Infection;

public abstract class InfectionListItem {

	private final Infection infection;
	private final boolean allowIgnore;

	public static enum IgnoreOptions {
		ALLOW_IGNORE,
		DO_NOT_ALLOW_IGNORE
	}

	protected InfectionListItem(Infection infection, IgnoreOptions ignoreOptions) {
		this.infection = infection;
		this.allowIgnore = ignoreOptions == IgnoreOptions.ALLOW_IGNORE;
		// Runs before the adapter binds this item and asks InfectionUploader for its upload
		// status.
		InfectionUploader.initialize(TorrilixApplication.getContext());
	}

	final protected Infection getInfection() {
		return infection;
	}

	protected abstract void onUploadClicked();

	protected abstract void performCustomRemoveAction();

}
