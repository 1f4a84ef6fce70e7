/*
 * Wraps a license key string returned by the activation code server; toString yields that raw
 * string unchanged.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

final class LicenseKey {

   private final String key;

   LicenseKey(String pKey) {
      key = pKey;
   }

   @Override
   public String toString() {
      return key;
   }

}
