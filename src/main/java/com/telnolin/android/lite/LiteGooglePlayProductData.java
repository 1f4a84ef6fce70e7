package com.telnolin.android.lite;

import com.telnolin.android.googlebilling.GooglePlaySku;

import java.util.ArrayList;
import java.util.List;

/**
 * This class keeps the data needed to interact with Google's billing server for the product to be
 * bought.
 */
public final class LiteGooglePlayProductData {

  // Item SKUs in Google Play
  static final String ITEM =
      "com.torrilix.mobile.security.inapp.upgrade.full.a"; // in-app full license

  // Subscription ID for Google Play
  static final String ITEM_SUBSCRIPTION =
      "com.torrilix.mobile.security.subscription.upgrade.oneyear.a"; // Subscription one year
  public static final byte[] PUBLIC_KEY_TORRILIX = {0};

  private static final GooglePlaySku LITE_FULL =
      new GooglePlaySku(ITEM, GooglePlaySku.ItemType.INAPP, false);
  private static final GooglePlaySku LITE_FULL_ONE_YEAR =
      new GooglePlaySku(ITEM_SUBSCRIPTION, GooglePlaySku.ItemType.SUBSCRIPTION, false);

  private LiteGooglePlayProductData() {}

  static final List<GooglePlaySku> getItems() {
    List<GooglePlaySku> result = new ArrayList<>();
    result.add(LITE_FULL);
    result.add(LITE_FULL_ONE_YEAR);
    return result;
  }
}
