/*
 * Fragment for entering a cloud user ID by hand or by QR code. A CloudUserIdPresenter, started in
 * onInit and stopped in onCleanup, drives the submit button, edit text, scan button and sending
 * view whose ids the getters return. It reports back through onActivationSucceeded and
 * onActivationFailed. The QR scanner listener is registered from onCreate to onDestroy, and a
 * scanned ID fills the edit text.
 */
package com.telnolin.android.lite;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.telnolin.android.cloudsecurity.TorrilixUserIdQrCodeScanner;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumergui.mainscreen.TorrilixFragment;
import com.telnolin.android.internal.utils.Log;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;

import unnamed.CloudSecurityInfo;
import unnamed.CloudUserIdPresenter;
import unnamed.CloudUserIdView;
import unnamed.QrCodeResultListener;
import unnamed.ResourceIds;

public class LiteCloudScreen extends TorrilixFragment implements CloudUserIdView, QrCodeResultListener {

    /**
     * Built with this view at field initialization, so it exists before onCreate and onInit run.
     */
    private final CloudUserIdPresenter presenter = new CloudUserIdPresenter(this);
    
    @Override
    protected final int getLayoutId() {
        return ResourceIds.lite_cloud_screen;
    }

    @Override
    public final void onQrCodeScanned(String userIdString) {
        // Null or empty scan results are ignored and leave the edit text untouched.
        if (userIdString != null && !userIdString.toString().equals("")) {
            Log.i("QR-code scanner result: " + ((userIdString != null) ? ("\"" + userIdString + "\"") : "null"));

            final TextView idEditText = (TextView) findViewById(ResourceIds.cloudSecurityEditText);
            if (idEditText != null) {
                idEditText.setText(userIdString);
                // The field is enabled after filling, whatever its previous state.
                idEditText.setEnabled(true);
            }
        }
    }
    
    @Override
    protected final void onCleanup() {
        presenter.stop();
    }
    
    @Override
    protected final void onInit() {
        // This is only a notice; the presenter starts either way.
        if (CloudSecurityInfo.isManaged()) {
            Toast.makeText(getActivity(), getString(ResourceIds.cloud_already_managed), Toast.LENGTH_LONG).show();
        }
        
        presenter.start();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration follows onCreate and onDestroy, not onInit and onCleanup as the
        // presenter does.
        TorrilixUserIdQrCodeScanner.registerListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TorrilixUserIdQrCodeScanner.unregisterListener(this);
    }
    
    @Override
    public final int getScanButtonId() {
        return ResourceIds.cloudScanQrButton;
    }

    @Override
    public final int getSendingId() {
        return ResourceIds.cloudSecuritySending;
    }

    @Override
    public final void onActivationSucceeded() {
        Toast.makeText(getActivity(), getActivity().getString(ResourceIds.cloud_activation_successful),
                Toast.LENGTH_LONG).show();

        // When activation has left the device managed, web filtering is switched on and the remote
        // alarm is switched off.
        if (CloudSecurityInfo.isManaged()) {
            MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.setValue(true);
            TheftProtectionStorage.USER_WANTS_REMOTE_ALARM.setValue(false);
        }
    }

    @Override
    protected final void onActivityResultReceived(int requestCode, int resultCode) {
        // For request code 1216, any result other than RESULT_OK shows the device-admin info
        // toast. Other request codes are ignored here.
        if (requestCode == 1216 && resultCode != Activity.RESULT_OK) {
            Toast.makeText(getActivity(), getActivity().getString(ResourceIds.cloud_device_admin_info),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onActivationFailed() {
        // The toast uses the application context, and the failure is also logged.
        Toast.makeText(getActivity().getApplicationContext(),
                getString(ResourceIds.invalid_user_id), Toast.LENGTH_LONG)
                .show();

        Log.e("Invalid userId format entered");
    }

}
