/*
 * Extends the safety status circle with license information. Registering listeners subscribes to
 * the license store, fills the license and upgrade texts, and wires both texts to main-screen
 * actions; unregistering only drops the license store subscription. Each license change reposts
 * the text refresh to the GUI handler.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.view.View;

import com.telnolin.android.endconsumerappcomponents.safetystatus.SafetyStatusCircleController;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStoreListener;
import com.telnolin.android.ikaruslicensing.PurchaseType;

import java.util.Calendar;
import java.util.Date;

public class TorrilixSafetyStatusCircleController extends SafetyStatusCircleController implements
        TorrilixLicenseStoreListener {

    @Override
    public void doRegisterListeners() {
        // Subscribing before the first refresh means any license change after this point triggers
        // another refresh.
        TorrilixLicenseStore.registerListener(this);
        doUpdateLicenseStatus();
        doSetLicenseLabelClickListener();
    }

    @Override
    public void doUnregisterListeners() {
        TorrilixLicenseStore.unregisterListener(this);
    }

    /**
     * The license text leads to the upgrade screen unless the purchase is FULL with an expiration
     * date at least 30 days away, in which case it leads to the info screen. Example: a FULL
     * license expiring in 10 days is before today plus 30 days, so upgrade; one expiring in 60
     * days goes to info.
     */
    private void doSetLicenseLabelClickListener() {
        getCircle().setLicenseInfoTextClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
                    switch (purchaseType) {
                        case FULL:
                        {
                            Calendar calendar = Calendar.getInstance();
                            calendar.add(Calendar.DAY_OF_MONTH, 30);

                            Date expirationDate = EndConsumerAccessChecker.getInstance().getExpirationDate();
                            // A FULL license with no known expiration date goes to the info
                            // screen.
                            if ((expirationDate != null) && (expirationDate.before(calendar.getTime()))) {
                                getMainscreen().resolveButtonClick(R.id.actionbarMenuUpgrade);
                            }
                            else {
                                getMainscreen().resolveButtonClick(R.id.actionbarMenuInfo);
                            }
                        }
                        break;

                        default:
                            getMainscreen().resolveButtonClick(R.id.actionbarMenuUpgrade);
                            break;
                    }
                }

        });

        // The upgrade text always leads to the upgrade screen, whatever the purchase type.
        getCircle().setLicenseUpgradeTextClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getMainscreen().resolveButtonClick(R.id.actionbarMenuUpgrade);

            }

        });
    }

    /**
     * The upgrade text is shown and filled only when the text provider asks for an upgrade link;
     * otherwise it is hidden, so a stale banner does not remain after a license change.
     */
    private void doUpdateLicenseStatus() {
        String licenseStatus = getStaticLicenseTextProvider().getLicenseStatusString(getStaticContext());
        boolean isUpgradeLinkBanner = getStaticLicenseTextProvider().addUpgradeLink();
        getCircle().setLicenseInfoText(licenseStatus);
        if (isUpgradeLinkBanner) {
            getCircle().showLicenseUpgradeText(true);
            getCircle().setLicenseUpgradeText(
                    getStaticContext().getString(R.string.upgrade_to_get_all_features));
        } else {
            getCircle().showLicenseUpgradeText(false);
        }
    }

    /**
     * Posts the refresh to the GUI handler so the circle's views are updated on that handler's
     * thread rather than on the caller's.
     */
    @Override
    public void onTorrilixLicenseChanged() {
        getGuiHandler().post(new Runnable() {

            @Override
            public void run() {
                doUpdateLicenseStatus();
            }
        });
    }

}
