/*
 * Drives an activation code screen through its TorrilixActivationCodeScreenFrontend. init wires
 * the code field, whose text watcher keeps the OK button enabled only while the text has a valid
 * activation code format. sendEnteredCode shows a progress dialog and acquires a license on a
 * worker thread, which stores the outcome in acquisitionException and posts the shared runnable.
 * That runnable dismisses the dialog, then either calls onCodeSuccessfullySent or shows the mapped
 * error dialog. cleanup dismisses a dialog still open when the screen goes away.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixActivationCodeStorage;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.TorrilixLicenseAquirer;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;
import com.telnolin.android.internal.utils.Log;

import java.util.Set;

/**
 * A backend for activation code screens such as an
 * {@link TorrilixActivationCodeLaterScreen}.
 */
public final class TorrilixActivationCodeScreenBackend {
    private final TorrilixActivationCodeScreenFrontend frontend;
    private final Set<String> emails;

    public TorrilixActivationCodeScreenBackend(TorrilixActivationCodeScreenFrontend frontend, Set<String> emails) {
        this.frontend = frontend;
        // The set is kept by reference, so addEmailToActivationList changes the caller's set and
        // getEmails returns that same set.
        this.emails = emails;
    }

    /**
     * A Handler built with no arguments binds to the looper of the constructing thread, so the
     * backend must be created on the UI thread for the posted runnable to run there.
     */
    private final Handler handlerUiCallbacks = new Handler();

    private ProgressDialog progressDialog;
    /**
     * Written by the worker thread just before it posts runnable, and read by runnable; null means
     * the last send succeeded.
     */
    private Exception acquisitionException;

    public void init() {
        EditText editText = (EditText) frontend.findViewById(R.id.editTextActivationCode);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setOkButtonDependingOnCode();
            }
        });

        // Make text upper case
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.AllCaps();
        editText.setFilters(FilterArray);

        // Load entered activation code, if existing.
        if (!TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.get().equals("")) {
            // setText fires the watcher added above, so a restored code also updates the OK
            // button.
            editText.setText(TorrilixActivationCodeStorage.ACTIVATION_CODE_ENTERED_BY_USER.get());
        }

        // Sets the button state even when nothing was restored and no text change has fired the
        // watcher.
        setOkButtonDependingOnCode();
    }

    public void cleanup() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private final Runnable runnable = new Runnable() {
        public void run() {
            try {
                // The dialog is null if cleanup already dismissed it; then only the outcome is
                // reported.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (acquisitionException == null) {
                    // Success.
                    frontend.onCodeSuccessfullySent();
                } else {
                    // Handle exceptions.
                    ActivationCodeExceptionHandler.handleException(frontend.getActivity(), acquisitionException);

                    // Log error, too.
                    Log.w(acquisitionException.toString());
                }
            } catch (IllegalArgumentException e) {
                Log.e("Activation Code Exception", e);
            }
        }
    };

    private String getStringEnteredByUser() {
        return ((EditText) frontend.findViewById(R.id.editTextActivationCode)).getText().toString();
    }

    public void sendEnteredCode(final TorrilixLicenseStore licenseStore) {
        progressDialog = ProgressDialog.show(frontend.getActivity(),
                "",
                frontend.getActivity().getString(R.string.sending_activation_code));
        new Thread() {
            @Override
            public void run() {
                try {
                    // Aquire license with activation code entered by user.
                    final ActivationCode enteredActivationCode = new ActivationCode(getStringEnteredByUser());
                    TorrilixLicenseAquirer.acquire(licenseStore, enteredActivationCode, emails);

                    acquisitionException = null;
                } catch (Exception e) {
                    acquisitionException = e;
                }
                handlerUiCallbacks.post(runnable);
            }
        }.start();
    }

    /**
     * Same flow as the other overload, but sends the given code instead of reading the text field.
     */
    public void sendEnteredCode(final TorrilixLicenseStore licenseStore, final ActivationCode activationCode) {
        progressDialog = ProgressDialog.show(frontend.getActivity(),
                "",
                frontend.getActivity().getString(R.string.sending_activation_code));
        new Thread() {
            @Override
            public void run() {
                try {
                    TorrilixLicenseAquirer.acquire(licenseStore, activationCode, emails);

                    acquisitionException = null;
                } catch (Exception e) {
                    acquisitionException = e;
                }
                handlerUiCallbacks.post(runnable);
            }
        }.start();
    }

    private void setOkButtonDependingOnCode() {
        final Button buttonOk = (Button) frontend.findViewById(R.id.buttonActivationOk);
        // If the frontend's layout has no OK button, nothing is changed.
        if (buttonOk != null) {
            final boolean enableButton = ActivationCode.hasStringValidFormat(getStringEnteredByUser());
            buttonOk.setEnabled(enableButton);
        }
    }

    public Set<String> getEmails() {
        return emails;
    }

    public void addEmailToActivationList(String email) {
        emails.add(email);
    }
}
