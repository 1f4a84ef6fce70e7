/*
 * Setup-wizard step for the cloud user ID, using the same view contract and QR handling as
 * LiteCloudScreen. Through SetupActivity's hooks, decrementActiveCount (run on screen creation)
 * starts the presenter and registers for QR results. onSetupResume (run on cleanup) stops the
 * presenter and unregisters. Activity results either move the wizard on or restart the presenter
 * flow after a scan.
 */
package com.telnolin.android.lite;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.cloudsecurity.TorrilixUserIdQrCodeScanner;
import com.telnolin.android.endconsumergui.setup.SetupActivity;
import com.telnolin.android.internal.utils.Log;

import unnamed.CloudUserIdPresenter;
import unnamed.CloudUserIdView;
import unnamed.QrCodeResultListener;
import unnamed.ResourceIds;
import unnamed.SetupLauncher;

public final class LiteCloudSetupScreen extends SetupActivity implements CloudUserIdView, QrCodeResultListener {

    private final CloudUserIdPresenter presenter = new CloudUserIdPresenter(this);
    
    @Override
    protected final int getContentLayoutId() {
        return ResourceIds.torrilix_cloud_setup_screen;
    }

    @Override
    protected final void decrementActiveCount() {
        presenter.start();
        // Registered together with the presenter start, so onSetupResume undoes both.
        TorrilixUserIdQrCodeScanner.registerListener((CloudUserIdView)this);
    }
    
    @Override
    protected final void onSetupResume() {
        presenter.stop();
        TorrilixUserIdQrCodeScanner.unregisterListener(this);
    }
    
    @Override
    protected final void handleActivityResult(int requestCode, int resultCode, final Intent intent) {
        // For request code 1216, a non-OK result shows the device-admin toast before the
        // request-code branch below runs.
        if (requestCode == 1216 && resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), getActivity().getString(ResourceIds.cloud_device_admin_info),
                    Toast.LENGTH_LONG).show();
        }

        // A result for any request other than the scan code advances the wizard. A scan result
        // instead restarts the flow unless the presenter is already in progress, keeping the user
        // on this step.
        if (requestCode != CloudUserIdPresenter.getScanRequestCode())
            SetupLauncher.getInstance().proceedToNext(this);
        else {
            if (!presenter.isInProgress())
                presenter.startFlow();
        }
    }

    @Override
    public final void onQrCodeScanned(String userIdString) {
        // Null or empty results leave the edit text unchanged.
        if (userIdString != null && !userIdString.toString().equals("")) {
            Log.i("QR-code scanner result: " + ((userIdString != null) ? ("\"" + userIdString + "\"") : "null"));

            final TextView idEditText = (TextView) findViewById(ResourceIds.cloudSecurityEditText);
            if (idEditText != null) {
                idEditText.setText(userIdString);
                idEditText.setEnabled(true);
            }
        }
    }
    

    @Override
    public final int getSubmitButtonId() {
        return ResourceIds.cloudSecurityButton;
    }

    @Override
    public final int getEditTextId() {
        return ResourceIds.cloudSecurityEditText;
    }

    @Override
    public final int getScanButtonId() {
        return ResourceIds.cloudScanQrButton;
    }

    @Override
    public final int getSendingId() {
        return ResourceIds.cloudSecuritySending;
    }

    /**
     * Unlike LiteCloudScreen, success here only shows a toast and changes no stored settings.
     */
    @Override
    public final void onActivationSucceeded() {
        Toast.makeText(getActivity(), getString(ResourceIds.cloud_activation_successful), Toast.LENGTH_LONG)
                .show();
    }

    @Override
    public final void onActivationFailed() {
        Toast.makeText(getActivity(), getString(ResourceIds.cloud_activation_failed), Toast.LENGTH_LONG).show();
    }
}
