/*
 * Setup screen for a Google Play in-app purchase, where the user buys, starts a trial or
 * continues. The Buy, Demo and Next buttons are enabled or disabled to match the license level. On
 * create the screen prepares the Play activation backend and starts license restoration. It then
 * registers with the shared GoogleLicensingScreenBackend and queries inventory, and finally sets
 * the button states or skips ahead if the license is already full. Billing callbacks arrive
 * through InAppListener and are posted to the UI thread as runnables, and activity results are
 * handed to the billing helper. An accepted code, a trial or a restored license launches the next
 * setup step.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.access.googlebilling.GoogleLicensingScreenBackend;
import com.torrilix.mobile.security.setup.SetupActivity;

import unnamed.ActivationCode;
import unnamed.AppSettings;
import unnamed.GooglePlayActivationBackend;
import unnamed.InAppErrorRunnable;
import unnamed.InAppListener;
import unnamed.InAppProduct;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.LicenseRestorationBackend;
import unnamed.LicenseRestoredRunnable;
import unnamed.LicenseRestorationListener;
import unnamed.Logger;
import unnamed.ProductPaidRunnable;
import unnamed.RestoreSuccessRunnable;
import unnamed.CodeSentListener;
import unnamed.ScreenHost;
import unnamed.SetupLauncher;
import unnamed.TrialBackend;
import unnamed.TrialListener;
import unnamed.UpgradeScreenRegistry;

public final class ElecomGoogleInAppSetupScreen extends SetupActivity
      implements InAppListener, CodeSentListener, LicenseRestorationListener, TrialListener
{
   private final TrialBackend torrilixTrialAcquisitionScreenBackend;
   public final GooglePlayActivationBackend activationCodeBackend;
   private final LicenseRestorationBackend licenseRestorationBackend;

   public ElecomGoogleInAppSetupScreen()
   {
      torrilixTrialAcquisitionScreenBackend = new TrialBackend(this, new ScreenHost(this));
      activationCodeBackend = new GooglePlayActivationBackend(this, new ScreenHost(this));
      licenseRestorationBackend = new LicenseRestorationBackend(this);
   }

   // region activity core functionality
   @Override
   public final void onCreateSetupActivity(Bundle savedInstanceState)
   {
      // The backend is prepared and restoration started before this screen registers for billing
      // callbacks.
      GooglePlayActivationBackend.prepare();

      licenseRestorationBackend.start();

      // The listener is registered before the inventory query so the query's results can reach
      // this screen.
      GoogleLicensingScreenBackend.getInstance().addListener(this);
      GoogleLicensingScreenBackend.getInstance().queryInventory();

      if (LicenseManager.getInstance().getLicenseLevel() == LicenseLevel.ALL_FEATURES)
      {
         // License is already set up at this point so go to the next screen
         goToNextScreen();
      }

      else
      {
         // A trial leaves Buy and Next enabled and disables Demo. No license enables Buy and Demo
         // and disables Next.
         if (LicenseManager.getInstance().getLicenseLevel() == LicenseLevel.TRIAL)
         {
            // trial is active, disable trial button
            disableTrialButton();
         }
         else
         {
            enableBuyAndTrialButton();
         }
      }
   }

   @Override
   protected final void onResumeSetupActivity()
   {
      // nothing to do here
   }

   @Override
   protected final void onDestroySetupActivity()
   {
      // Unregisters from the shared billing singleton so it no longer calls back into this
      // destroyed screen.
      activationCodeBackend.stop();
      GoogleLicensingScreenBackend.getInstance().removeListener(this);
   }

   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_in_app_purchase_screen;
   }
   // endregion

   // region trial button handling
   public final void onBackClicked(View v)
   {
      super.onBackPressed();
   }

   public final void onTrialClicked(View v)
   {
      torrilixTrialAcquisitionScreenBackend.requestTrial();
   }

   @Override
   public final void onTrialLicenseSuccessfullyObtained()
   {
      // The trial button is disabled first, then setup moves on.
      Logger.info("Setup screen: Trial license obtained");

      disableTrialButton();
      SetupLauncher.getInstance().launchNext(this);
   }

   /**
    * Final state: Buy on, Demo off, Next on.
    */
   private void disableTrialButton()
   {
      View layout = findViewById(R.id.inAppPurchaseLayout);
      // The assert only runs when assertions are enabled; otherwise a missing layout throws
      // NullPointerException at the next findViewById.
      assert (layout != null);

      Button buyButton = (Button) layout.findViewById(R.id.inAppButtonBuy);
      buyButton.setEnabled(true);
      Button demoButton = (Button) layout.findViewById(R.id.inAppButtonDemo);
      demoButton.setEnabled(false);
      Button nextButton = (Button) layout.findViewById(R.id.inAppButtonNext);
      nextButton.setEnabled(true);
   }

   /**
    * Final state: Buy on, Demo on, Next off.
    */
   private void enableBuyAndTrialButton()
   {
      View layout = findViewById(R.id.inAppPurchaseLayout);
      assert (layout != null);

      Button buyButton = (Button) layout.findViewById(R.id.inAppButtonBuy);
      buyButton.setEnabled(true);
      Button demoButton = (Button) layout.findViewById(R.id.inAppButtonDemo);
      demoButton.setEnabled(true);
      Button nextButton = (Button) layout.findViewById(R.id.inAppButtonNext);
      nextButton.setEnabled(false);
   }
   // endregion

   // region Google Play handling
   @Override
   protected final boolean doOnActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Returns true only when the billing helper consumed the result; false leaves it to the
      // caller.
      Logger.debug("doOnActivityResult(" + requestCode + "," + resultCode + "," + data);

      // Pass on the activity result to the helper for handling
      if (!GoogleLicensingScreenBackend.getInstance().getBillingHelper()
            .handleActivityResult(requestCode, resultCode, data))
      {
         return false;
      }
      else
      {
         Logger.debug("onActivityResult handled by IABUtil.");
         return true;
      }
   }

   public final void onContactPlayStoreClicked(View v)
   {
      // If a stored activation code exists, the previous transaction is retried by replaying
      // onProductPaid with the stored order ID, so no new purchase flow starts.
      if (ActivationCode.isPresent(AppSettings.getInstance().getStoredActivationCode()))
      {
         String orderId = AppSettings.getInstance().getStoredOrderId();
         Logger.info("Setup screen: Existing code found, retrying previous transaction. OrderId: " + orderId);
         this.onProductPaid(orderId);
      }
      else
      {
         GoogleLicensingScreenBackend.getInstance().launchPurchaseFlow(this, getGooglePlayitem());
      }
   }

   /**
    * Created lazily and cached until onInAppLicenseValid or goToNextScreen sets it to null; the
    * next call then builds a fresh item from the registry.
    */
   public final InAppProduct getGooglePlayitem()
   {
      if (googlePlayItem == null)
      {
         googlePlayItem = UpgradeScreenRegistry.createGooglePlayItem();
      }
      return googlePlayItem;
   }

   private void resetGooglePlayItem()
   {
      googlePlayItem = null;
   }

   private InAppProduct googlePlayItem = null;
   boolean licenseRestored = false;

   /**
    * Moves on whatever the license state; the button's enabled state is the only gate.
    */
   public final void onInAppButtonNextClicked(View v)
   {
      SetupLauncher.getInstance().launchNext(this);
   }

   // region InAppListener
   @Override
   public final void onInAppLicenseValid()
   {
      Logger.info("Setup screen: License valid");

      // Drops the cached item and sets the final button states, but does not launch the next step;
      // the user continues with Next.
      googlePlayItem = null;
      disableButtons();
   }

   /**
    * Final state: Buy off, Demo off, Next on.
    */
   private void disableButtons()
   {
      View layout = findViewById(R.id.inAppPurchaseLayout);
      assert (layout != null);

      Button buyButton = (Button) layout.findViewById(R.id.inAppButtonBuy);
      buyButton.setEnabled(false);
      Button demoButton = (Button) layout.findViewById(R.id.inAppButtonDemo);
      demoButton.setEnabled(false);
      Button nextButton = (Button) layout.findViewById(R.id.inAppButtonNext);
      nextButton.setEnabled(true);
   }

   @Override
   public final void onCodeSuccessfullySent()
   {
      Logger.info("Setup screen: code sent");
      // activation code was accepted, goto next screen
      goToNextScreen();
   }

   /**
    * Used when the license is already full, when a code is accepted, or when a license is
    * restored. It clears the item and locks the buttons before launching the next step.
    */
   private void goToNextScreen()
   {
      googlePlayItem = null;
      disableButtons();
      SetupLauncher.getInstance().launchNext(this);
   }

   @Override
   public final void onProductPaid(final String orderId)
   {

      Logger.info("Setup screen: product paid. OrderId:  " + orderId);
      // The paid order ID is handed to a runnable posted with runOnUiThread.
      runOnUiThread(new ProductPaidRunnable(this, orderId));
   }

   @Override
   public final void showInAppErrorDialog(String message)
   {
      // Posted through getActivity(), unlike the other callbacks, which call runOnUiThread
      // directly.
      this.getActivity().runOnUiThread(new InAppErrorRunnable(this, message));
   }

   @Override
   public final void onInAppRestoreFinished()
   {
      // nothing to do here
   }

   @Override
   public final void onInAppLicenseRestored(final String orderId)
   {
      Logger.info("Setup screen: License restored. OrderId: " + orderId);
      runOnUiThread(new LicenseRestoredRunnable(this, orderId));
   }

   @Override
   public final void onTorrilixLicenseRestoredSuccessfully()
   {
      // Posts the restore-success runnable, then clears the item, sets the final button states and
      // launches the next step.
      runOnUiThread(new RestoreSuccessRunnable(this));
      goToNextScreen();
   }
   // endregion
   // endregion
}
