package com.telnolin.android.guicomponents;

/**
 * Hook that TorrilixActivity runs on start or stop, given the activity it fires for.
 */
public abstract class ExternActivityAction {

	public abstract void execute(TorrilixActivityOrFragment activity);

}
