/*
 * Setup step offering two Google Play purchases: a one-time full license and a one-year
 * subscription. On create it initialises LiteGoogleLicensing, registers as its frontend and as an
 * access listener, skips ahead if a Play license is already stored, and fetches both prices for
 * the description. Purchases finish indirectly: when access changes and the Play flag is set,
 * onAccessChanged disables the buttons and advances setup. Callback work is posted through a
 * Handler so that views are touched on the activity's thread, and both listeners are removed in
 * onDestroySetupActivity.
 */
package com.telnolin.android.lite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.commonappcomponents.access.AccessEventListener;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.googlebilling.GoogleLicensing;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.internal.utils.Log;

public final class LiteGoogleInAppSetupScreen extends SetupActivity implements GoogleLicensing.Frontend, AccessEventListener
{
    private final boolean disableBackButton = false;

    /**
     * Created during construction with no looper argument, so it binds to the constructing
     * thread's looper, and posts from callbacks run there.
     */
    private final Handler handler = new Handler();

    private boolean abandonedPreparationAttemptsResumed = false;

    @Override
    public void onBackPressed()
    {
        if ( ! disableBackButton )
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreateSetupActivity( Bundle savedInstanceState )
    {
        LiteGoogleLicensing.getInstance().initialize( this );
        LiteGoogleLicensing.getInstance().registerFrontend( this );
        EndConsumerAccessChecker.getInstance().addEventListener( this );
        abandonedPreparationAttemptsResumed = false;

        // Does not return early, so the price request below still runs after advancing is
        // requested.
        if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() )
        {
            SetupActivityOrder.getInstance().goToNextActivity( this );
        }

        // The prices map is keyed by product id. The subscription price fills the first format
        // argument and the full price the second. The callback touches views, so its work is moved
        // to the UI thread.
        LiteGoogleLicensing.getInstance().getPrices(
                getActivity(),
                "com.torrilix.mobile.security.inapp.upgrade.full.a",
                "com.torrilix.mobile.security.subscription.upgrade.oneyear.a",
                prices -> runOnUiThread( () -> {
                    ( (TextView) findViewById( R.id.license_description ) ).setText(
                            getString( R.string.license_description,
                                    prices.get(
                                            "com.torrilix.mobile.security.subscription.upgrade.oneyear.a" ),
                                    prices.get(
                                            "com.torrilix.mobile.security.inapp.upgrade.full.a" ) ) );
                } ) );
    }

    @Override
    protected void onResumeSetupActivity()
    {
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }

    @Override
    protected void onDestroySetupActivity()
    {
        LiteGoogleLicensing.getInstance().unregisterFrontend( this );
        EndConsumerAccessChecker.getInstance().removeEventListener( this );
    }

    @Override
    protected int getLayout()
    {
        return R.layout.torrilix_in_app_purchase_screen;
    }

    @Override
    protected void doOnActivityResult( int requestCode, int resultCode, Intent data )
    {
        // Only logs the result; setup advances through onAccessChanged.
        Log.i( "doOnActivityResult(" + requestCode + "," + resultCode + "," + data );
    }

    public void buyFullLicense( View view )
    {
        // The third argument names the Play product type: "inapp" for the one-time full license,
        // "subs" for the subscription below.
        LiteGoogleLicensing.getInstance().startPurchase(
                this, "com.torrilix.mobile.security.inapp.upgrade.full.a",
                "inapp" );
    }

    public void buyOneYearLicense( View view )
    {
        LiteGoogleLicensing.getInstance().startPurchase(
                this, "com.torrilix.mobile.security.subscription.upgrade.oneyear.a",
                "subs" );
    }

    @Override
    public void onAccessChanged()
    {
        // Ignores access changes that do not leave a valid Play license, such as a license-store
        // change with no purchase.
        if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() )
        {
            handler.post( new Runnable()
            {
                @Override
                public void run()
                {
                    final View layout = findViewById( R.id.inAppPurchaseLayout );
                    // The layout may be missing once the view is gone; setup advances either way.
                    if ( layout != null )
                    {
                        ( (Button) layout.findViewById( R.id.inAppButtonBuyFull ) ).setEnabled( false );
                        ( (Button) layout.findViewById( R.id.inAppButtonBuyOneYear ) ).setEnabled( false );
                    }
                    SetupActivityOrder.getInstance().goToNextActivity( LiteGoogleInAppSetupScreen.this );
                }
            } );
        }
    }

    @Override
    public void onError( GoogleLicensing.ErrorType errorType )
    {
        handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                int messageId;
                // Shows the mapped error when a mail account is registered on the device or an
                // activation email is stored. Otherwise, for example with no accounts and an empty
                // stored email, it shows the no-email message.
                if ( EmailUtilities.mailAccountsRegisteredOnDevice() ||
                        ! EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get().isEmpty() )
                {
                    messageId = GoogleLicensingFrontendErrors.getErrorMessageId( errorType );
                }
                else
                {
                    messageId = R.string.licensing_error_no_email;
                }
                Toast.makeText( LiteGoogleInAppSetupScreen.this, getString( messageId ), Toast.LENGTH_LONG ).show();
            }
        } );
    }

    @Override
    public void onReadyToPurchase()
    {
        handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                // Both buttons are enabled only once licensing reports that it is ready to
                // purchase.
                findViewById( R.id.inAppButtonBuyFull      ).setEnabled( true );
                findViewById( R.id.inAppButtonBuyOneYear ).setEnabled( true );
                if ( ! abandonedPreparationAttemptsResumed )
                {
                    abandonedPreparationAttemptsResumed = true;
                }
            }
        } );
    }
}
