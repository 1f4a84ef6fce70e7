package com.telnolin.android.lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.telnolin.android.commonappcomponents.scheduling.Scheduler;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * Google Play purchase through the billing stand-in, which answers unpaid. A paid purchase is
 * built by the tests alone and handed to the licensing class's own purchases-updated callback.
 */
@RunWith(RobolectricTestRunner.class)
public class LiteGooglePurchaseTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BillingClient.putProduct(BillingClient.ProductType.INAPP, LiteGooglePlayProductData.ITEM, "4,99 €");
        BillingClient.putProduct(BillingClient.ProductType.SUBS, LiteGooglePlayProductData.ITEM_SUBSCRIPTION, "9,99 €");
        EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.set("user@example.com");
        // Access as a licensed version computes it: from the licence store and Play purchases.
        EndConsumerAccessChecker.init(new AccessCheckerImplementationLite());
        EndConsumerAccessChecker.getInstance().informAboutAccessChange();
    }

    /** A purchase as Google Play reports it after payment; only tests make one. */
    private static Purchase paidPurchase(String sku, long purchaseTime, String developerPayload) {
        return new Purchase(Collections.singletonList(sku), purchaseTime, true, developerPayload);
    }

    @Test
    public void purchaseShowsStorePricesAndEndsUnpaid() {
        LiteGoogleInAppSetupScreen screen = Robolectric.buildActivity(LiteGoogleInAppSetupScreen.class).setup().get();
        assertEquals(screen.getString(R.string.license_description, "9,99 €", "4,99 €"),
                ((TextView) screen.findViewById(R.id.license_description)).getText().toString());

        screen.findViewById(R.id.inAppButtonBuyFull).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(screen.getString(R.string.licensing_error_google_billing_not_supported), ShadowToast.getTextOfLatestToast());
        assertFalse(GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get());
        assertEquals(PurchaseType.FREE, EndConsumerAccessChecker.getInstance().getPurchaseType());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void paidSubscriptionIsRecorded() {
        LiteGoogleLicensing.getInstance().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(paidPurchase(LiteGooglePlayProductData.ITEM_SUBSCRIPTION, 1700000000000L, "")));

        assertTrue(GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get());
        assertTrue(GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.get());
        assertEquals(1700000000000L, (long) GooglePlayPurchasingStorage.PURCHASE_DATE.get());
        assertTrue(Scheduler.isTaskScheduled(application, CheckGoogleLicenseTask.class));
        assertEquals(PurchaseType.FULL_ONE_YEAR, EndConsumerAccessChecker.getInstance().getPurchaseType());
    }

    @Test
    public void purchaseWithForeignPayloadIsNotRecorded() {
        LiteGoogleLicensing.getInstance().onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK, ""),
                Collections.singletonList(paidPurchase(LiteGooglePlayProductData.ITEM, 1700000000000L, "other app")));

        assertFalse(GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get());
        assertEquals(PurchaseType.FREE, EndConsumerAccessChecker.getInstance().getPurchaseType());
    }
}
