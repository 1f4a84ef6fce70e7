/*
 * Shows whether the app is a device administrator and offers a button to enable it. init reads the
 * current state once, wires the button to a confirmation dialog, and registers a listener so later
 * enable or disable events redraw the same two views. The two update methods set the button's
 * visibility and the header text, looking the views up each time and skipping any that are
 * missing. cleanup unregisters the listener that init stored, so it relies on init having run.
 */
package com.telnolin.android.endconsumerappcomponents;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.internal.theftprotection.DeviceAdminReceiverMonitoring;
import com.telnolin.android.owntheftprotection.DeviceAdminInformationDialog;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;

/** Show screen controlling the device admin.
 */

public final class DeviceAdminInfoScreen extends TorrilixSubMenuFragment
{
    /**
     * Set in init and read in cleanup, because unregistering needs the same instance that was
     * registered.
     */
    private DeviceAdminReceiverMonitoring.Listener deviceAdminListener;

    @Override
    protected int getLayout() {
        return R.layout.device_admin_info;
    }
    
    @Override
    protected final void init() {
        Button openDeviceAdminScreenButton = (Button)findViewById(R.id.OpenDeviceAdminScreen);
        
        // The listener registered below only reports changes from then on, so the current state is
        // read here first.
        if (TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity())) {
            updateControlsDeviceAdminEnabled();
        } else {
            updateControlsDeviceAdminDisabled();
        }
        
        // A layout without this button just skips the wiring; the update methods null-check it
        // too.
        if (openDeviceAdminScreenButton != null) {
            openDeviceAdminScreenButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enabling is not started directly here; the dialog asks the user to confirm
                    // first.
                    DeviceAdminInformationDialog
                        .enableDeviceAdminInfoWithConfirmation(getActivity());
                }
            });
        }
        
        // Refreshes the controls when the admin state changes after this screen was set up. Both
        // callbacks look the views up again rather than holding references. cleanup removes it.
        DeviceAdminReceiverMonitoring.registerListener(deviceAdminListener = new DeviceAdminReceiverMonitoring.Listener() {
            @Override
            public void onDeviceAdminEnabled(Context context) {
                updateControlsDeviceAdminEnabled();
            }
            
            @Override
            public void onDeviceAdminDisabled(Context context) {
                updateControlsDeviceAdminDisabled();
            }
        });
    }

    @Override
    protected void cleanup() {
        DeviceAdminReceiverMonitoring.unregisterListener(deviceAdminListener);
    }
    
    @Override
    protected FeatureStatus getFeatureStatus() {
        // No feature status is given for this screen.
        return null;
    }
    
    private void updateControlsDeviceAdminEnabled() {
        Button openDeviceAdminScreenButton = (Button)findViewById(R.id.OpenDeviceAdminScreen);
        TorrilixTitleWithHelp headerText = (TorrilixTitleWithHelp)findViewById(R.id.DeviceAdminHeaderText);
        if (openDeviceAdminScreenButton != null) {
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the other
            // views do not shift when the state flips.
            openDeviceAdminScreenButton.setVisibility(View.INVISIBLE);
        }
        if (headerText != null) {
            headerText.setTitle("Device Admin is enabled");
        }
    }
    
    private void updateControlsDeviceAdminDisabled() {
        Button openDeviceAdminScreenButton = (Button)findViewById(R.id.OpenDeviceAdminScreen);
        TorrilixTitleWithHelp headerText = (TorrilixTitleWithHelp)findViewById(R.id.DeviceAdminHeaderText);
        if (openDeviceAdminScreenButton != null) {
            openDeviceAdminScreenButton.setVisibility(View.VISIBLE);
        }
        if (headerText != null) {
            headerText.setTitle("Device Admin is not enabled");
        }
    }

    /**
     * Left empty because admin state changes reach this screen through the listener instead.
     */
    @Override
    protected void updateDynamicContents() {
    }


}
