/*
 * Subclasses supply access through doGetAccess, and the final getAccess only delegates to it.
 */
package com.telnolin.android.ikaruslicensing;

public abstract class EndConsumerAccessCheckerImplementation {
	
	final EndConsumerAccess getAccess() {
		
		return doGetAccess();
		
	}
	
	protected abstract EndConsumerAccess doGetAccess();

}
