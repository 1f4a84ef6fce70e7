/*
 * Fragment that sends the user to the in-app store for an activation code while license
 * restoration runs from init until cleanup. init starts restoration and wires the store button,
 * and cleanup stops it. When restoration succeeds, the fragment loads the main screen.
 */
package com.torrilix.mobile.security.productspecific.elecom;

import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.fragments.buylater.TorrilixActivationCodeLaterScreen;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.LicenseRestorationBackend;
import unnamed.LicenseRestorationListener;
import unnamed.UseStoreClickListener;

public final class ElecomShopUpgradeScreen extends TorrilixFragment implements LicenseRestorationListener
{

   /**
    * Built with this fragment as the listener, so a success reaches
    * onTorrilixLicenseRestoredSuccessfully.
    */
   private final LicenseRestorationBackend licenseRestorationBackend = new LicenseRestorationBackend(this);

   @Override
   protected final int getLayout()
   {
      return R.layout.elecom_shop_upgrade_screen;
   }

   @Override
   protected final void init()
   {
      licenseRestorationBackend.start();

      Button useTorrilixStoreButton = (Button) this.findViewById(R.id.useTorrilixStore);
      assert (useTorrilixStoreButton != null);
      useTorrilixStoreButton.setOnClickListener(new UseStoreClickListener(this));
   }

   @Override
   protected final void cleanup()
   {
      licenseRestorationBackend.stop();
   }

   /**
    * Loads the activation-code-later fragment.
    */
   private void useTorrilixStore()
   {
      loadFragment(TorrilixActivationCodeLaterScreen.class);
   }

   @Override
   public final void onTorrilixLicenseRestoredSuccessfully()
   {
      loadMainScreen();
   }
}
