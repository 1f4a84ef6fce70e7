package com.telnolin.android.theftprotection;

/** Thrown if SIM-change detection is used before {@link TorrilixSimChangeDetector#initialize(android.content.Context)}. */
public final class TorrilixSimChangeDetectorNotInitializedException extends RuntimeException
{
	private static final long serialVersionUID = -1540870362520718384L;

	TorrilixSimChangeDetectorNotInitializedException()
	{
		super("TorrilixSimChangeDetector not initialized");
	}
}
