/*
 * Decides which EndConsumerAccess the app grants. doGetAccess first asks isValid, which passes on
 * the stored Google Play flag or on TorrilixLicenseStoreLite validity for the activation email; if
 * neither holds, the result is free or free-after-full-or-trial depending on whether a license was
 * ever held. With a valid Play flag, the stored purchase date picks full or one-year access.
 * Otherwise the license store's metadata picks trial or full with its expiry. The constructor
 * registers the instance with TorrilixLicenseStore, so onTorrilixLicenseChanged can tell the
 * shared EndConsumerAccessChecker that access may have changed.
 */
package com.telnolin.android.lite;

import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.ikaruslicensing.EndConsumerAccess;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessCheckerImplementation;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStoreListener;
import com.telnolin.android.internal.utils.Log;

import java.util.Date;

/**
 * Works out the end-consumer access level. A Google Play purchase takes priority over an Torrilix
 * license. The checker listens to the license store so that access is recomputed whenever the
 * license changes.
 */
final class AccessCheckerImplementationLite
    extends EndConsumerAccessCheckerImplementation
    implements TorrilixLicenseStoreListener
{
    /**
     * Whole-string regex used by hasTrialVersion: it matches any serial whose second character is
     * D. For example "AD42" matches, while "DA42" and "D" do not.
     */
    private static final String DEMO_CHECK = "^.D.*$";

    /**
     * True if the activation-code server ever returned a license (counter above zero) or the Play
     * flag is set; this picks between the two free access kinds when nothing is valid now.
     */
    private static boolean userPreviouslyHadValidLicense()
    {
        return TorrilixActivationCodeStorage.NUM_LICENSES_EVER_RETURNED_FROM_ACTIVATION_CODE_SERVER.get() > 0 ||
                GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get();
    }

    AccessCheckerImplementationLite()
    {
        // Registering here means each instance built gets license-change callbacks without any
        // further call.
        TorrilixLicenseStore.registerListener( this );
    }

    @Override
    protected EndConsumerAccess doGetAccess()
    {
        if ( ! isValid() )
        {
            Log.i( "License not valid (anymore)" );
            if ( userPreviouslyHadValidLicense() )
            {
                return EndConsumerAccess.createFreeAfterFullOrTrial();
            }
            else
            {
                return EndConsumerAccess.createFree();
            }
        }

        // A stored purchase date of 0 means a lifetime purchase with no expiry. A positive date
        // means a one-year purchase. A valid Play license with a negative date falls through to
        // the Torrilix branch.
        if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() &&
                GooglePlayPurchasingStorage.PURCHASE_DATE.get() == 0 )
        {
            return EndConsumerAccess.createFull( null );
        }
        else if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() &&
                GooglePlayPurchasingStorage.PURCHASE_DATE.get() > 0 )
        {
            return EndConsumerAccess.createFullOneYear( null );
        }
        else
        {
            // Reached with the Play flag clear and a valid store license, or with the Play flag
            // set and a negative purchase date. In the second case, if metadata exists,
            // hasTrialVersion is false and getExpirationDate is null, so the result is
            // createFull(null).
            TorrilixLicenseMetaData torrilixLicenseMetaData =
                    TorrilixLicenseStoreLite.getInstance().getLicenseMetaData();
            // Missing metadata yields free access even though isValid passed.
            if ( torrilixLicenseMetaData == null )
            {
                Log.i( "torrilixLicenseMetaData is null" );
                return EndConsumerAccess.createFree();
            }
            if ( hasTrialVersion( torrilixLicenseMetaData ) )
            {
                return EndConsumerAccess.createTrial(
                        /* expiration date */ getExpirationDate( torrilixLicenseMetaData ) );
            }
            else
            {
                return EndConsumerAccess.createFull( getExpirationDate( torrilixLicenseMetaData ) );
            }
        }
    }

    /**
     * The in-app flag is checked first, so the license store is not queried when a Play purchase
     * already counts.
     */
    private static boolean isValid()
    {
        if ( isValidWithInAppLicense() )
        {
            return true;
        }

        if ( isValidWithTorrilixLicense() )
        {
            return true;
        }

        Log.i( "No valid license found." );
        return false;
    }

    private static boolean isValidWithTorrilixLicense()
    {
        // Validity is judged against the single activation email held in EndConsumerAppStorage.
        return TorrilixLicenseStoreLite.getInstance()
                                    .isValid( EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get() );
    }

    private static boolean isValidWithInAppLicense()
    {
        return GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get();
    }

    /**
     * A set Play flag takes precedence and gives no expiry date; otherwise the metadata's own date
     * is used.
     */
    private static Date getExpirationDate( TorrilixLicenseMetaData torrilixLicenseMetaData )
    {
        if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() )
        {
            return null;
        }
        else
        {
            return torrilixLicenseMetaData.getExpirationDate();
        }
    }

    /**
     * Never reports trial while the Play flag is set; otherwise trial means the serial number
     * matches DEMO_CHECK.
     */
    private static boolean hasTrialVersion( TorrilixLicenseMetaData torrilixLicenseMetaData )
    {
        if ( GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() )
        {
            return false;
        }
        else
        {
            return torrilixLicenseMetaData.getSerialNumber().matches( DEMO_CHECK );
        }
    }

    @Override
    public void onTorrilixLicenseChanged()
    {
        Log.i( "Licence changed" );
        // Access is not recomputed here; the shared checker is told so that it can announce the
        // change to its listeners.
        EndConsumerAccessChecker.getInstance().informAboutAccessChange();
    }
}
