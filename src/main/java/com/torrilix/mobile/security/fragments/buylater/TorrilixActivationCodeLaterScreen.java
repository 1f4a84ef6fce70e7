/*
 * Upgrade screen where the user types or scans an activation code. On every init it starts a
 * presenter and wires the get-code, OK and scan buttons. It also registers with the QR scanner.
 * The presenter is built once, with an installation request for trial licenses and a renewal
 * request for any other level. A correct scan fills the code field and asks the presenter to
 * submit, while a wrong one shows a toast. When the presenter reports the code as sent, the thanks
 * screen follows, and cleanup stops the presenter and unregisters from the scanner.
 */
package com.torrilix.mobile.security.fragments.buylater;

import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torrilix.mobile.security.TorrilixActivity;
import com.torrilix.mobile.security.TorrilixApplication;
import com.torrilix.mobile.security.R;
import com.torrilix.mobile.security.access.ikarusbilling.gui.TorrilixActivationCodeQrCodeScanner;
import com.torrilix.mobile.security.mainscreen.TorrilixFragment;

import unnamed.ActivationCodePresenter;
import unnamed.ActivationCodeView;
import unnamed.ActivityHost;
import unnamed.ActivationOkClickListener;
import unnamed.GetActivationCodeClickListener;
import unnamed.LicenseLevel;
import unnamed.LicenseManager;
import unnamed.QrCodeListener;
import unnamed.QrCodeResult;
import unnamed.ScanButtonClickListener;
import unnamed.UpgradeRequest;
import unnamed.UpgradeScreenRegistry;
import unnamed.UpgradeType;

public final class TorrilixActivationCodeLaterScreen extends TorrilixFragment implements QrCodeListener, ActivationCodeView {

    private static boolean assertionsDisabled = !TorrilixActivationCodeLaterScreen.class.desiredAssertionStatus();

    public ActivationCodePresenter presenter = null;

    @Override
    protected final void cleanup() {
        // Requires that init ran first, because the presenter is only created there.
        presenter.stop();
        TorrilixActivationCodeQrCodeScanner.getInstance();
        // Pairs with addListener at the end of init, so scan results stop reaching this fragment
        // after cleanup.
        TorrilixActivationCodeQrCodeScanner.removeListener(this);
    }

    @Override
    protected final void init() {
        UpgradeRequest request;

        if (presenter == null) {
            // The request type is chosen only when the presenter is first built; a license-level
            // change before a later init does not change it.
            if (isTrial()) {
                request = UpgradeScreenRegistry.createUpgradeRequest(UpgradeType.INSTALLATION);
            } else {
                request = UpgradeScreenRegistry.createUpgradeRequest(UpgradeType.RENEWAL);
            }
            presenter = new ActivationCodePresenter(this, new ActivityHost((TorrilixActivity) getActivity()), request);
        }

        // Runs on every init, even for a reused presenter, matching the stop call in cleanup.
        presenter.start();

        Button button = (Button)findViewById(R.id.buttonGetActivationCode);
        // The get-code button is optional in the layout, while the OK and scan buttons below are
        // required.
        if (button != null) {
            button.setOnClickListener(new GetActivationCodeClickListener(this));
        }

        button = (Button)findViewById(R.id.buttonActivationOk);
        if (!assertionsDisabled && button == null) {
            throw new AssertionError();
        }
        button.setOnClickListener(new ActivationOkClickListener(this));

        button = (Button)findViewById(R.id.scan_button);
        if (!assertionsDisabled && button == null) {
            throw new AssertionError();
        }
        button.setOnClickListener(new ScanButtonClickListener(this));

        TorrilixActivationCodeQrCodeScanner.getInstance();
        TorrilixActivationCodeQrCodeScanner.addListener(this);
    }

    private static boolean isTrial() {
        // Only the TRIAL level counts; every other level, including paid ones, leads to a renewal
        // request.
        return LicenseManager.getInstance().getLicenseLevel() == LicenseLevel.TRIAL;
    }

    @Override
    protected final int getLayout() {
        // The layout id comes from the registry, so which optional views exist depends on it.
        return UpgradeScreenRegistry.getLayoutId();
    }

    @Override
    public final void onCodeSuccessfullySent() {
        replaceFragment(ThanksForUpgradingLaterScreen.class);
    }

    public final void onScanQrClicked() {
        TorrilixActivationCodeQrCodeScanner.getInstance();
        // The outcome comes back through the QrCodeListener methods this fragment registered for
        // in init.
        TorrilixActivationCodeQrCodeScanner.startScan(getActivity());
    }

    private EditText getEditTextActivationCode() {
        return (EditText) findViewById(R.id.editTextActivationCode);
    }

    @Override
    public final void onCorrectQrCodeScanned(QrCodeResult result) {
        // The scanned text is put into the field before submitting, so the field shows the code
        // being submitted.
        getEditTextActivationCode().setText(result.toString());
        presenter.submitScannedCode();
    }

    @Override
    public final void onIncorrectQrCodeScanned() {
        // The application context is used for the toast rather than this fragment's activity.
        Toast.makeText(TorrilixApplication.getAppContext(), this.getString(R.string.activation_qr_code_false_text), Toast.LENGTH_LONG).show();
    }
}
