/*
 * Runs the first setup step: it warns Huawei users, checks the APK signature fingerprint, and
 * opens the EULA and privacy pages from their text views. On Huawei devices the signature check
 * waits until the warning dialog's button is pressed; on other devices it runs at once during
 * creation. A failed check offers to dismiss the warning or uninstall the app. Both link handlers
 * start an ACTION_VIEW intent for a BasicLiteApplication URL. When no app can open it, they show a
 * dialog whose button copies a URL to the clipboard and shows a short toast.
 */
package com.telnolin.android.lite;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.ApkSignatureChecker;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.endconsumerappcomponents.common.Uninstaller;
import com.telnolin.android.endconsumerappcomponents.setup.WizardWelcomeScreen;

public final class LiteWizardWelcomeScreen extends WizardWelcomeScreen {

    private final Handler handler = new Handler();

    @Override
    protected void doOnCreateSetupActivity() {
        // The manufacturer string is lowercased first, so "HUAWEI" and "Huawei" both match.
        // checkRepacked is called from the button's listener, so on these devices it runs only
        // once the warning is acknowledged through that button.
        if (Build.MANUFACTURER.toLowerCase().contains("huawei")) {
            TorrilixAlertDialog.showDialogWithPositiveButton(getActivity(), getString(R.string.warning), getString(R.string.huawei_warning), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkRepacked();
                    dialog.dismiss();
                }
            });
        } else {
            checkRepacked();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        getEulaTextView().setOnClickListener(view -> onEulaClicked());
        getPrivacyTextView().setOnClickListener(view -> onPrivacyPolicyClicked());
    }

    private void checkRepacked() {
        // The fingerprint is checked against this package's name. A mismatch while an activity is
        // available shows the repacked-app warning; in every other case nothing happens.
        boolean ok = ApkSignatureChecker.isApkFingerprintOk(this, getPackageName());

        if (!ok && getActivity() != null) {

            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(),
                    getString(R.string.warning_repacked_apk_title), getString(R.string.warning_repacked_apk), true,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.repacked_app_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh strings object is installed before get() is read on the next
                            // line, so the uninstall confirmation text comes from that new
                            // instance.
                            MiscellaneousCompanySpecificUserInterfaceStrings.set(new MiscellaneousCompanySpecificUserInterfaceStrings());

                            new Uninstaller(LiteWizardWelcomeScreen.this).start(LiteWizardWelcomeScreen.this, MiscellaneousCompanySpecificUserInterfaceStrings.get().getUninstallConfirmation());
                            dialog.dismiss();
                        }
                    }, getString(R.string.main_menu_uninstall));
        }
    }

    private void onEulaClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(BasicLiteApplication.getEulaUrl()));
        // A null from resolveActivity means no app can view the EULA URL. The fallback dialog then
        // shows that URL after the visit_website text and copies it under the clip label "label".
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser), getString(R.string.visit_website) + BasicLiteApplication.getEulaUrl(), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", BasicLiteApplication.getEulaUrl());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                }
            }, getString(android.R.string.copyUrl));
        }
    }

    private void onPrivacyPolicyClicked() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(BasicLiteApplication.getPrivacyPolicyUrl()));
        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivity(intent);
        } else {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser), getString(R.string.visit_website) + BasicLiteApplication.getPrivacyDeclarationUrl(), true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", BasicLiteApplication.getPrivacyDeclarationUrl());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                }
            }, getString(android.R.string.copyUrl));
        }
    }

    /**
     * Gives the base class the same privacy policy URL that the privacy text view opens.
     */
    @Override
    protected String getPrivacyPolicyUrl() {
        return BasicLiteApplication.getPrivacyPolicyUrl();
    }

    @Override
    protected int getLayout() {
        return R.layout.wizard_welcome;
    }

    @Override
    protected void onResumeSetupActivity() {
        // Hiding the bar after super.onResumeSetupActivity() means it ends up hidden, whatever the
        // base resume logic did with it.
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }
}
