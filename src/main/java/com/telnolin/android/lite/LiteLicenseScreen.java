/*
 * Setup step where the user picks how to license the Lite app: the Torrilix store, the Google
 * store, a trial, or skipping. Each choice is recorded in SetupActivityOrderImplementationLite
 * before SetupActivityOrder moves to the next screen. onCreate sets up Google licensing, wires the
 * buttons and the disclaimer link, submits any stored activation code, and asks Google licensing
 * for two prices to fill the description. onResume either starts license restoration once or, when
 * the skip flag is set, records Torrilix and advances. A successful restoration or an accepted
 * code marks the license as restored and advances, and onDestroy cleans up both backends.
 */
package com.telnolin.android.lite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenBackend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixActivationCodeScreenFrontend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.TorrilixLicenseRestorationScreenFrontend;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui.LicenseRestorationScreenBackend;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class LiteLicenseScreen extends SetupActivity implements
        TorrilixLicenseRestorationScreenFrontend,
        TorrilixActivationCodeScreenFrontend
{
    /**
     * Bundle key under which isLoadedOnce is saved and read back.
     */
    private static final String UPDATE_STATUS = "isLoadedOnce";
    private LicenseRestorationScreenBackend licenseRestorationScreenBackend;
    /**
     * True once restoration has been started. It is saved with the instance state and restored in
     * onCreate, so a recreated screen does not start restoration again.
     */
    private boolean                         isLoadedOnce;
    /**
     * Stays null unless a stored activation code exists at creation, which is why onDestroy checks
     * it before cleanup.
     */
    private TorrilixActivationCodeScreenBackend torrilixActivationCodeScreenBackend;

    @Override
    protected void onCreateSetupActivity(Bundle savedInstanceState)
    {
        // Initialized first because getPrices at the end of this method uses the same instance.
        LiteGoogleLicensing.getInstance().initialize(this);
        // With no activation email stored, setup advances to the next screen straight away.
        if (EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get().isEmpty()){
            SetupActivityOrder.getInstance().goToNextActivity(this);
        }
        // Arrays.asList of one value gives a set with exactly one entry, the stored activation
        // email.
        Set<String> identifiers = new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get()));

        // Only a recreated activity has saved state; on a fresh start isLoadedOnce stays false, so
        // onResume starts restoration.
        if(savedInstanceState != null)
        {
            isLoadedOnce = savedInstanceState.getBoolean(UPDATE_STATUS);
        }

        licenseRestorationScreenBackend = new LicenseRestorationScreenBackend(this, identifiers);

        findViewById(R.id.useTorrilixStore).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                useTorrilixStore();
            }
        });

        findViewById(R.id.useGoogleStore).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                useGoogleStore();
            }
        });

        findViewById(R.id.useTrial).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                useTrial();
            }
        });

        findViewById(R.id.skip).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                skip();
            }
        });

        // The layout may lack the disclaimer view, so its HTML text and privacy-policy click
        // handler are set only when the view is found.
        if (getDisclaimerTextView() != null) {
            getDisclaimerTextView().setText(Html.fromHtml(getString(R.string.lite_license_disclaimer)));
            getDisclaimerTextView().setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    onPrivacyPolicyClicked();
                }
            });
        }

        // When a code is stored, it is submitted at once. A second backend is created and
        // initialized, the code goes into the input field and a toast, the stored copy is cleared,
        // and the code is sent to the Lite license store.
        if(!TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get().isEmpty() && TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get().length() > 0) {
            torrilixActivationCodeScreenBackend = new TorrilixActivationCodeScreenBackend(this, new HashSet<>(Arrays.asList(EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.get())));
            torrilixActivationCodeScreenBackend.init();
            ((EditText)findViewById(R.id.editTextActivationCode)).setText(TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get());
            Toast.makeText(this, "Activation key: " + TorrilixActivationCodeStorage.ACTIVATION_CODE_FROM_INTENT.get(), Toast.LENGTH_LONG).show();
            LiteActivationCodeFromLinkHandler.clearCode();
            torrilixActivationCodeScreenBackend.sendEnteredCode(TorrilixLicenseStoreLite.getInstance());
        }

        // The description's first format argument is the price keyed by the subscription ID and
        // the second is the in-app price. The text is set through runOnUiThread because Android
        // views may only be changed on the UI thread.
        LiteGoogleLicensing.getInstance().getPrices(
                getActivity(),
                "com.torrilix.mobile.security.inapp.upgrade.full.a",
                "com.torrilix.mobile.security.subscription.upgrade.oneyear.a",
                prices ->
                        runOnUiThread(() ->
                                ((TextView) findViewById(R.id.license_description))
                                        .setText(getString(R.string.license_description,
                                                prices.get("com.torrilix.mobile.security.subscription.upgrade.oneyear.a"),
                                                prices.get("com.torrilix.mobile.security.inapp.upgrade.full.a")))));
      }

    /**
     * Opens the privacy policy in a browser. If no app handles the intent, it shows a dialog with
     * the URL, and the dialog's positive button copies the URL to the clipboard.
     */
    private void onPrivacyPolicyClicked() {

        final String url = BasicLiteApplication.getPrivacyPolicyUrl();

        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(Uri.decode(url)));

        // resolveActivity returns null when no installed app can handle the intent. Checking it
        // first avoids the exception that startActivity would throw.
        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
        } else {

            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(),
                    getString(R.string.no_installed_browser),
                    getString(R.string.visit_website)  + url,
                    true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", url);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    },
                    getString(android.R.string.copyUrl));
        }
    }

    /**
     * Returns null if the layout has no disclaimer_text view, so callers must check the result.
     */
    private TextView getDisclaimerTextView() {
        TextView disclaimerText = (TextView) findViewById(R.id.disclaimer_text);
        return disclaimerText;
    }

    @Override
    protected void onResumeSetupActivity()
    {
        // Clears any recorded license choice on every resume, before the skip branch below may
        // record Torrilix again.
        SetupActivityOrderImplementationLite.resetUserLicenseChoice();
        // Restoration starts at most once per instance, and the flag survives recreation. When the
        // skip flag is set, it is consumed, Torrilix is recorded as the choice, and setup moves on.
        if(!SetupActivityOrderImplementationLite.getSkipNextLicenseChoiceScreen() && !isLoadedOnce)
        {
            licenseRestorationScreenBackend.init(TorrilixLicenseStoreLite.getInstance());
            isLoadedOnce = true;
        }
        else if(SetupActivityOrderImplementationLite.getSkipNextLicenseChoiceScreen())
        {
            SetupActivityOrderImplementationLite.setSkipLicenseChoiceScreen(false);
            SetupActivityOrderImplementationLite.setUserHasChosenTorrilix();
            SetupActivityOrder.getInstance().goToNextActivity(this);
        }
        getSupportActionBar().hide();
    }

    @Override
    protected void onDestroySetupActivity()
    {
        if(licenseRestorationScreenBackend != null)
        {
            licenseRestorationScreenBackend.cleanup();
        }
        if(torrilixActivationCodeScreenBackend != null)
        {
            torrilixActivationCodeScreenBackend.cleanup();
        }
    }

    @Override
    protected int getLayout()
    {
        return com.telnolin.android.lite.R.layout.torrilix_license_screen;
    }


    @Override
    protected void doOnSaveInstanceState(Bundle outState)
    {
        outState.putBoolean(UPDATE_STATUS, isLoadedOnce);
        super.doOnSaveInstanceState(outState);
    }

    /**
     * useTorrilixStore, useGoogleStore and useTrial each record one choice and then advance; skip
     * advances without recording one.
     */
    private void useTorrilixStore()
    {
        SetupActivityOrderImplementationLite.setUserHasChosenTorrilix();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private void useGoogleStore()
    {
        SetupActivityOrderImplementationLite.setUserHasChosenGoogle();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private void useTrial()
    {
        SetupActivityOrderImplementationLite.setUserHasChosenTrial();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    private void skip()
    {
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    /**
     * Recorded as a restored license before setup advances.
     */
    @Override
    public void onTorrilixLicenseRestoredSuccessfully()
    {
        SetupActivityOrderImplementationLite.setLicenseWasRestored();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }

    /**
     * On failure the screen stays open, so the user picks an option by hand.
     */
    @Override
    public void onTorrilixLicenseRestoreFailed()
    {
        // Ignore
    }

    /**
     * An accepted activation code is recorded the same way as a restored license.
     */
    @Override
    public void onCodeSuccessfullySent() {
        SetupActivityOrderImplementationLite.setLicenseWasRestored();
        SetupActivityOrder.getInstance().goToNextActivity(this);
    }
}
