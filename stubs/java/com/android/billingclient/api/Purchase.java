// Stand-in for the Google Play Billing library (com.android.billingclient, Google's Maven
// repository only, not reachable here). It answers unpaid: no purchase is ever returned.
// The stand-in itself never creates one; this holds the data of a purchase that a caller gives.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class Purchase {
    private final List<String> skus;
    private final long purchaseTime;
    private final boolean autoRenewing;
    private final String developerPayload;

    public Purchase(List<String> skus, long purchaseTime, boolean autoRenewing, String developerPayload) {
        this.skus = new ArrayList<>(skus);
        this.purchaseTime = purchaseTime;
        this.autoRenewing = autoRenewing;
        this.developerPayload = developerPayload;
    }

    public List<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
