/*
 * Describes one Play Store product: its id, its type converted to the string form the billing
 * library uses, and an onlyPurchaseTransaction flag that is stored but not acted on here.
 */
package com.telnolin.android.googlebilling;

public final class GooglePlaySku {
    public enum ItemType {
        INAPP, SUBSCRIPTION
    }

    private final String sku;
    private final String itemTypeAsString;
    private final boolean onlyPurchaseTransaction;

    /**
     * Sets onlyPurchaseTransaction to false.
     */
    public GooglePlaySku(String sku, ItemType itemType) {
        this(sku, itemType, false);
    }

    public GooglePlaySku(String sku, ItemType itemType, boolean onlyPurchaseTransaction) {
        this.sku = sku;
        // "inapp" and "subs" are the values of BillingClient.SkuType.INAPP and SUBS, and a null
        // itemType throws NullPointerException at this switch.
        switch (itemType) {
            case INAPP:
                itemTypeAsString = "inapp";
                break;
            case SUBSCRIPTION:
                itemTypeAsString = "subs";
                break;
            default:
                itemTypeAsString = null;
        }
        this.onlyPurchaseTransaction = onlyPurchaseTransaction;
    }

    public String getSku() {
        return sku;
    }

    public String getItemType() {
        return itemTypeAsString;
    }

    public boolean isOnlyPurchaseTransaction() {
        return onlyPurchaseTransaction;
    }
}
