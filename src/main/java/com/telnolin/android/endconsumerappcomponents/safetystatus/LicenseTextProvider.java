/*
 * Base for classes that build license text for the safety status screen. Subclasses supply the
 * status string and whether to add an upgrade link, while the shared helper formats the serial and
 * expiration text.
 */
package com.telnolin.android.endconsumerappcomponents.safetystatus;

import android.content.Context;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseMetaData;
import com.telnolin.android.ikaruslicensing.PurchaseType;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class LicenseTextProvider {

    /**
     * The serial comes from the passed metadata, but the expiration date comes from the
     * EndConsumerAccessChecker singleton, formatted as a LONG date in the default locale. FULL
     * yields the date and the serial, TRIAL only the date, and any other purchase type returns
     * null.
     */
    protected String getLicenseInfoTextWithSerialAndExpirationDate(TorrilixLicenseMetaData torrilixLicenseMetaData, PurchaseType purchaseType, Context context)
    {
        String serial = torrilixLicenseMetaData.getSerialNumber();
        Date licenseEndDate = EndConsumerAccessChecker.getInstance().getExpirationDate();

        DateFormat format = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
        final String expirationDate = format.format(licenseEndDate);

        String licenseInfo = null;
        if (purchaseType == PurchaseType.FULL) {
            licenseInfo = String.format(context.getString(R.string.about_license_torrilix), expirationDate, serial);
        }
        else if (purchaseType == PurchaseType.TRIAL) {
            licenseInfo = String.format(context.getString(R.string.license_valid_till), expirationDate);
        }

        return licenseInfo;
    }

    public abstract String getLicenseStatusString(Context context);

    public abstract boolean addUpgradeLink();

}
