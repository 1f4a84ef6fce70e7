/*
 * Offers an upgrade through the Google billing backend singleton, which this fragment listens to
 * from init until cleanup. The Buy button starts a purchase flow with a request built by the
 * registry. The activity result that flow produces is passed back to the backend through
 * doOnActivityResult. A valid license disables Buy and enables Next. Next or a restored license
 * both lead to the thanks screen, and backend errors are shown as a dialog on the UI thread.
 */
package com.torrilix.mobile.security.fragments.buylater;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.access.googlebilling.GoogleLicensingScreenBackend;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.InAppPurchaseListener;
import unnamed.Logger;
import unnamed.PlayStoreClickListener;
import unnamed.NextClickListener;
import unnamed.PurchaseRequest;
import unnamed.ShowErrorRunnable;
import unnamed.UpgradeScreenRegistry;

public final class LiteInAppPurchaseLaterScreen extends TorrilixFragment implements InAppPurchaseListener {

    private static boolean assertionsDisabled = !LiteInAppPurchaseLaterScreen.class.desiredAssertionStatus();

    @Override
    protected final int getLayout() {
        return R.layout.torrilix_in_app_purchase_later_screen;
    }

    @Override
    protected final void init() {
        // The listener is removed again in cleanup; the two calls must stay paired so the
        // singleton does not call a fragment that is gone.
        GoogleLicensingScreenBackend.getInstance().addListener(this);

        Button button = (Button)findViewById(R.id.inAppButtonBuy);
        // Either button may be missing from the layout; a missing one is simply left unwired.
        if (button != null) {
            button.setOnClickListener(new PlayStoreClickListener(this));
        }

        button = (Button)findViewById(R.id.inAppButtonNext);
        if (button != null) {
            button.setOnClickListener(new NextClickListener(this));
        }
    }

    private void onNextClicked() {
        replaceFragment(ThanksForUpgradingLaterScreen.class);
    }

    @Override
    protected final void cleanup() {
        // Unregistering here ends the callbacks started in init.
        GoogleLicensingScreenBackend.getInstance().removeListener(this);
    }

    /**
     * Restore completion and payment events cause no change here; this screen reacts only to
     * license validity, restoration and errors.
     */
    @Override
    public final void onInAppRestoreFinished() {
    }

    @Override
    public final void onProductPaid(String productId) {
    }

    @Override
    protected final boolean doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Reports true only when the backend recognised the request code and consumed the result;
        // every other result is reported as not handled.
        boolean handled = false;

        Logger.info("doOnActivityResult(" + requestCode + "," + resultCode + "," + data);

        if (GoogleLicensingScreenBackend.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            Logger.info("doOnActivityResult handled by IABUtil.");
            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    public final void onContactPlayStoreClicked() {
        // The current activity is passed because the purchase flow starts from it, and its result
        // returns through doOnActivityResult.
        PurchaseRequest request = UpgradeScreenRegistry.createPurchaseRequest();
        GoogleLicensingScreenBackend.getInstance().launchPurchaseFlow(getActivity(), request);
    }

    @Override
    public final void onInAppLicenseValid() {
        View view = findViewById(R.id.inAppPurchaseLayout);
        // Unlike init, this requires the purchase layout and both buttons to be present, since
        // each one is cast and enabled or disabled directly.
        if (!assertionsDisabled && view == null) {
            throw new AssertionError();
        }
        ((Button) view.findViewById(R.id.inAppButtonBuy)).setEnabled(false);
        ((Button) view.findViewById(R.id.inAppButtonNext)).setEnabled(true);
    }

    @Override
    public final void onInAppLicenseRestored(String productId) {
        replaceFragment(ThanksForUpgradingLaterScreen.class);
    }

    @Override
    public final void showInAppErrorDialog(String message) {
        // Posting through runOnUiThread lets the backend call this from any thread while the
        // dialog is still shown on the UI thread.
        getActivity().runOnUiThread(new ShowErrorRunnable(this, message));
    }
}
