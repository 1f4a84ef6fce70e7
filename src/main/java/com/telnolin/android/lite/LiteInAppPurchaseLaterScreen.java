/*
 * Upgrade screen offering the full in-app license, the one-year subscription, and a link to manage
 * an active subscription in the Play Store. On create it registers with LiteGoogleLicensing as a
 * frontend and with EndConsumerAccessChecker as an access listener. It unregisters both on
 * destroy. Which buttons show, and what the full-license button does, follow the stored license
 * flags each time updateButtons runs. Licensing callbacks arrive through onAccessChanged, onError
 * and onReadyToPurchase, and each posts its UI work to the handler.
 */
package com.telnolin.android.lite;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.mainscreen.MainScreen;
import com.telnolin.android.googlebilling.GoogleLicensing;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.guicomponents.TorrilixActivity;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;

public final class LiteInAppPurchaseLaterScreen extends TorrilixActivity
    implements GoogleLicensing.Frontend, AccessEventListener {

  /**
   * Built while the activity is constructed, so posted work runs on that thread's looper, the main
   * thread.
   */
  private final Handler handler = new Handler();

  /**
   * Lets onReadyToPurchase rebuild the buttons only once after each init.
   */
  private boolean abandonedPreparationAttemptsResumed = false;

  @Override
  protected int getLayout() {
    return R.layout.torrilix_in_app_purchase_later_screen;
  }

  @Override
  protected void doOnCreate(Bundle savedInstanceState) {
    this.init();
  }

  /**
   * Registers the licensing and access listeners, sets up the action bar and buttons from the
   * stored flags, then requests prices. The description text is filled only if both price queries
   * come back.
   */
  protected void init() {

    LiteGoogleLicensing.getInstance().initialize(this);
    LiteGoogleLicensing.getInstance().registerFrontend(this);
    EndConsumerAccessChecker.getInstance().addEventListener(this);
    showActionBarIcon(true);

    setActionBarIcon(TorrilixApplication.getAppIconId());
    ((TextView) findViewById(com.telnolin.android.guicomponents.R.id.actionbar_title))
        .setText(getString(R.string.main_menu_upgrade));


    updateButtons();
    setActionBarClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent mainScreenIntent = new Intent(getActivity(), MainScreen.class);
        // SINGLE_TOP reuses the main screen if it is already on top instead of starting another
        // copy.
        mainScreenIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        getActivity().startActivity(mainScreenIntent);
      }
    });

    abandonedPreparationAttemptsResumed = false;

    // The subscription price fills the first format argument and the in-app price the second. A
    // product missing from the results yields null for its argument.
    LiteGoogleLicensing.getInstance().getPrices(
            getActivity(),
            LiteGooglePlayProductData.ITEM,
            LiteGooglePlayProductData.ITEM_SUBSCRIPTION,
            prices -> runOnUiThread(() -> ((TextView) findViewById(R.id.license_description)).setText(
                    getString(R.string.license_description, prices.get(LiteGooglePlayProductData.ITEM_SUBSCRIPTION), prices.get(LiteGooglePlayProductData.ITEM))))
    );
  }

  /**
   * With auto-renew on, the full-license button only shows a warning. The one-year button shows
   * only when not auto-renewing and PURCHASE_DATE is 0. The manage button shows only with a valid
   * license and a positive purchase date, so an in-app license (date set to 0) hides it.
   */
  private void updateButtons() {
    Button buttonFull = (Button) findViewById(R.id.inAppButtonBuyFull);
    if (!GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.get()) {
      buttonFull.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // here take action to prepare for in-app purchase
              buyFullLicense();
            }
          });
    } else {
      buttonFull.setOnClickListener(
          new View.OnClickListener() {

            @Override
            public void onClick(View v) {
              Toast.makeText(
                      LiteInAppPurchaseLaterScreen.this.getActivity(),
                      LiteInAppPurchaseLaterScreen.this.getString(R.string.subscription_warning),
                      Toast.LENGTH_LONG)
                  .show();
            }
          });
    }
    Button buttonOneYear = (Button) findViewById(R.id.inAppButtonBuyOneYear);
    buttonOneYear.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // here take action to prepare for in-app purchase
            buyOneYearLicense();
          }
        });
    buttonOneYear.setVisibility(
        (!GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.get()
                && GooglePlayPurchasingStorage.PURCHASE_DATE.get() == 0)
            ? View.VISIBLE
            : View.GONE);
    Button deactivateOneYearLicense = (Button) findViewById(R.id.deactivateOneYearLicense);
    deactivateOneYearLicense.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            deactivateOneYearLicense();
          }
        });
    deactivateOneYearLicense.setVisibility(
        (!GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()
                    || GooglePlayPurchasingStorage.PURCHASE_DATE.get() <= 0)
            ? View.GONE
            : View.VISIBLE);
    Button buttonNext = (Button) findViewById(R.id.inAppButtonNext);
    buttonNext.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            onNextClicked();
          }
        });
  }

  private void deactivateOneYearLicense() {
    // Opens the Play Store subscription page for this app's package and subscription SKU.
    Intent browserIntent =
        new Intent(
            Intent.ACTION_VIEW,
            Uri.parse(
                "https://play.google.com/store/account/subscriptions?sku="
                    + LiteGooglePlayProductData.ITEM_SUBSCRIPTION
                    + "&package="
                    + getActivity().getPackageName()));
    startActivity(browserIntent);
  }

  @Override
  protected void doOnDestroy() {
    LiteGoogleLicensing.getInstance().unregisterFrontend(this);
    EndConsumerAccessChecker.getInstance().removeEventListener(this);
  }

  private void onNextClicked() {
  }

  /**
   * The "inapp" and "subs" strings must match the types startPurchase and the result handlers
   * compare against.
   */
  public void buyFullLicense() {
    LiteGoogleLicensing.getInstance()
            .startPurchase(this, LiteGooglePlayProductData.ITEM, "inapp");
  }

  public void buyOneYearLicense() {
    LiteGoogleLicensing.getInstance()
            .startPurchase(this, LiteGooglePlayProductData.ITEM_SUBSCRIPTION, "subs");
  }

  @Override
  public void onAccessChanged() {
    // Reacts only when a license is now held, either one-off (purchase date 0) or auto-renewing;
    // other changes, such as revocation, leave the screen as is.
    if ((GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()
            && GooglePlayPurchasingStorage.PURCHASE_DATE.get() == 0)
        || (GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()
            && GooglePlayPurchasingStorage.LICENSE_IS_AUTORENEWED.get())) {
      handler.post(
          new Runnable() {

            @Override
            public void run() {
              // Disables both buy buttons and enables next, then rebuilds the listeners and
              // visibility from the new flags.
              enableButtons(false, true);
              updateButtons();
            }
          });
    }
  }

  @Override
  public void onError(final GoogleLicensing.ErrorType reason) {
    handler.post(
        new Runnable() {

          @Override
          public void run() {
            enableButtons(true, false);
            // With no mail account on the device and no stored activation email, the no-email
            // message is shown whatever the reason. Otherwise the message is looked up from the
            // error type.
            int errorMessageId = R.string.licensing_error_no_email;
            if (EmailUtilities.mailAccountsRegisteredOnDevice()
                || (!EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get().isEmpty())) {
              errorMessageId = GoogleLicensingFrontendErrors.getErrorMessageId(reason);
            }
            Toast.makeText(
                    LiteInAppPurchaseLaterScreen.this.getActivity(),
                    LiteInAppPurchaseLaterScreen.this.getString(errorMessageId),
                    Toast.LENGTH_LONG)
                .show();
          }
        });
  }

  @Override
  public void onReadyToPurchase() {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            enableButtons(true, false);
            // Only the first ready signal after init rebuilds the buttons; later ones just
            // re-enable purchasing.
            if (!abandonedPreparationAttemptsResumed) {
              abandonedPreparationAttemptsResumed = true;
              updateButtons();
            }
          }
        });
  }

  /**
   * Finds the buttons inside the purchase layout; the first flag sets both buy buttons and the
   * second sets the next button.
   */
  private void enableButtons(boolean buttonPurchase, boolean buttonNext) {
    View parent = findViewById(R.id.inAppPurchaseLayout);

    ((Button) parent.findViewById(R.id.inAppButtonBuyFull)).setEnabled(buttonPurchase);
    ((Button) parent.findViewById(R.id.inAppButtonBuyOneYear)).setEnabled(buttonPurchase);

    ((Button) parent.findViewById(R.id.inAppButtonNext)).setEnabled(buttonNext);
  }
}
