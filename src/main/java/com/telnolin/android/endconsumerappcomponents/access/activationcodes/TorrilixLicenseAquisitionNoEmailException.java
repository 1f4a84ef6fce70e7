/*
 * ActivationCodeException raised before any server contact when the set of email addresses to try
 * is empty.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

public final class TorrilixLicenseAquisitionNoEmailException extends ActivationCodeException {

   private static final long serialVersionUID = 5105599175833296771L;

   TorrilixLicenseAquisitionNoEmailException(String pMessage) {
      super(pMessage);
   }
}
