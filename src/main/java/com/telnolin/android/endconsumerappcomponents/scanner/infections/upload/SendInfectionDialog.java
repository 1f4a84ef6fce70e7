/*
 * Builds the dialog in which the user either enters a reply email address or chooses to send an
 * infection sample anonymously. Its choice is saved into InfectionUploadStorage before the
 * subclass hook onSendClicked runs. The email field is prefilled from the stored address, else
 * from the first address found among the device accounts. The real OK handler is attached only in
 * onShow, so an invalid address can keep the dialog open.
 */
package com.telnolin.android.endconsumerappcomponents.scanner.infections.upload;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telnolin.android.commonappcomponents.EmailUtilities;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.endconsumerappcomponents.R;

import java.util.Set;

/**
 * The Dialog shown after pressing "Send to the Lab", where
 * users can enter their eMail address or decide to send the sample anonymously
 */
public abstract class SendInfectionDialog extends AlertDialog {

    /**
     * Starts the dialog to send an infection sample to the lab
     *
     * @param context Must not be null
     */
    public SendInfectionDialog(final Context context) {
        super(context);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because AlertDialog places the view itself through setView.
        View dialog = inflater.inflate(R.layout.infection_send_lab, null);

        this.setView(dialog);

        ((TextView) dialog.findViewById(R.id.sendToTorrilixExplanation)).setText(
            MiscellaneousCompanySpecificUserInterfaceStrings.get().getSendInfectionToTorrilixExplanation());
        final EditText emailTextEditor = dialog.findViewById(R.id.sendToLabEmail);

        /* Get predefined E-Mail from storage */
        String mailadrsRslt = InfectionUploadStorage.RESPONSE_EMAIL_ADDRESS.get();

        // Resizes the dialog when the keyboard is shown
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // A previously saved address takes priority; the account lookup only runs when the stored
        // value is still the empty default.
        if (!mailadrsRslt.equals("")) {
            // Get the E-Mail address from the storage
            emailTextEditor.setText(mailadrsRslt);
        } else {
            //Get the E-Mail address from an account of the user
            final Set<String> emails = EmailUtilities.getEmailsForAllAccounts();
            // Which account address comes first depends on the iteration order of the returned
            // Set; with no accounts the field stays empty.
            emailTextEditor.setText(emails.isEmpty() ? "" : emails.iterator().next());
        }

        final CheckBox sendAnonymously = dialog.findViewById(R.id.sendAnonymous);
        // Brings the email section in line with the checkbox's starting state before the user
        // clicks anything.
        checkEmailDependency(dialog, sendAnonymously);

        sendAnonymously.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking shows the email field and toggles the keyboard for it, while checking
                // hides both the field and the keyboard.
                checkEmailDependency(dialog, sendAnonymously);
                if (!sendAnonymously.isChecked()) {
                    showOrHideKeyboard(dialog);
                } else {
                    hideKeyboard(dialog);
                }
            }

        });

        this.setTitle(context.getText(R.string.send_to_torrilix_label));

        // This placeholder only makes AlertDialog create the button; clicks through it would
        // dismiss the dialog automatically, so onShow replaces it with a listener that can reject
        // input.
        this.setButton(Dialog.BUTTON_POSITIVE,
            context.getString(R.string.send_to_torrilix_ok_label),
            new Dialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //keep this empty, it gets overwritten later
                }

            }
        );

        // The keyboard is hidden through the inflated view's window token before dismissing, so it
        // does not stay open after the dialog closes.
        this.setButton(Dialog.BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (dialogInterface, which) -> {
            hideKeyboard(dialog);
            SendInfectionDialog.this.dismiss();
        });

        // The dialog cannot be dismissed with Back or an outside tap; only the two buttons close
        // it.
        this.setCancelable(false);

        setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(final DialogInterface dialog) {
                // getButton returns the button only after the dialog is shown, which is why the
                // handler is installed here and not in the constructor.
                Button ok = SendInfectionDialog.this.getButton(Dialog.BUTTON_POSITIVE);
                ok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        //Prevents double clicking from calling the listener twice.
                        v.setOnClickListener(null);

                        // Get the E-Mail address from the textfield, when the Checkbox is unchecked
                        if (!sendAnonymously.isChecked()) {
                            String email = emailTextEditor.getText().toString().trim();
                            // On an invalid address the field shakes, the listener removed above
                            // is attached again, and the method returns without dismissing, so the
                            // user can correct it.
                            if (!EmailUtilities.isValidEmailFormat(email)) {
                                final Animation shake =
                                    AnimationUtils.loadAnimation(context, R.anim.shake);
                                emailTextEditor.startAnimation(shake);

                                v.setOnClickListener(this);
                                return;
                            }
                            // Update the E-Mail address for further samples
                            InfectionUploadStorage.RESPONSE_EMAIL_ADDRESS.set(email);
                        } else {
                            // Sending anonymously clears the stored address, so the next dialog
                            // falls back to the account addresses.
                            InfectionUploadStorage.RESPONSE_EMAIL_ADDRESS.set("");
                        }

                        // Removes the keyboard
                        if (getCurrentFocus() != null) {
                            InputMethodManager imm = (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        // The dialog is dismissed before onSendClicked, so the subclass runs with
                        // storage already updated and the dialog closed.
                        dismiss();

                        // Sends the sample
                        onSendClicked();
                    }

                });

            }
        });

    }

    private void hideKeyboard(View dialog) {
        //Removes the keyboard
        InputMethodManager imm = (InputMethodManager)
            dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened implicitly or explicitly.
        imm.hideSoftInputFromWindow(dialog.getWindowToken(), 0);
    }

    private void showOrHideKeyboard(View dialog){
        //Shows/Hides the keyboard
        InputMethodManager imm = (InputMethodManager)
            dialog.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so a keyboard that is already visible may be
        // hidden instead of shown.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * GONE removes the email section from the layout entirely, letting the dialog shrink when
     * sending anonymously.
     */
    private static void checkEmailDependency(View view, CheckBox sendAnonymously) {
        view.findViewById(R.id.emailWrapper).setVisibility(
            sendAnonymously.isChecked() ? View.GONE : View.VISIBLE
        );
    }

    /**
     * Runs after the choice is stored in InfectionUploadStorage, so implementations can read
     * RESPONSE_EMAIL_ADDRESS to decide where the reply goes.
     */
    protected abstract void onSendClicked();
}
