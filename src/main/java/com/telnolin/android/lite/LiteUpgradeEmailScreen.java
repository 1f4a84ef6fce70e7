/*
 * Lets the user pick the e-mail address used for the Lite upgrade, stores it, and opens
 * LiteUpgradeScreen, which reads the stored address back when it starts. init wires the buttons
 * and fills the e-mail spinner in one of three ways depending on the Android version and on
 * whether account e-mails are available. The spinner can later be refilled from the account-picker
 * result in doOnActivityResult or from a permission grant in onRequestPermissionsResult. Both init
 * and onContinueClicked check account permissions first and show the same permission dialog when
 * they are missing.
 */
package com.telnolin.android.lite;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;

import java.util.ArrayList;
import java.util.List;

public final class LiteUpgradeEmailScreen extends TorrilixSubMenuFragment {

    /**
     * Request code passed to requestPermissions in showDialogForMissingPermisssion;
     * onRequestPermissionsResult reacts only to this value.
     */
    private static final int PERMISSION_ACTIVATE_REQUEST_ID = 49;

    private Spinner getEmailSpinner() {
        return (Spinner) findViewById(R.id.emailSpinner);
    }

    private Button getContinueView() {
        return (Button) findViewById(R.id.buttonNext);
    }

    private TextView getDisclaimerTextView() {
        return (TextView) findViewById(R.id.disclaimer_text);
    }

    @Override
    protected void init() {
        getContinueView().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onContinueClicked();
                    }
                });

        // Below Android M the spinner is filled straight from the account e-mails. When that list
        // is empty, a dialog is shown instead. From M on, the list is not loaded here: the spinner
        // stays empty until the touch listener, a permission grant or an account-picker result
        // supplies entries.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                !EmailUtilities.getEmailsForAllAccounts().isEmpty()) {
            // The e-mails are copied into a new list so the adapter gets its own list.
            // getEmailsForAllAccounts is called again here rather than reusing the value from the
            // condition.
            List<String> myEmailList = new ArrayList<>();

            for (String accountName : EmailUtilities.getEmailsForAllAccounts()) {
                myEmailList.add(accountName);
            }

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, myEmailList);
            getEmailSpinner().setAdapter(arrayAdapter);
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                EmailUtilities.getEmailsForAllAccounts().isEmpty()) {
            if (getActivity() != null) {
                // Following the argument order used in showDialogForMissingPermisssion, the first
                // listener goes with the cancel label and reloads the main screen. The second goes
                // with the OK label and opens the system sync settings, where an account can be
                // added. The dialog is skipped when the fragment has no activity, since getString
                // and startActivity need one.
                TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), null, getString(R.string.no_email_account_available), false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                getMainScreen().load();
                            }
                        },
                        getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Settings.ACTION_SYNC_SETTINGS));
                            }
                        },
                        getString(android.R.string.ok));
            }
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getEmailSpinner().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN triggers the call, so a single tap makes one request rather
                    // than one per move or up event. Returning false leaves the event unconsumed,
                    // so the spinner still handles the touch itself.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        EmailUtilities.getEmailsForAllAccounts(getActivity());
                    }
                    return false;
                }
            });
        }

        setFragmentTitle(getString(R.string.main_menu_upgrade));

        getDisclaimerTextView().setText(Html.fromHtml(getString(R.string.lite_license_disclaimer)));
        getDisclaimerTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivacyPolicyClicked();
            }
        });

        // The permission dialog is shown on every init while permissions are missing.
        // onContinueClicked checks the same condition again.
        if (!PermissionsChecker.allAccountsPermissionsAreEnabled(getContext())) {
            showDialogForMissingPermisssion();
        }
    }

    private void onPrivacyPolicyClicked() {
        final String url = BasicLiteApplication.getPrivacyPolicyUrl();

        Intent intent = new Intent(Intent.ACTION_VIEW);

        // The URL is percent-decoded before parsing, so an escaped URL is opened in its decoded
        // form.
        intent.setData(Uri.parse(Uri.decode(url)));
        // resolveActivity returns null when no app can handle ACTION_VIEW for the URL. In that
        // case startActivity would throw, so a dialog offering to copy the URL to the clipboard is
        // shown instead.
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

    @Override
    protected int getLayout() {
        return R.layout.torrilix_email_later_screen;
    }

    /**
     * Continue works only once account permissions are granted. getSelectedItem is null when the
     * spinner has no adapter or an empty one, for example on M and above before any account was
     * picked. That case, like a text that fails isValidEmailFormat, ends in the "not valid" toast.
     * A valid address is saved to EMAIL_FOR_ACTIVATION before LiteUpgradeScreen is loaded, because
     * that screen reads it in its init.
     */
    private void onContinueClicked() {
        if (!PermissionsChecker.allAccountsPermissionsAreEnabled(getContext())) {
            showDialogForMissingPermisssion();
        }
        else {
            final Object selectedItem = getEmailSpinner().getSelectedItem();
            if (selectedItem != null && EmailUtilities.isValidEmailFormat(selectedItem.toString())) {
                EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.set(selectedItem.toString());
                loadFragment(LiteUpgradeScreen.class);
            }
            else {
                Toast.makeText(getContext(),
                        getContext().getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Replaces the adapter with every account e-mail. It is used after the permission request
     * succeeds, on any Android version.
     */
    private void updateEmailSpinner() {
        List<String> myEmailList = new ArrayList<>();
        for (String accountName : EmailUtilities.getEmailsForAllAccounts()) {
            myEmailList.add(accountName);
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, myEmailList);
        getEmailSpinner().setAdapter(arrayAdapter);
    }

    /**
     * Replaces the spinner contents with exactly one address, so the selected item becomes that
     * address and onContinueClicked submits it.
     */
    private void updateEmailSpinner(final String emailAddress) {
        List<String> myEmailList = new ArrayList<>();
        myEmailList.add(emailAddress);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_dropdown_item, myEmailList);
        getEmailSpinner().setAdapter(arrayAdapter);
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // request code 10 is the account picker result
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            // The account name is validated before use. If the picker returned something that is
            // not an e-mail, the spinner keeps its previous contents and a toast is shown.
            String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (EmailUtilities.isValidEmailFormat(accountName)) {
                updateEmailSpinner(accountName);
            }
            else {
                Toast.makeText(getContext(),
                        getContext().getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_ACTIVATE_REQUEST_ID: {
                // The spinner is refilled only when allPermissionsGranted reports every requested
                // permission as granted. Otherwise nothing here changes, and the next Continue
                // shows the permission dialog again.
                if (PermissionsChecker.allPermissionsGranted(getActivity(), permissions, grantResults, getString(R.string.grant_permissions_manually))) {
                    updateEmailSpinner();
                }
            }
        }
    }

    private void showDialogForMissingPermisssion() {
        TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), getContext().getString(R.string.grant_permissions),
                getContext().getString(R.string.provide_account_permission), true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //do not request extended permissions
                        dialog.dismiss();
                    }
                }, getContext().getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request goes through the fragment's requestPermissions, so the
                        // result comes back to this fragment's onRequestPermissionsResult with
                        // PERMISSION_ACTIVATE_REQUEST_ID.
                        requestPermissions(PermissionsChecker.requiredPermissionsForUpgradeEmailScreen(), PERMISSION_ACTIVATE_REQUEST_ID);
                        dialog.dismiss();
                    }
                }
                , getContext().getString(android.R.string.ok));
    }
}
