/*
 * Runs the setup step where the user picks the email address used for activation, then advances
 * the setup order. Before Android M, the spinner is filled from every account email that
 * EmailUtilities returns, or a dialog offers the sync settings when there is none. From M on,
 * nothing is listed up front: touching the spinner or pressing continue calls EmailUtilities with
 * this activity, and an account name that comes back through doOnActivityResult becomes the
 * spinner's single entry. EMAIL_FOR_ACTIVATION is cleared on each resume and set only when
 * continue is pressed with a well-formed address.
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
import android.os.Bundle;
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
import com.telnolin.android.endconsumerappcomponents.EndConsumerAppStorage;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;

import java.util.ArrayList;

public final class LiteWizardEmailScreen extends SetupActivity {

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
    protected final void onCreateSetupActivity(Bundle savedInstanceState) {
        getContinueView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });
        // The three branches split on Android M. Below it, whether the account list is empty
        // decides between filling the spinner and showing the sync-settings dialog; at or above
        // it, only the touch listener is installed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && !EmailUtilities.getEmailsForAllAccounts().isEmpty()) {
            updateEmailSpinner();
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && EmailUtilities.getEmailsForAllAccounts().isEmpty()) {
            // The listener given before the cancel label does nothing; the one given before the OK
            // label opens the system sync settings.
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(this, null, getString(R.string.no_email_account_available), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            return;
                        }
                    }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                            startActivity(intent);
                        }
                    }, getString(android.R.string.ok));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown
            // after EmailUtilities is called on ACTION_DOWN.
            getEmailSpinner().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        EmailUtilities.getEmailsForAllAccounts(getActivity());
                    }
                    return false;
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
    }

    @Override
    protected final void onResumeSetupActivity() {
        // The address is cleared before the base resume logic runs, so coming back to this screen
        // never keeps one from an earlier pass; only onContinueClicked sets it again.
        EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.set("");
        super.onResumeSetupActivity();
        getSupportActionBar().hide();
    }

    /**
     * Replaces the adapter with one holding just this address, so all earlier entries are dropped
     * and the spinner's first and selected item is this address.
     */
    private void updateEmailSpinner(String email) {
        ArrayList<String> options = new ArrayList<String>();
        options.add(email);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.setup_mail_spinner_item, options);
        getEmailSpinner().setAdapter(adapter);
    }

    /**
     * Copies each account email into a fresh list, in the order EmailUtilities returns them; an
     * empty result gives an empty spinner whose selected item is null.
     */
    private void updateEmailSpinner() {
        ArrayList<String> options = new ArrayList<String>();
        for (String email : EmailUtilities.getEmailsForAllAccounts()) {
            options.add(email);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.setup_mail_spinner_item, options);
        getEmailSpinner().setAdapter(adapter);
    }

    private void onPrivacyPolicyClicked() {
        final String url = BasicLiteApplication.getPrivacyPolicyUrl();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(Uri.decode(url)));
        // If no app can handle ACTION_VIEW for this URL, a dialog shows the URL instead, and its
        // positive button copies the URL to the clipboard and confirms with a short toast.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getActivity(), getString(R.string.no_installed_browser), getString(R.string.visit_website) + url, true, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("label", url);
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(getActivity(), getString(R.string.copied_clipboard), Toast.LENGTH_SHORT).show();
                }
            }, getString(android.R.string.copyUrl));
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.torrilix_wizard_email;
    }

    private void onContinueClicked() {
        Object item = getEmailSpinner().getSelectedItem();
        // A null selection (an empty spinner) or a badly formed address does not advance. Instead,
        // EmailUtilities is called with this activity, the same call the spinner makes when
        // touched.
        if (item == null || !EmailUtilities.isValidEmailFormat(item.toString())) {
            EmailUtilities.getEmailsForAllAccounts(getActivity());
        } else {
            EndConsumerAppStorage.EMAIL_FOR_ACTIVATION.set(item.toString());
            // The address is stored before moving on, so it is already in EMAIL_FOR_ACTIVATION
            // when the next setup activity starts.
            SetupActivityOrder.getInstance().goToNextActivity(this);
        }
    }

    @Override
    protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result with data for request code 10 is handled. If its KEY_ACCOUNT_NAME
        // extra is well formed, it becomes the only spinner entry; a missing or malformed name
        // shows a long toast and leaves the spinner unchanged.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            String newEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            if (newEmail != null && EmailUtilities.isValidEmailFormat(newEmail)) {
                updateEmailSpinner(newEmail);
            } else {
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.email_not_valid), Toast.LENGTH_LONG).show();
            }
        }
    }
}
