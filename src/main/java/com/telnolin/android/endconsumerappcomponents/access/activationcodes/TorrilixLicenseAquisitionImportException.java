/*
 * ActivationCodeException raised when a license key from the server cannot be imported into the
 * license store; the retry loop treats it as a failed attempt.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

public final class TorrilixLicenseAquisitionImportException extends ActivationCodeException {

   private static final long serialVersionUID = -1529250813959996644L;

   TorrilixLicenseAquisitionImportException(String pMessage) {
      super(pMessage);
   }
}
