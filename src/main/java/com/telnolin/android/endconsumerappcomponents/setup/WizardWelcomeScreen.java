/*
 * Shows the welcome step of the setup wizard: EULA and privacy-policy links, two acceptance
 * checkboxes and a continue button that moves on only when both boxes are checked.
 * onCreateSetupActivity wires the click handlers through the overridable view getters, then calls
 * doOnCreateSetupActivity as the hook for subclasses. The privacy link opens the URL from the
 * subclass in a browser, preferring a recognized browser activity. When nothing can open it, a
 * dialog offers to copy the URL to the clipboard.
 */
package com.telnolin.android.endconsumerappcomponents.setup;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

import java.util.List;

/**
 * Abstract welcome screen with EULA and privacy policy acceptance.
 *
 * Child classes can override the protected view getters and must supply the privacy policy URL.
 */
public abstract class WizardWelcomeScreen extends SetupActivity {

    protected TextView getEulaTextView() {
        return findViewById(R.id.eulaTextView);
    }

    protected TextView getPrivacyTextView() {
        return findViewById(R.id.ppTextView);
    }


    protected AppCompatCheckBox getEulaCheckBox() {
        return findViewById(R.id.eulaCheckBox);
    }

    protected AppCompatCheckBox getPrivacyCheckBox() {
        return findViewById(R.id.ppCheckBox);
    }

    protected Button getContinueView() {
        return findViewById(R.id.continueButton);
    }

    /**
     * Returns two entries, both offwhite by default; subclasses may override them.
     */
    protected int[] getCheckBoxColors() {
        return new int[] {
                getResources().getColor(R.color.offwhite),
                getResources().getColor(R.color.offwhite)
        };
    }

    /**
     * Final, so subclasses extend setup through doOnCreateSetupActivity, which runs after every
     * listener is attached and both link texts are set.
     */
    @Override
    protected final void onCreateSetupActivity(Bundle savedInstanceState) {

        getContinueView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });

        // The link strings are parsed as HTML, so markup in the resources renders as formatted
        // text.
        getEulaTextView().setText(Html.fromHtml(getString(R.string.eula_link)));
        getEulaTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEulaClicked();
            }
        });

        getPrivacyTextView().setText(Html.fromHtml(getString(R.string.privacy_policy_link)));
        getPrivacyTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyClicked();
            }
        });

        doOnCreateSetupActivity();
    }

    /**
     * Empty by default; subclasses override it to add their own setup.
     */
    protected void doOnCreateSetupActivity() {
    }

    @Override
    protected int getLayout() {
        return R.layout.wizard_welcome;
    }


    protected void onContinueClicked() {
        // Acceptance is recorded in SetupActivityOrder before moving on; if either box is
        // unchecked, a warning dialog is shown instead.
        if(getEulaCheckBox().isChecked() && getPrivacyCheckBox().isChecked()) {
            SetupActivityOrder.getInstance().setAllPoliciesAccepted();
            SetupActivityOrder.getInstance().goToNextActivity(WizardWelcomeScreen.this);
        }
        else {
            TorrilixAlertDialog.showDialogWithPositiveButton(getActivity(), getString(R.string.warning), getString(R.string.lite_accept_policies), true);
        }
    }

    private void onEulaClicked() {
        if(getActivity() != null) {
            // The EULA text is shown in a dialog rather than opened in a browser.
            TorrilixAlertDialog.showDialogWithPositiveButton(this, getString(R.string.eula_title), getString(R.string.eula), false);
        }
    }

    private void onPrivacyPolicyClicked() {
        getAllBrowsers(getPrivacyPolicyUrl());
    }

    /**
     * Opens the URL rather than returning anything: it picks a browser component when one is found
     * and otherwise falls back to the plain view intent.
     */
    private void getAllBrowsers(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        PackageManager packageManager = getPackageManager();
        Uri uri = Uri.parse(url);
        intent.setDataAndType(uri, "text/html");
        // MATCH_ALL lists every matching activity, not only the default ones, so more browser
        // candidates are seen.
        List<ResolveInfo> info = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL);
        // There is no break, so the last matching activity wins; for example, with two browser
        // matches the second one is targeted. With no match, the generic view intent with its HTML
        // type is kept.
        for(ResolveInfo current : info) {
            String input = current.activityInfo.name;
            if (input.contains("BrowserActivity") || input.equals("com.google.android.apps.chrome.IntentDispatcher")) {
                intent = packageManager.getLaunchIntentForPackage(current.activityInfo.packageName);
                // A blank intent is enough here, because the component, action, category and data
                // are all set explicitly below.
                if (intent == null) {
                    intent = new Intent();
                }
                ComponentName c = new ComponentName(current.activityInfo.packageName, current.activityInfo.name);
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(c);
                intent.setData(uri);
            }
        }
        // When nothing resolves the intent, the dialog lets the user copy the URL instead.
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
        else {
            makeDialog(url);
        }
    }


    private void makeDialog(final String url) {
        if (getActivity()!= null) {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(),
                    getString(R.string.no_installed_browser), (getString(R.string.visit_website) + url),
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // The positive button copies the URL as plain text and confirms this
                            // with a short toast.
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", url);
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                        }
                    }, getString(android.R.string.ok));
        }
    }

    /**
     * The URL is passed to Uri.parse and, when no browser resolves, shown and copied in the
     * fallback dialog.
     */
    protected abstract String  getPrivacyPolicyUrl();

}
