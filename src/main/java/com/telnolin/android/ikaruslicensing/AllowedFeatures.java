package com.telnolin.android.ikaruslicensing;

/**
 * Features that can be used by an end consumer.
 */
public enum AllowedFeatures {

	/**
	 * This end consumer has no valid license or valid trial and therefore is not allowed to use any
	 * features.
	 */
	NONE, 
	
	/**
	 * This end consumer has a valid free license and therefore is allowed use the
	 * basic features.
	 */
	BASIC, 
	
	/**
	 * This end consumer has a valid licence or a valid trial and is therefore allowed to use all features.
	 */
	ALL 
	
}
