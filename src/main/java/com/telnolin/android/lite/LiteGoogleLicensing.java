/*
 * Adapts the shared Google Play licensing base to this app: it loads display prices for one in-app
 * product and one subscription, starts purchase flows, and turns purchase and purchase-query
 * results into stored license flags. Both result callbacks match purchases against the item list
 * from LiteGooglePlayProductData. They then write USER_HAS_VALID_LICENSE, LICENSE_IS_AUTORENEWED
 * and PURCHASE_DATE, schedule or cancel the recurring CheckGoogleLicenseTask, and tell
 * EndConsumerAccessChecker when access changes. Once a store purchase is accepted, a valid license
 * kept on the device for the activation email is deleted. Callers reach the class through its
 * single static instance.
 */
package com.telnolin.android.lite;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.googlebilling.GoogleLicensing;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.googlebilling.GooglePlaySku;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LiteGoogleLicensing extends GoogleLicensing {

  /**
   * Single shared instance; screens register themselves as frontends on it, so licensing callbacks
   * for every screen go through this one object.
   */
  private static final LiteGoogleLicensing INSTANCE = new LiteGoogleLicensing();
  private static final int RC_REQUEST = 10001;

  public static LiteGoogleLicensing getInstance() {
    return INSTANCE;
  }

  /**
   * Builds a new BillingClient with this object as purchase listener and waits for setup before
   * querying. The in-app product is queried first and the subscription second, the second query
   * nested in the first callback so both fill one map. The listener fires only after the second
   * query returns, and never if the client is not ready after setup. The map's keys are product
   * IDs and its values are formatted prices ready for display.
   */
  public void getPrices(
          Activity activity,
          final String productSKU,
          final String subscriptionSKU,
          OnPricesLoadedListener onPricesLoadedListener) {
    BillingClient billingClient =
            BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();

    billingClient.startConnection(
            new BillingClientStateListener() {
              @Override
              public void onBillingServiceDisconnected() {}

              @Override
              public void onBillingSetupFinished(BillingResult setupBillingResult) {
                android.util.Log.d("prices", "Invocation of getPrices");
                // A setup that finishes without a ready client leaves the prices unloaded; no
                // retry is made here.
                if (billingClient.isReady()) {
                  android.util.Log.d("prices", "Billingclient is ready");
                  // Shared by both query callbacks; only the second callback hands it to the
                  // listener.
                  Map<String, String> prices = new HashMap<>();
                  billingClient.queryProductDetailsAsync(
                          QueryProductDetailsParams.newBuilder()
                                  .setProductList(
                                          ImmutableList.from(
                                                  QueryProductDetailsParams.Product.newBuilder()
                                                          .setProductId(productSKU)
                                                          .setProductType(BillingClient.ProductType.INAPP)
                                                          .build()))
                                  .build(),
                          (response, result) -> {
                            android.util.Log.d("prices", "First query product result: " + response.getDebugMessage());
                            for (final ProductDetails details : result) {
                              android.util.Log.d("prices", "Product found: "+details.getProductId());
                              android.util.Log.d("prices", "Price: "+details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                              // For in-app products, only the one-time offer's formatted price is
                              // stored.
                              prices.put(details.getProductId(),details.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            }
                            // Started inside the first callback, so the subscription result is
                            // added after the in-app price is already in the map.
                            billingClient.queryProductDetailsAsync(
                                    QueryProductDetailsParams.newBuilder()
                                            .setProductList(
                                                    ImmutableList.from(
                                                            QueryProductDetailsParams.Product.newBuilder()
                                                                    .setProductId(subscriptionSKU)
                                                                    .setProductType(BillingClient.ProductType.SUBS)
                                                                    .build()))
                                            .build(),
                                    (response2, result2) -> {
                                      android.util.Log.d("prices", "Second query product result: " + response2.getDebugMessage());
                                      for (final ProductDetails details : result2) {
                                        android.util.Log.d("prices", "Sub found: "+details.getProductId());
                                        android.util.Log.d("prices", "prices = "+ details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList());
                                        // Only the first subscription offer is read.
                                        List<ProductDetails.PricingPhase> phases= details.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList();
                                        // The last pricing phase is the recurring price, after any
                                        // trial or intro phases. For phases [trial, yearly], index
                                        // size-1 = 1 picks the yearly price.
                                        ProductDetails.PricingPhase priceWithTrials = phases.get(phases.size() - 1);
                                        prices.put(details.getProductId(),priceWithTrials.getFormattedPrice());
                                      }
                                      // Runs inside the billing callback; the screen wraps its
                                      // view update in runOnUiThread before touching the UI.
                                      onPricesLoadedListener.onPricesLoadedListener(prices);
                                    });
                          });
                }
              }
            });
  }

  /**
   * Refuses a new subscription while the stored flags show a valid, auto-renewing license; in-app
   * purchases are never blocked here. Any exception is logged and reported through notifyOnError
   * as INTERNAL rather than thrown to the caller.
   */
  public void startPurchase(Activity activity, String productSku, String itemType) {
    Log.i("Starting purchase");
    Date start = new Date();
    try {
      // The item type is compared without regard to case, so "SUBS" also counts as a subscription.
      if (itemType.equalsIgnoreCase("subs")
          && GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()
          && GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.get()) {
        // Already subscribed
        Log.w("Already subscribed to a license");
        return;
      }
      String payload = getPayload();
      Log.i("Launching purchase flow for license: " + productSku);
      launchPurchaseFlow(activity, productSku, itemType);
    } catch (Exception e) {
      Log.e("startPurchase failed", e);
      notifyOnError(GoogleLicensing.ErrorType.INTERNAL);
    }
  }

  /** Verifies the developer payload of a purchase. */
  private static boolean verifyDeveloperPayload(Purchase p) {

    // A null purchase or null payload counts as unverified, and callers then ignore that purchase.
    if (p == null) {
      Log.e("Purchase null!");
      return false;
    }

    String payload = p.getDeveloperPayload();
    if (payload == null) {
      Log.e("payload null!");
      return false;
    }

    // The purchase is accepted only when its payload equals getPayload(); any other value is
    // rejected with a warning.
    if (payload.equals(getPayload())) {
      return true;
    }

    Log.w("Purchase payload does not match");

    return false;
  }

  private static String getPayload() {
    return "";
  }

  /**
   * Handles both OK and ITEM_ALREADY_OWNED as success, so buying an owned item still restores the
   * license. Any other code only logs, and a purchase that fails payload verification changes
   * nothing.
   */
  @Override
  protected void onPurchaseFinished(int responseCode, Purchase purchase) {
    Log.i("Purchase finished: purchase: " + purchase);
    if (responseCode == BillingClient.BillingResponseCode.OK
        || responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {

      if (!verifyDeveloperPayload(purchase)) {
        Log.e("Error purchasing. Authenticity verification failed.");
        return;
      }
      Log.i("Purchase successful: " + purchase);

      // Each known item is checked against the purchase's SKUs, and state is updated only for an
      // item the purchase contains.
      for (final GooglePlaySku item : LiteGooglePlayProductData.getItems()) {
        if (purchase.getSkus().contains(item.getSku())) {
          Log.i("valid item: " + item);
          if (item.getItemType().equalsIgnoreCase("subs")) {
            // Subscriptions record auto-renew and purchase time, which the upgrade screen reads to
            // choose which buttons to show.
            GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.set(purchase.isAutoRenewing());
            GooglePlayPurchasingStorage.PURCHASE_DATE.set(purchase.getPurchaseTime());
            // The check is scheduled only when an application context exists and the task is not
            // yet scheduled, so repeated purchases never stack recurring tasks.
            if (TorrilixApplication.getContext() != null
                && !Scheduler.isTaskScheduled(
                    TorrilixApplication.getContext(), CheckGoogleLicenseTask.class)) {
              Scheduler.scheduleRecurringLater(
                  TorrilixApplication.getContext(), CheckGoogleLicenseTask.class);
            }
          }
          // Listeners are told only on a change from no license to a license, not on every
          // purchase.
          if (!GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()) {
            GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.set(true);
            EndConsumerAccessChecker.getInstance().informAboutAccessChange();
          }
          // The store purchase replaces a license kept on the device for the activation email.
          if (TorrilixLicenseStoreLite.getInstance()
              .isValid(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get())) {
            // A valid Torrilix license stored on the device is removed
            TorrilixLicenseStoreLite.getInstance().delete();
          }
        } else {
          Log.e("Fatal error: Successful purchase for wrong item");
        }
      }

    } else {
      Log.e("Error purchasing: " + responseCode);
    }
  }

  /**
   * Only logs the consume result; no license flags change here.
   */
  @Override
  public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    Log.i("Consume finished: " + purchaseToken + ". Result: " + billingResult.getDebugMessage());
    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
      Log.i("Consume finished: " + purchaseToken + ". Result: " + billingResult.getDebugMessage());
    } else {
      Log.e("Consume error: " + billingResult.getDebugMessage());
    }
  }

  /**
   * Rebuilds license state from the full list of owned purchases. Items are checked in list order,
   * in-app first. A verified in-app purchase clears the subscription fields and ends the loop, so
   * a subscription owned alongside it is ignored. If no item has a verified purchase, the license
   * is revoked and the recurring check cancelled.
   */
  @Override
  public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
    // Stays true unless some item has a verified purchase; it controls the revocation step after
    // the loop.
    boolean noMoreValidLicense = true;
    for (final GooglePlaySku item : LiteGooglePlayProductData.getItems()) {
      Purchase validPurchase = null;
      boolean containsValidPurchase = false;
      for (Purchase purchase : purchases) {
        if (!purchase.getSkus().contains(item.getSku())) {
          continue;
        }
        // The last matching purchase is kept unless a verified one is found first; validPurchase
        // is read only when containsValidPurchase is true.
        containsValidPurchase = verifyDeveloperPayload(purchase);
        validPurchase = purchase;
        if (containsValidPurchase) {
          // A purchase with a valid payload was found for this item
          break;
        }
      }

      Log.i(
          "User "
              + (containsValidPurchase ? "HAS" : "DOES NOT HAVE")
              + " item: "
              + item.getSku());
      if (containsValidPurchase) {
        if (item.getItemType().equalsIgnoreCase("inapp")) {
          GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.set(false);
          GooglePlayPurchasingStorage.PURCHASE_DATE.set(0L);
          // No new notification is sent when a valid license is already stored with purchase type
          // FULL; any other prior state triggers one.
          if (!(GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()
              && EndConsumerAccessChecker.getInstance().getPurchaseType() == PurchaseType.FULL)) {
            GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.set(true);
            EndConsumerAccessChecker.getInstance().informAboutAccessChange();
          }
          // Breaking here skips both the local license deletion below and any later items.
          noMoreValidLicense = false;
          // Inapp items override subscriptions, if both exist
          break;
        } else if (item.getItemType().equalsIgnoreCase("subs")) {
          GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.set(validPurchase.isAutoRenewing());
          GooglePlayPurchasingStorage.PURCHASE_DATE.set(validPurchase.getPurchaseTime());
          if (TorrilixApplication.getContext() != null
              && !Scheduler.isTaskScheduled(
                  TorrilixApplication.getContext(), CheckGoogleLicenseTask.class)) {
            Scheduler.scheduleRecurringLater(
                TorrilixApplication.getContext(), CheckGoogleLicenseTask.class);
          }
          // A verified subscription notifies listeners only when no license was stored before.
          if (!GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()) {
            GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.set(true);
            EndConsumerAccessChecker.getInstance().informAboutAccessChange();
          }
        }
        if (TorrilixLicenseStoreLite.getInstance()
            .isValid(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get())) {
          // A valid Torrilix license stored on the device is removed
          TorrilixLicenseStoreLite.getInstance().delete();
        }
        noMoreValidLicense = false;
      }
    }
    // Revocation notifies listeners only if a license was stored before, so repeated empty queries
    // stay quiet; the task is cancelled whenever it is still scheduled.
    if (noMoreValidLicense) {
      if (GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()) {
        GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.set(false);
        GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.set(false);
        GooglePlayPurchasingStorage.PURCHASE_DATE.set(0L);
        EndConsumerAccessChecker.getInstance().informAboutAccessChange();
      }
      if (TorrilixApplication.getContext() != null
          && Scheduler.isTaskScheduled(
              TorrilixApplication.getContext(), CheckGoogleLicenseTask.class)) {
        Scheduler.cancel(TorrilixApplication.getContext(), CheckGoogleLicenseTask.class);
      }
    }
    Log.i("Initial inventory query finished");
  }
}
