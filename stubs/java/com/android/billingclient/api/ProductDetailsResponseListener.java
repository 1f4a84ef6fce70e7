// Stand-in for the Google Play Billing library (com.android.billingclient, Google's Maven
// repository only, not reachable here). It answers unpaid: no purchase is ever returned.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
