/*
 * Access kinds that EndConsumerAccess pairs with an optional expiration date.
 */
package com.telnolin.android.ikaruslicensing;

public enum PurchaseType {

	NOT_ALLOWED_TO_USE_APP,
	FREE, 
	TRIAL, 
	FULL,
	FULL_ONE_YEAR,
	FREE_AFTER_TRIAL_OR_FULL
	
}
