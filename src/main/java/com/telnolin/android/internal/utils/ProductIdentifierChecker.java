/*
 * Accepts a non-empty identifier only if URL-encoding it in UTF-8 leaves it unchanged, which
 * restricts it to letters, digits and . - * _. For example, "my app" encodes to "my+app" and is
 * rejected. If UTF-8 is unsupported the identifier is accepted unchecked. A null argument throws
 * NullPointerException.
 */
package com.telnolin.android.internal.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class ProductIdentifierChecker {

	private ProductIdentifierChecker() {
	}

	public static boolean isValid(String productIdentifier) {
		if (productIdentifier.equals("")) {
			return false;
		}
		try {
			String encodedProductIdentifier = URLEncoder.encode(productIdentifier, "UTF-8");
			return encodedProductIdentifier.equals(productIdentifier);
		} catch (UnsupportedEncodingException e) {
			Log.w("UTF-8 encoding unsupported, product id not checked",e);
			return true;
		}
		
	}

}
