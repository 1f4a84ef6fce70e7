/*
 * In-app fragment that offers a Google Play upgrade. init builds the activation backend once,
 * using the hosting TorrilixActivity, then prepares it, registers with the shared billing
 * singleton and wires the Buy and Next buttons to listener objects. cleanup stops the backend and
 * unregisters. Purchase, restore and error callbacks are posted to the activity's UI thread as
 * runnables. A valid license or an accepted code disables Buy, enables Next and drops the cached
 * product.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.access.googlebilling.GoogleLicensingScreenBackend;
import com.torrilix.mobile.security.fragments.buylater.ThanksForUpgradingLaterScreen;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.ActivationCode;
import unnamed.AppSettings;
import unnamed.BuyClickListener;
import unnamed.CodeSentListener;
import unnamed.GooglePlayActivationBackend;
import unnamed.InAppListener;
import unnamed.InAppProduct;
import unnamed.Logger;
import unnamed.NextClickListener;
import unnamed.ScreenHost;
import unnamed.UpgradeErrorRunnable;
import unnamed.UpgradeLicenseRestoredRunnable;
import unnamed.UpgradeProductPaidRunnable;
import unnamed.UpgradeScreenRegistry;

public final class ElecomGoogleUpgradeScreen extends TorrilixFragment implements InAppListener, CodeSentListener
{

   private InAppProduct googlePlayItem;
   /**
    * Null until init runs; init builds it only while it is null, so repeated init calls reuse one
    * backend.
    */
   public GooglePlayActivationBackend activationCodeBackend = null;

   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_google_upgrade_screen;
   }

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

   @Override
   protected final void init()
   {
      if (activationCodeBackend == null)
      {
         // The cast requires the host activity to be a TorrilixActivity; any other host throws
         // ClassCastException.
         TorrilixActivity torrilix = (TorrilixActivity) getActivity();
         activationCodeBackend = new GooglePlayActivationBackend(this, new ScreenHost(torrilix));
      }

      GooglePlayActivationBackend.prepare();
      GoogleLicensingScreenBackend.getInstance().addListener(this);

      // Each button is wired only if the layout contains it; a missing button is silently left
      // without a listener.
      Button BuyButton = (Button) this.findViewById(R.id.inAppButtonBuy);
      if (BuyButton != null)
      {
         BuyButton.setOnClickListener(new BuyClickListener(this));
      }

      Button nextButton = (Button) this.findViewById(R.id.inAppButtonNext);
      if (nextButton != null)
      {
         nextButton.setOnClickListener(new NextClickListener(this));
      }
   }

   /**
    * Swaps this fragment for the thanks-for-upgrading-later screen.
    */
   private void onNextClicked()
   {
      replaceFragment(ThanksForUpgradingLaterScreen.class);
   }

   @Override
   protected final void cleanup()
   {
      // Requires init to have run; if the backend is still null this throws NullPointerException.
      activationCodeBackend.stop();
      GoogleLicensingScreenBackend.getInstance().removeListener(this);
   }

   @Override
   protected final boolean doOnActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Unlike the setup screen, this asks the licensing singleton itself to handle the result,
      // and returns true only when it did.
      Logger.debug("doOnActivityResult(" + requestCode + "," + resultCode + "," + data);

      // Pass on the activity result to the helper for handling
      if (!GoogleLicensingScreenBackend.getInstance().handleActivityResult(requestCode, resultCode, data))
      {
         return false;
      }
      else
      {
         Logger.debug("doOnActivityResult handled by IABUtil.");
         return true;
      }

   }

   /*
    * Called when the 'Contact Play Store' button is clicked.
    */
   public final void onContactPlayStoreClicked(View v)
   {
      // A stored activation code means a previous payment is replayed through onProductPaid with
      // the stored order ID instead of starting a new purchase.
      if (ActivationCode.isPresent(AppSettings.getInstance().getStoredActivationCode()))
      {
         Logger.info("Upgrade screen: Existing code found, retrying previous transaction");
         this.onProductPaid(AppSettings.getInstance().getStoredOrderId());
      }
      else
      {
         GoogleLicensingScreenBackend.getInstance().launchPurchaseFlow(this.getActivity(), getGooglePlayitem());
      }
   }

   @Override
   public final void onInAppLicenseValid()
   {
      // Buy off and Next on. The cached product is dropped so any later purchase builds a fresh
      // item.
      View layout = findViewById(R.id.inAppPurchaseLayout);
      assert (layout != null);

      Button buyButton = (Button) layout.findViewById(R.id.inAppButtonBuy);
      buyButton.setEnabled(false);

      Button nextButton = (Button) layout.findViewById(R.id.inAppButtonNext);
      nextButton.setEnabled(true);
      this.resetGooglePlayItem();

   }

   @Override
   public final void onInAppLicenseRestored(final String orderId)
   {
      Logger.info("Upgrade Screen: License restored. OrderId: " + orderId);
      // getActivity() is null once the fragment is detached, so a callback arriving then would
      // throw here and in the other posting callbacks.
      getActivity().runOnUiThread(new UpgradeLicenseRestoredRunnable(this, orderId));
   }

   @Override
   public final void showInAppErrorDialog(String message)
   {
      getActivity().runOnUiThread(new UpgradeErrorRunnable(this, message));
   }

   @Override
   public final void onInAppRestoreFinished()
   {
      // nothing to do here
   }

   @Override
   public final void onProductPaid(final String orderId)
   {
      Logger.info("Upgrade screen: producdt paid. OrderId: " + orderId);
      getActivity().runOnUiThread(new UpgradeProductPaidRunnable(this, orderId));
   }

   @Override
   public final void onCodeSuccessfullySent()
   {
      // An accepted code is handled exactly like a valid license.
      onInAppLicenseValid();
   }
}
