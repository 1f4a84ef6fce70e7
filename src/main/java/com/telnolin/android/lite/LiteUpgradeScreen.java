/*
 * Shows the upgrade options for the Lite app: activation code, Google Play purchase and, for some
 * purchase types, a trial. It also acts as the frontend for a license-restoration backend and an
 * activation-code backend. Both backends are given a one-element set holding the address that
 * LiteUpgradeEmailScreen stored in EMAIL_FOR_ACTIVATION. init builds the layout and listeners,
 * submits an activation code carried in from a link if one is stored, and fills the license
 * description with store prices. cleanup releases whichever backends init created, and a
 * successfully sent code reloads the main screen.
 */
package com.telnolin.android.lite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.UpgradeScreen;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenBackend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenFrontend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixLicenseRestorationScreenFrontend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.LicenseRestorationScreenBackend;
import com.telnolin.android.googlebilling.GooglePlayPurchasingStorage;
import com.telnolin.android.ikaruslicensing.EndConsumerAccessChecker;
import com.telnolin.android.ikaruslicensing.PurchaseType;

import java.util.Arrays;
import java.util.HashSet;

public final class LiteUpgradeScreen extends UpgradeScreen implements
        TorrilixLicenseRestorationScreenFrontend, TorrilixActivationCodeScreenFrontend {


    /**
     * Returns true only for FREE and FREE_AFTER_TRIAL_OR_FULL. getLayout uses it to choose the
     * layout with or without the trial button, and init uses it to decide whether to wire
     * R.id.useTrial.
     */
    private static boolean showTrialButton() {
        final PurchaseType purchaseType = EndConsumerAccessChecker.getInstance().getPurchaseType();
        return (purchaseType == PurchaseType.FREE) ||
                (purchaseType == PurchaseType.FREE_AFTER_TRIAL_OR_FULL);
    }

    @Override
    protected int getLayout() {
        return showTrialButton() ?
                R.layout.torrilix_upgrade_screen_with_trial :
                R.layout.torrilix_upgrade_screen_without_trial;
    }

    /**
     * Always created in init and released in cleanup. The second backend is created only when an
     * activation code from a link is stored, so it can stay null.
     */
    private LicenseRestorationScreenBackend licenseRestorationScreenBackend;
    private TorrilixActivationCodeScreenBackend torrilixActivationCodeScreenBackend;

    @Override
    protected void init() {
        // The licensing instance is initialized with the activity first, so the getPrices call at
        // the end of init runs on an initialized instance.
        LiteGoogleLicensing.getInstance().initialize(getActivity());

        // The set holds a single element: the e-mail chosen on the previous screen. If that value
        // was never set, the set holds whatever get() returns for an unset entry.
        licenseRestorationScreenBackend = new LicenseRestorationScreenBackend(this,
                new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get())));

        licenseRestorationScreenBackend.init(TorrilixLicenseStoreLite.getInstance());

        setFragmentTitle(getString(R.string.main_menu_upgrade));

        final View useTorrilixOrderView = findViewById(R.id.useTorrilixStore);
        // Both the activation-code entry and the "without license" information are shown only
        // while USER_HAS_VALID_LICENSE is false. The information view is null-checked because
        // findViewById returns null when the inflated layout lacks that id.
        if (!GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()) {
            useTorrilixOrderView.setVisibility(View.VISIBLE);
            useTorrilixOrderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTorrilixActivationCodeClicked();
                }
            });
        } else {
            useTorrilixOrderView.setVisibility(View.GONE);
        }

        final View informationView = findViewById(R.id.informationWithoutLicense);
        if (informationView != null) {
            if (GooglePlayPurchasingStorage.USER_HAS_VALID_LICENSE.get()) {
                informationView.setVisibility(View.GONE);
            } else {
                informationView.setVisibility(View.VISIBLE);
            }
        }

        findViewById(R.id.useGoogleStore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGoogleClicked();
            }
        });

        if (showTrialButton()) {
            findViewById(R.id.useTrial).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTrialClicked();
                }
            });
        }

        getDisclaimerTextView().setText(Html.fromHtml(getString(R.string.lite_license_disclaimer)));
        getDisclaimerTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyClicked();
            }
        });

        // A stored link code is submitted automatically. The backend is created and initialized,
        // the code is placed in the edit field, the stored copy is cleared, and then
        // sendEnteredCode sends it. Clearing it keeps the same code from being sent again the next
        // time init runs.
        if (!TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get().isEmpty() &&
                TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get().length() > 0) {
            torrilixActivationCodeScreenBackend = new TorrilixActivationCodeScreenBackend(
                    this, new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get())));
            torrilixActivationCodeScreenBackend.init();
            final EditText activationCodeEditText = (EditText) findViewById(R.id.editTextActivationCode);

            activationCodeEditText.setText(TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get());
            // clearing the code via LiteActivationCodeFromLinkHandler
            // will remove the code, don't do that before setting the code to EditText above
            LiteActivationCodeFromLinkHandler.clearCode();
            torrilixActivationCodeScreenBackend.sendEnteredCode(TorrilixLicenseStoreLite.getInstance());
        }
        // Two product ids are requested. The callback receives a map from id to price. The text is
        // set through runOnUiThread because the callback is not assumed to arrive on the UI
        // thread. The resource string gets the price of the second requested id as its first
        // argument and the price of the first id as its second. An id missing from the map is
        // passed as null.
        LiteGoogleLicensing.getInstance().getPrices(getActivity(),
                "com.torrilix.mobile.security.inapp.upgrade.full.a",
                "com.torrilix.mobile.security.subscription.upgrade.oneyear.a",
                prices -> getMainScreen()
                        .runOnUiThread(() -> ((TextView) findViewById(R.id.license_description))
                                .setText(getString(R.string.license_description,
                                        prices.get("com.torrilix.mobile.security.subscription.upgrade.oneyear.a"),
                                        prices.get("com.torrilix.mobile.security.inapp.upgrade.full.a")
                                ))));
    }

    private void onPrivacyPolicyClicked() {
        final String url = BasicLiteApplication.getPrivacyPolicyUrl();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The same decode-then-parse as in the e-mail screen. When no app can open the URL, a
        // dialog offers to copy it to the clipboard instead of calling startActivity.
        intent.setData(Uri.parse(Uri.decode(url)));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser),
                    getString(R.string.visit_website) + url, true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //Url cannot be opened. Copy url to clipboard.
                            ClipboardManager clipboard = (ClipboardManager) getActivity()
                                    .getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", url);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    }, getString(android.R.string.copyUrl));
        }
    }

    private TextView getDisclaimerTextView() {
        return (TextView) findViewById(R.id.disclaimer_text);
    }

    @Override
    protected void cleanup() {
        // The null checks cover cleanup running when init did not create a backend, which for the
        // activation-code backend is any run without a stored link code.
        if (licenseRestorationScreenBackend != null) {
            licenseRestorationScreenBackend.cleanup();
        }
        if (torrilixActivationCodeScreenBackend != null) {
            torrilixActivationCodeScreenBackend.cleanup();
        }
    }

    private void onTorrilixActivationCodeClicked() {
        loadFragment(TorrilixActivationCodeLaterScreenLite.class);
    }

    private void onGoogleClicked() {
        // Unlike the code and trial options, which swap fragments via loadFragment, the Google
        // option starts a separate activity from the fragment's context.
        final Intent intent = new Intent(getContext(), LiteInAppPurchaseLaterScreen.class);
        getContext().startActivity(intent);
    }

    private void onTrialClicked() {
        loadFragment(LiteTrialLaterScreen.class);
    }

    @Override
    public void onCodeSuccessfullySent() {
        // Called through the activation-code frontend interface once a code was sent successfully.
        // It leaves this screen by reloading the main screen.
        getMainScreen().load();
    }
}
