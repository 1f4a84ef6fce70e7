/*
 * Holds one license version string that is sent as the product value in server requests and
 * compared by value, so two instances with equal versions, or both with a null version, are equal.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

final class LicenseProductType {

   private final String licenseVersion;

   /**
    * A null version contributes 0, so it hashes to 31 (31 * 1 + 0), which matches equals treating
    * two null versions as equal.
    */
   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;
      result = prime * result
            + ((licenseVersion == null) ? 0 : licenseVersion.hashCode());
      return result;
   }

   @Override
   public boolean equals(Object pObj) {
      if (this == pObj) {
         return true;
      }
      if (pObj == null) {
         return false;
      }
      if (!(pObj instanceof LicenseProductType)) {
         return false;
      }
      LicenseProductType other = (LicenseProductType) pObj;
      if (licenseVersion == null) {
         if (other.licenseVersion != null) {
            return false;
         }
      } else if (!licenseVersion.equals(other.licenseVersion)) {
         return false;
      }
      return true;
   }

   LicenseProductType(String pLicenseVersion) {
      licenseVersion = pLicenseVersion;
   }

   @Override
   public String toString() {
      return licenseVersion;
   }
}
