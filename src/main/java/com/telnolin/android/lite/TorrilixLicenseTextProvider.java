/*
 * Builds the license status line and decides whether to add an upgrade link, both from the
 * purchase type of the shared EndConsumerAccessChecker. A full license shows an expires-soon
 * warning when its expiry falls within the next 30 days. A trial shows its title, serial and
 * expiry, and the two free kinds show fixed texts. The upgrade link appears whenever no Play
 * license is stored, except that a full license gets it only when expiring soon.
 */
package com.telnolin.android.lite;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.safetystatus.LicenseTextProvider;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.PurchaseType;

import java.util.Calendar;
import java.util.Date;

final class TorrilixLicenseTextProvider extends LicenseTextProvider
{
    @Override
    public String getLicenseStatusString( Context context )
    {
        String text = "";

        PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
        TorrilixLicenseMetaData torrilixLicenseMetaData =
                TorrilixLicenseStoreLite.getInstance().getLicenseMetaData();
        // Full and trial texts need license-store metadata; with null metadata, or any unlisted
        // purchase type, the text stays empty.
        if ( purchaseType == PurchaseType.FULL && torrilixLicenseMetaData != null )
        {
            // The threshold is now plus 30 days. Computed on day D, any expiry before D+30 at the
            // same time of day counts as soon, past dates included.
            Calendar expiringSoonDate = Calendar.getInstance();
            expiringSoonDate.add( Calendar.DATE, 30 );
            Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
            if ( expirationDate != null && expirationDate.before( expiringSoonDate.getTime() ) )
            {
                text = context.getString( R.string.license_expires_soon );
            }
        }
        else if ( purchaseType == PurchaseType.TRIAL && torrilixLicenseMetaData != null )
        {
            text = context.getString( R.string.torrilix_trial_title ) + " - " +
                    getLicenseInfoTextWithSerialAndExpirationDate(
                            torrilixLicenseMetaData, purchaseType, context );
        }
        else if ( purchaseType == PurchaseType.FREE )
        {
            text = context.getString( R.string.about_license_torrilix_lite_basic );
        }
        else if ( purchaseType == PurchaseType.FREE_AFTER_TRIAL_OR_FULL )
        {
            text = context.getString( R.string.licensing_error_license_expired );
        }
        return text;
    }

    @Override
    public boolean addUpgradeLink()
    {
        boolean addUpgradeLink = false;
        if ( ! GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get() )
        {
            PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
            // Every type other than FULL falls to default and gets the link.
            switch ( purchaseType )
            {
                default:
                    addUpgradeLink = true;
                    break;
                case FULL:
                    Calendar expiredSoonDate = Calendar.getInstance();
                    expiredSoonDate.add( Calendar.DATE, 30 );
                    Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
                    // Same 30-day window as the status text; a null expiry adds no link.
                    if ( expirationDate != null && expirationDate.before( expiredSoonDate.getTime() ) )
                    {
                        addUpgradeLink = true;
                    }
                    break;
            }
        }
        return addUpgradeLink;
    }
}
