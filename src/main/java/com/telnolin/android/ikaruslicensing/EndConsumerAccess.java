/*
 * Immutable value describing an end consumer's access, pairing a PurchaseType with an optional
 * expiration date. Instances come only from the static factories, which fix which types carry a
 * date. Dates are copied on the way in and on the way out, so callers cannot change the stored
 * instant. equals and hashCode compare both fields, so two accesses with the same type and instant
 * are interchangeable.
 */
package com.telnolin.android.ikaruslicensing;

import java.util.Date;

/**
 * Type of access.
 */
public final class EndConsumerAccess {
	
	public static EndConsumerAccess createNotAllowedToUseApp() {
		return new EndConsumerAccess(PurchaseType.NOT_ALLOWED_TO_USE_APP, null);
	}
	
	public static EndConsumerAccess createTrial(Date expirationDate) {
		return new EndConsumerAccess(PurchaseType.TRIAL, expirationDate);
	}
	
	public static EndConsumerAccess createFree() {
		return new EndConsumerAccess(PurchaseType.FREE, null);
	}

	public static EndConsumerAccess createFreeAfterFullOrTrial() {
		return new EndConsumerAccess(PurchaseType.FREE_AFTER_TRIAL_OR_FULL, null);
	}

	public static EndConsumerAccess createFull(Date expirationDate) {
		return new EndConsumerAccess(PurchaseType.FULL, expirationDate);
	}

	public static EndConsumerAccess createFullOneYear(Date expirationDate) {
		return new EndConsumerAccess(PurchaseType.FULL_ONE_YEAR, expirationDate);
	}
	
	private final PurchaseType purchaseType;

	private final Date expirationDate;
	
	private EndConsumerAccess(PurchaseType purchaseType, Date expirationDate) {
		
		this.purchaseType = purchaseType;
		
		// Defensive copy of the date; null stays null, which is what the not-allowed, free and
		// free-after factories pass.
		this.expirationDate = expirationDate == null ? null : new Date(expirationDate.getTime());
		
	}
	
	PurchaseType getPurchaseType() {
		
		return purchaseType;
		
	}
	
	Date getExpirationDate() {
		
		// A fresh copy is made on each call, so changing the returned Date does not alter this
		// instance.
		return expirationDate == null ? null : new Date(expirationDate.getTime());
	
	}
	
	@Override
	public String toString() {
		
		// The date is printed as its raw millisecond count, and a missing date prints the literal
		// text null.
		return "{ purchase type = " + purchaseType + ", expiration date = " + (expirationDate != null ? expirationDate.getTime() : "null") + " }";
		
	}
	
	@Override
	public int hashCode() {
		
		final int prime = 31;
		
		int result = 1;
		
		result = prime * result + ((expirationDate == null) ? 0 : expirationDate.hashCode());
		
		result = prime * result + ((purchaseType == null) ? 0 : purchaseType.hashCode());
		
		return result;
		
	}

	@Override
	public boolean equals(Object obj) {
		
		if (this == obj) {
			
			return true;
			
		}
		
		if (obj == null) {
			
			return false;
			
		}
		
		if (getClass() != obj.getClass()) {
			
			return false;
			
		}
		
		EndConsumerAccess other = (EndConsumerAccess) obj;
		
		// Dates are compared by their millisecond instant through Date.equals, and two null dates
		// count as equal.
		if (expirationDate == null) {
			
			if (other.expirationDate != null) {
				
				return false;
				
			}
			
		} 
		else if (!expirationDate.equals(other.expirationDate)) {
			
			return false;
			
		}
		
		if (purchaseType != other.purchaseType) {
			
			return false;
			
		}
		
		return true;
		
	}

}
