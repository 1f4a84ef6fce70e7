/*
 * Obtains license keys from an activation code server over SOAP and imports them into a license
 * store, for three operations: a full license by activation code, a trial license, and a restore
 * of an existing license. init must run first to set the device identification and the ordered
 * product types to try. Each public operation hands an anonymous action to
 * performActivationCodeServerAction, which retries it across product types and email addresses
 * until one attempt succeeds. Successful imports raise a persisted counter, and full-license
 * imports also notify registered listeners.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes;

import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.PurchaseType;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class TorrilixLicenseAquirer {

   private static final String ACTIVATION_CODE_SERVER_URL = "https://scripts.vendor.example/cgi-bin/mobilesecuritylicense.cgi";

   /**
    * Filled by init in the order given; performActivationCodeServerAction tries the product types
    * in this order and stops at the first success.
    */
   private static final List<LicenseProductType> LICENSE_PRODUCT_TYPES = new ArrayList<LicenseProductType>();

   /**
    * Set by init and sent as the imei element of every request.
    */
   private static String staticDeviceIdentification;

   private static final SafeListenerCollection<Listener> LISTENERS = SafeListenerCollection
      .newInstance();

   /**
    * Notified only after acquire imports a full license; trial and restore imports do not notify.
    */
   public static interface Listener {
      void onLicenseSuccessfullyImported(ActivationCode pActivationCode);
   }

   /**
    * Invoked from inside the acquire action, after the import succeeded and before the counter is
    * incremented.
    */
   private static void notifyListenersLicenseSuccessfullyImported(
         final ActivationCode pActivationCode) {
      LISTENERS.iterate(new SafeListenerCollection.ListenerTask<Listener>() {
         @Override
         protected void doRun(final Listener pListener) {
            pListener.onLicenseSuccessfullyImported(pActivationCode);
         }
      });
   }

   // Escapes a value so that it can be placed inside an XML element
   private static String escapeXml(String pValue) {
      // A null value stays null, and the request concatenation then writes the text null into the
      // element. Example: a<b becomes a&lt;b.
      if (pValue == null) {
         return null;
      }
      // "&" must be replaced first; otherwise the ampersands added by the later replacements would
      // be escaped again, so "<" would become "&amp;lt;" instead of "&lt;".
      return pValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&apos;");
   }

   /**
    * Builds a getFull SOAP envelope by string concatenation, sends it, and wraps whatever text the
    * getFullReturn element holds in a LicenseKey. Email, device identification and code are
    * escaped, while the product type is inserted as is; a null activation code is sent as the text
    * null through String.valueOf. Any ActivationCodeServerException from sending or reading the
    * response propagates to the caller.
    */
   private static LicenseKey getLicenseKeyFromServer(LicenseProductType pProductType,
         ActivationCode pActivationCode, String pStaticDeviceIdentification, String pEmailAddress)
         throws ActivationCodeServerException {
      String reqIdentifier = "getFull"; //$NON-NLS-1$
      String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"https://scripts.vendor.example/mobilesecuritylicense\">\n" //$NON-NLS-1$
            + "<soapenv:Header/>\n" + "<soapenv:Body>\n" + "   <mob:getFull>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "      <product>" + pProductType.toString() + "</product>\n" + "      <email>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + escapeXml(pEmailAddress) + "</email>\n" + "      <imei>" + escapeXml(pStaticDeviceIdentification) //$NON-NLS-1$ //$NON-NLS-2$
            + "</imei>\n" + "      <code>" + escapeXml(String.valueOf(pActivationCode)) + "</code>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "   </mob:getFull>\n" + "</soapenv:Body>\n" + "</soapenv:Envelope>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      Log.i("SOAP Request for " + reqIdentifier); //$NON-NLS-1$
      Log.i("SOAP Request p: " + pProductType.toString()); //$NON-NLS-1$
      Log.i("SOAP Request m: " + pEmailAddress); //$NON-NLS-1$
      Log.i("SOAP Request id: " + pStaticDeviceIdentification); //$NON-NLS-1$
      String response = ActivationCodeServer.sendSoapRequest(ACTIVATION_CODE_SERVER_URL,
            reqIdentifier, request);
      String key = ActivationCodeServer.getSoapResponseElement(response, "getFullReturn"); //$NON-NLS-1$
      return new LicenseKey(key);
   }

   /**
    * Same shape as getLicenseKeyFromServer but for the getDemo operation, without a code element,
    * reading the key from getDemoReturn.
    */
   private static LicenseKey getTrialLicenseKeyFromServer(LicenseProductType pProductType,
         String pStaticDeviceIdentification, String pEmailAddress)
         throws ActivationCodeServerException {
      String reqIdentifier = "getDemo"; //$NON-NLS-1$
      String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"https://scripts.vendor.example/mobilesecuritylicense\">\n" //$NON-NLS-1$
            + "<soapenv:Header/>\n" + " <soapenv:Body>\n" + "    <mob:getDemo>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "       <product>" + pProductType.toString() + "</product>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "       <email>" + escapeXml(pEmailAddress) + "</email>\n" + "       <imei>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + escapeXml(pStaticDeviceIdentification) + "</imei>\n" + "    </mob:getDemo>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + " </soapenv:Body>\n" + "</soapenv:Envelope>"; //$NON-NLS-1$ //$NON-NLS-2$
      Log.i("SOAP Request for " + reqIdentifier); //$NON-NLS-1$
      Log.i("SOAP Request p: " + pProductType.toString()); //$NON-NLS-1$
      Log.i("SOAP Request m: " + pEmailAddress); //$NON-NLS-1$
      Log.i("SOAP Request id: " + pStaticDeviceIdentification); //$NON-NLS-1$
      String response = ActivationCodeServer.sendSoapRequest(ACTIVATION_CODE_SERVER_URL,
            reqIdentifier, request);
      String key = ActivationCodeServer.getSoapResponseElement(response, "getDemoReturn"); //$NON-NLS-1$
      return new LicenseKey(key);
   }

   /**
    * Same shape again for getExisting: only product, email and device identification are sent, and
    * the key comes from getExistingReturn. It always returns a LicenseKey object, never null.
    */
   private static LicenseKey getRestoredLicenseKeyFromServer(LicenseProductType pProductType,
         String pStaticDeviceIdentification, String pEmailAddress)
         throws ActivationCodeServerException {
      String reqIdentifier = "getExisting"; //$NON-NLS-1$
      String request = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:mob=\"https://scripts.vendor.example/mobilesecuritylicense\">\n" //$NON-NLS-1$
            + "<soapenv:Header/>\n" + "<soapenv:Body>\n" + "   <mob:getExisting>\n" //$NON-NLS-1$ //$NON-NLS-2$
            + "      <product>" + pProductType.toString() + "</product>\n" + "      <email>" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            + escapeXml(pEmailAddress) + "</email>\n" + "      <imei>" + escapeXml(pStaticDeviceIdentification) //$NON-NLS-1$ //$NON-NLS-2$
            + "</imei>\n" + "   </mob:getExisting>\n" + "</soapenv:Body>\n" + "</soapenv:Envelope>"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
      Log.i("SOAP Request for " + reqIdentifier); //$NON-NLS-1$
      Log.i("SOAP Request p: " + pProductType.toString()); //$NON-NLS-1$
      Log.i("SOAP Request m: " + pEmailAddress); //$NON-NLS-1$
      Log.i("SOAP Request id: " + pStaticDeviceIdentification); //$NON-NLS-1$
      String response = ActivationCodeServer.sendSoapRequest(ACTIVATION_CODE_SERVER_URL,
            reqIdentifier, request);
      String key = ActivationCodeServer.getSoapResponseElement(response, "getExistingReturn"); //$NON-NLS-1$
      return new LicenseKey(key);
   }

   /**
    * Run once per product type and email pair: returning true ends the search, returning false
    * moves on to the next pair, and an ActivationCodeException counts as a failed attempt.
    */
   private static abstract class ActivationCodeServerAction {
      protected abstract boolean execute(LicenseProductType pLicenseProductType,
            String pDeviceIdentification, String pEmailAddress) throws ActivationCodeException;
   }

   /**
    * Returns true on the first successful attempt and false when every attempt returned false. An
    * exception is only logged while more emails remain for the current product type. On the last
    * email it is rethrown, which also skips any later product types. Example with types A and B
    * and emails x and y: if A/x throws, A/y is tried; if A/y throws too, that exception propagates
    * and B is never tried. If A/x and A/y both return false, the loop goes on to B/x.
    */
   private static boolean performActivationCodeServerAction(
         ActivationCodeServerAction pActivationCodeServerAction, Set<String> pEmailAddresses)
         throws ActivationCodeException {
      // Checked before the loops so an empty set fails with a specific exception instead of
      // returning false.
      if (pEmailAddresses.isEmpty()) {
         throw new TorrilixLicenseAquisitionNoEmailException(
               "No email address found for the activation code server.");
      }
      // (note that we hold a list of "theoretical" license products here and
      // "try" against all of them...)
      for (LicenseProductType licenseProductType : LICENSE_PRODUCT_TYPES) {

         // Try the action with every given email address; only the last
         // failure is rethrown
         int i = 0;
         for (String emailAddress : pEmailAddresses) {
            try {
               Log.i("Trying to acquire license key for " + emailAddress + " / "
                     + licenseProductType);
               if (pActivationCodeServerAction.execute(licenseProductType,
                     staticDeviceIdentification, emailAddress)) {
                  return true;
               } else {
                  // i counts the emails already tried for this product type and restarts at 0 for
                  // each type, so i < size - 1 means another email is still left; the retry
                  // message is skipped on the last one.
                  if (i < pEmailAddresses.size() - 1) {
                     Log.w("Action was not successfull, will try again");
                  }
               }
            } catch (ActivationCodeException ace) {
               if (i < pEmailAddresses.size() - 1) {
                  Log.w("ActivationCodeServer action failed, will try again (cause: " + ace + ")");
               } else {
                  throw ace;
               }
            }
            ++i;
         }
      }
      return false;
   }

   /**
    * Raises the persisted count of licenses obtained from the server by one; called only after
    * acquire, acquireTrial or a successful tryToRestore has finished without an exception.
    */
   private static void incrementLocalLicenseCount() {
      TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER
         .set(TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get() + 1);
   }

   /**
    * The action either returns true or throws, so a failed import raises
    * TorrilixLicenseAquisitionImportException. As an ActivationCodeException it is caught by the
    * retry loop and retried with the next email address.
    */
   public static void acquire(final TorrilixLicenseStore pLicenseStore,
         final ActivationCode pActivationCode, Set<String> pEmailAddresses)
         throws ActivationCodeException {
      Log.i("Acquiring license using activation code");
      performActivationCodeServerAction(new ActivationCodeServerAction() {
         @Override
         protected boolean execute(LicenseProductType pLicenseProductType,
               String pDeviceIdentification, String pEmailAddress) throws ActivationCodeException {
            LicenseKey key = getLicenseKeyFromServer(pLicenseProductType, pActivationCode,
                  pDeviceIdentification, pEmailAddress);
            Log.i("License key successfully retrieved from activation code server");
            if (pLicenseStore.importFromString(key.toString())) {
               notifyListenersLicenseSuccessfullyImported(pActivationCode);
            } else {
               throw new TorrilixLicenseAquisitionImportException(
                     "Could not import license into license store");
            }
            return true;
         }
      }, pEmailAddresses);

      Log.i("License acquisition and import into license store succeeded");
      incrementLocalLicenseCount();
   }

   /**
    * Works like acquire but without an activation code and without notifying listeners.
    */
   public static void acquireTrial(final TorrilixLicenseStore pLicenseStore,
         Set<String> pEmailAddresses) throws ActivationCodeException {
      Log.i("Acquiring trial license");
      performActivationCodeServerAction(new ActivationCodeServerAction() {
         @Override
         protected boolean execute(LicenseProductType pLicenseProductType,
               String pDeviceIdentification, String pEmailAddress) throws ActivationCodeException {
            LicenseKey trialKey = getTrialLicenseKeyFromServer(pLicenseProductType,
                  pDeviceIdentification, pEmailAddress);
            Log.i("Trial license key successfully retrieved from activation code server");
            if (!pLicenseStore.importFromString(trialKey.toString())) {
               throw new TorrilixLicenseAquisitionImportException(
                     "Could not import trial license into license store");
            }
            // (if there is no exception, import succeeded)
            if (EndConsumerAccessChecker.getInstance().getPurchaseType() != PurchaseType.TRIAL) {
               // A purchase type other than TRIAL after the import only produces this warning; the
               // action still reports success.
               Log.w("The license which has been acquired is not a trial license");
            }
            return true;
         }
      }, pEmailAddresses);

      Log.i("Trial license acquisition and import into license store succeeded");
      incrementLocalLicenseCount();
   }

   /**
    * Unlike acquire and acquireTrial, a missing license is reported as false rather than as an
    * exception. Any server failure other than a wrong certificate makes the action return false,
    * so the loop moves on to the next email and product type. Returns true only after an import
    * succeeded, and only then increments the counter.
    */
   public static boolean tryToRestore(final TorrilixLicenseStore pLicenseStore,
         Set<String> pEmailAddresses) throws ActivationCodeException {
      Log.i("Trying to restore license");
      if (performActivationCodeServerAction(new ActivationCodeServerAction() {
         @Override
         protected boolean execute(LicenseProductType pLicenseProductType,
               String pDeviceIdentification, String pEmailAddress) throws ActivationCodeException {
            // note that we "try" with every license product type here
            LicenseKey restoredLicenseKey = null;
            try {
               restoredLicenseKey = getRestoredLicenseKeyFromServer(pLicenseProductType,
                     pDeviceIdentification, pEmailAddress);
            } catch (ActivationCodeServerWrongCertificateException ase) {
               // A wrong-certificate failure is rethrown as a new exception carrying the
               // original's toString text. This catch must come before the catch of Exception,
               // which would otherwise absorb it.
               throw new ActivationCodeServerWrongCertificateException(ase.toString());
            } catch (Exception e) {
               // any other failure means that nothing could be restored
               Log.w("License could not be restored: " + e);
               restoredLicenseKey = null;
            }
            // Null here only when the server call threw, since getRestoredLicenseKeyFromServer
            // always builds a LicenseKey.
            if (restoredLicenseKey == null) {
               Log.i("No license key could be restored");
               return false;
            }
            // only reached if the activation code server returned a license key
            Log.i("License key could be restored");
            // A failed import throws rather than returning false, so it goes through the loop's
            // exception handling instead of moving quietly to the next email.
            if (!pLicenseStore.importFromString(restoredLicenseKey.toString())) {
               throw new TorrilixLicenseAquisitionImportException(
                     "Could not import restored license into license store");
            }
            // (if there is no exception, import succeeded)
            return true;
         }
      }, pEmailAddresses)) {
         Log.i("Import of restored license into license store succeeded");
         incrementLocalLicenseCount();
         return true;
      } else {
         return false;
      }
   }

   /**
    * Listeners registered here receive onLicenseSuccessfullyImported only from acquire.
    */
   public static void addListener(Listener pListener) {
      LISTENERS.add(pListener);
   }

   public static void removeListener(Listener pListener) {
      LISTENERS.remove(pListener);
   }

   /**
    * Must be called before any acquisition. Each call replaces the device identification but
    * appends to the product types, so repeated calls add the same entries again and they are tried
    * again. With no product types, performActivationCodeServerAction tries nothing and returns
    * false.
    */
   public static void init(String pStaticDeviceIdentification, List<String> pLicenseProductTypes) {
      staticDeviceIdentification = pStaticDeviceIdentification;
      // (create the theoretical license product types the device could have)
      for (String licenseVersion : pLicenseProductTypes) {
         LICENSE_PRODUCT_TYPES.add(new LicenseProductType(licenseVersion));
      }
   }
}
