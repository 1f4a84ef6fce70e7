package com.telnolin.android.ikaruslicensing;

import com.telnolin.android.commonappcomponents.access.AccessChecker;

import java.util.Date;

/**
 * Use an instance of this class to determine whether an end consumer 
 * <ol>
 * <li>is allowed to use the antivirus software at all and</li>
 * <li>can use all features or only basic features (to stay compatible with the free version)</li>
 * </ol>
 * 
 * You can get the instance of this class from {@link #getInstance()}.
 */
public final class EndConsumerAccessChecker extends AccessChecker<EndConsumerAccess> {
	
	private static final EndConsumerAccessChecker INSTANCE = new EndConsumerAccessChecker();
	
	/**
	 * This must be set through init before any access query. Until then doGetAccess throws
	 * NullPointerException.
	 */
	private static EndConsumerAccessCheckerImplementation staticImplementation;

	@Override
	protected EndConsumerAccess doGetAccess() {
		
		return staticImplementation.getAccess();
		
	}
	
	public static EndConsumerAccessChecker getInstance() {
		
		return INSTANCE;
		
	}
	
	public PurchaseType getPurchaseType() {
		
		return getAccess().getPurchaseType();
		
	}
	
	/**
	 * NOT_ALLOWED_TO_USE_APP maps to NONE and both free kinds map to BASIC. Every other type,
	 * including TRIAL and FULL_ONE_YEAR, maps to ALL.
	 */
	public AllowedFeatures getAllowedFeatures() {
		
		PurchaseType type = getAccess().getPurchaseType();
		
		if (type == PurchaseType.NOT_ALLOWED_TO_USE_APP) {
			
			return AllowedFeatures.NONE;
			
		}
		else if (type == PurchaseType.FREE || type == PurchaseType.FREE_AFTER_TRIAL_OR_FULL) {
			
			return AllowedFeatures.BASIC;
			
		}
		
		return AllowedFeatures.ALL;
		
	}
	
	/**
	 * Returns null for access types without an expiration date, such as free users.
	 */
	public Date getExpirationDate() {
		
		Date date = getAccess().getExpirationDate();
		
		return date == null ? null : new Date(date.getTime());
		
	}
	
	/**
	 * Any earlier implementation is replaced. The shared INSTANCE reads this field on every
	 * access.
	 */
	public static void init(EndConsumerAccessCheckerImplementation implementation) {
		
		staticImplementation = implementation;
		
	}

}
