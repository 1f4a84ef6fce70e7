/*
 * Holds millisecond constants for common intervals and formats a duration as days, hours and
 * minutes.
 */
package com.telnolin.android.commonappcomponents;

public final class Interval {

	public static final long ZERO				= 0;
	public static final long HALFDAY			= 43200000;	// = 12h
	public static final long DAILY				= 86400000;	// = 24h
	public static final long TWO_DAYS			= 2*DAILY;
	public static final long WEEKLY				= 604800000; // = 7d

	/**
	 * Splits into whole units and drops seconds; zero parts are left out, so 90061000 ms gives "1
	 * days 1 hours 1 mins " with a trailing space, and anything under a minute gives an empty
	 * string.
	 */
	public static String calculateTime(final long timeMilliseconds)
	{
	    final long timeSeconds = timeMilliseconds / 1000;
	    final long timeMinutes = timeSeconds / 60;
	    final long timeHours  = timeMinutes / 60;
	    final long hours = timeHours % 24;
    	final long minutes = timeMinutes % 60;
	    final long days = timeHours / 24;

	    String result ="";

	    if (days > 0) {
	    	result = result + days + " days ";
	    }

	    if (hours > 0) {
	    	result = result + hours + " hours ";
	    }

	    if (minutes > 0) {
	    	result = result + minutes + " mins ";
	    }

	    return result;
	}
}
