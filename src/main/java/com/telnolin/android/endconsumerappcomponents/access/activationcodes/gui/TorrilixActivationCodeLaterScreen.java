/*
 * Fragment screen where the user types or scans an activation code; subclasses supply the
 * follow-up screen, the email set and the license store. init builds a
 * TorrilixActivationCodeScreenBackend once and lets it wire the text field. It then hooks the OK
 * button to send the entered code, hooks the scan button to launch the QR scanner, and registers
 * this screen as a scanner listener until cleanup removes it. A scanned code written into the
 * field fires the backend's text watcher, which re-evaluates the OK button, and a successful send
 * swaps in the thanks screen.
 */
package com.telnolin.android.endconsumerappcomponents.access.activationcodes.gui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.access.activationcodes.ActivationCode;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.ikaruslicensing.TorrilixLicenseStore;

import java.util.Set;

/**
 * A screen that allows entering an activation code.
 */
public abstract class TorrilixActivationCodeLaterScreen extends TorrilixFragment implements TorrilixActivationCodeScreenFrontend,
        TorrilixActivationCodeQrCodeScanner.Listener {

    private TorrilixActivationCodeScreenBackend functionality = null;

    private void onScanQrClicked() {
        TorrilixActivationCodeQrCodeScanner.start(getActivity());
    }

    private EditText getEditTextActivationCode() {
        return (EditText) findViewById(R.id.editTextActivationCode);
    }

    protected abstract Class<? extends TorrilixFragment> doGetThanksForUpgradingLaterScreenClass();

    private Class<? extends TorrilixFragment> getThanksForUpgradingLaterScreenClass() {
        return doGetThanksForUpgradingLaterScreenClass();
    }

    protected abstract Set<String> doGetEmails();

    private Set<String> getEmails() {
        return doGetEmails();
    }

    protected abstract TorrilixLicenseStore getLicenseStore();

    @Override
    protected final void cleanup() {
        functionality.cleanup();

        TorrilixActivationCodeQrCodeScanner.removeListener(this);
    }

    @Override
    protected final void init() {
        // The backend is created only on the first init, so later init calls reuse it along with
        // the email set it holds, and doGetEmails is read once per screen instance.
        if (functionality == null) {
            functionality = new TorrilixActivationCodeScreenBackend(this, getEmails());
        }
        functionality.init();

        // Button for ok.
        Button buttonOk = (Button) findViewById(R.id.buttonActivationOk);
        buttonOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                functionality.sendEnteredCode(getLicenseStore());

            }
        });

        // Additional button to start QR code scanner.
        Button scanQrButton = (Button) findViewById(R.id.scan_button);
        scanQrButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onScanQrClicked();
            }
        });
        // Pairs with removeListener in cleanup; without that removal the static listener
        // collection would keep calling this screen after it is torn down.
        TorrilixActivationCodeQrCodeScanner.addListener(this);

        doInit();
    }

    /**
     * Can be implemented by clients to add additional initialization to the
     * normal initialization of an {@link TorrilixActivationCodeLaterScreen}.
     */
    protected void doInit() {
    }

    @Override
    public final void onCodeSuccessfullySent() {
        replaceFragment(getThanksForUpgradingLaterScreenClass());
    }

    @Override
    public final void onCorrectQrCodeScanned(ActivationCode activationCode) {
        // Setting the text triggers the backend's text watcher, so the OK button is re-evaluated
        // without a separate call.
        getEditTextActivationCode().setText(activationCode.toString());
    }

    @Override
    public final void onIncorrectQrCodeScanned() {
        Toast.makeText(getActivity(), getString(R.string.activation_qr_code_false_text), Toast.LENGTH_LONG).show();
    }

}
