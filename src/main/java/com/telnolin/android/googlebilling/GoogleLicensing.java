/*
 * Wraps the Play Billing client for subclasses that sell in-app items and subscriptions, and
 * reports readiness and errors to registered frontends. initialize must run first: it creates the
 * client with this object as its purchase listener and starts the connection, and once setup
 * finishes it marks purchasing possible and loads owned purchases. launchPurchaseFlow looks up the
 * item's details and opens the purchase screen. The outcome comes back through onPurchasesUpdated,
 * which hands the newest purchase to the subclass and then notifies frontends. Owned purchases and
 * consume results arrive through the PurchasesResponseListener and ConsumeResponseListener
 * methods, which this class leaves to subclasses.
 */
package com.telnolin.android.googlebilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstracts access to Google billing.
 */
public abstract class GoogleLicensing implements PurchasesUpdatedListener, ConsumeResponseListener, PurchasesResponseListener {
    /**
     * Error types to inform frontend about issues with licensing.
     */
    public enum ErrorType {
        /**
         * Only GOOGLE_BILLING_NOT_SUPPORTED is raised within this class; subclasses can raise the
         * others through notifyOnError.
         */
        INTERNAL, CANNOT_CONNECT_TO_GOOGLE_PLAY, GOOGLE_BILLING_NOT_SUPPORTED
    }

    /**
     * Implement this to be able to register and handle error callbacks.
     */
    public interface Frontend {
        void onError(ErrorType errorType);

        void onReadyToPurchase();
    }

    public interface OnPricesLoadedListener {
        void onPricesLoadedListener(Map<String, String> prices);
    }

    /**
     * Null until initialize runs, and every billing method below dereferences it.
     */
    private BillingClient billingClient;
    private final SafeListenerCollection<Frontend> frontends = SafeListenerCollection.newInstance();
    /**
     * Set when setup finishes, cleared on disconnect, and read through canPurchaseBeStarted.
     */
    private boolean canPurchaseBeStarted = false;

    public void initialize(Activity activity) {
        // enablePendingPurchases lets the client accept purchases that complete later, and
        // setListener(this) sends purchase results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The billing client is ready. You can query purchases here.
                canPurchaseBeStarted = true;

                queryInventory();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here, so the flag stays false until initialize is called
                // again.
                canPurchaseBeStarted = false;
            }
        });

    }


    public GoogleLicensing() {

    }

    private void queryInventory() {
        // The two queries run one after the other: the subscription query starts only inside the
        // in-app callback, so both lists are in hand when they are merged.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            public void onQueryPurchasesResponse(BillingResult inAppResult, List<Purchase> inAppPurchases) {
                // in-app purchases and subscriptions are reported together
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    public void onQueryPurchasesResponse(final BillingResult subsResult, final List<Purchase> subsPurchases) {
                        List<Purchase> allPurchases = new ArrayList<Purchase>();
                        allPurchases.addAll(inAppPurchases);
                        allPurchases.addAll(subsPurchases);
                        // Only the subscription query's result code is passed on; for example, two
                        // in-app purchases and one subscription arrive as one list of three, with
                        // the in-app purchases first.
                        GoogleLicensing.this.onQueryPurchasesResponse(subsResult, allPurchases);

                    }
                });
            }
        });


    }

    public boolean canPurchaseBeStarted() {
        return this.canPurchaseBeStarted;
    }

    protected void consumeItem(String purchaseToken) {
        Log.e("Consuming item");
        try {
            // The outcome is delivered to this object's onConsumeResponse, and exceptions from the
            // call are only printed.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    protected final void launchPurchaseFlow(final Activity activity, String sku, String itemType) {
        List<String> skuList = new ArrayList<> ();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(itemType);
        // Details are looked up first because the billing flow takes a SkuDetails object, not just
        // the id string.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        SkuDetails mySkuDetails = null;
                        // Picks the first entry whose id equals the requested sku exactly.
                        for (SkuDetails skuDetails : skuDetailsList) {
                            if (skuDetails.getSku().equals(sku)) {
                                mySkuDetails = skuDetails;
                                break;
                            }

                        }

                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(mySkuDetails)
                                .build();

                        // The purchase result is not returned here; it arrives later in
                        // onPurchasesUpdated.
                        billingClient.launchBillingFlow(activity, flowParams);

                    }
                });
    }

    protected abstract void onPurchaseFinished(int responseCode, Purchase purchase);

    protected final void notifyOnError(final ErrorType errorType) {
        frontends.iterate(new SafeListenerCollection.ListenerTask<Frontend>() {
            @Override
            protected void doRun(final Frontend frontend) {
                // Each callback is posted to the main looper, so frontends are called on the UI
                // thread rather than on the caller's thread.
                new Handler(Looper.getMainLooper()).post(() -> frontend.onError(errorType));
            }
        });
    }

    private void notifyOnReadyToPurchase() {
        frontends.iterate(new SafeListenerCollection.ListenerTask<Frontend>() {
            @Override
            protected void doRun(final Frontend frontend) {
                new Handler(Looper.getMainLooper()).post(() -> frontend.onReadyToPurchase());
            }
        });
    }

    public final void registerFrontend(Frontend frontend) {
        frontends.add(frontend);
    }

    public final void unregisterFrontend(Frontend frontend) {
        frontends.remove(frontend);
    }




    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if ((billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) && purchases != null && !purchases.isEmpty()) {

            // With several purchases the last one is used, for example index 1 of a two-item list,
            // and the code passed here is always OK.
            onPurchaseFinished(billingResult.getResponseCode(), purchases.get(purchases.size() - 1));
            notifyOnReadyToPurchase();
        } else {
            // Every other case, including a non-OK code or a null or empty list, is reported as
            // GOOGLE_BILLING_NOT_SUPPORTED.
            notifyOnError(ErrorType.GOOGLE_BILLING_NOT_SUPPORTED);
        }
    }


}
