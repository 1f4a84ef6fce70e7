/*
 * Sub-menu screen showing whether device admin is enabled. onInit picks the enabled or disabled
 * view from ViewUtils.isDeviceAdminEnabled. It then attaches a DeviceAdminClickListener to the
 * button and registers a DeviceAdminStateListener with DeviceAdminMonitor. The show methods are
 * private, so the public static apply methods let code outside the class switch the display.
 */
package com.telnolin.android.lite;

import android.view.View;
import android.widget.Button;

import com.telnolin.android.endconsumergui.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.standardgui.TorrilixTitleWithHelp;

import unnamed.DeviceAdminClickListener;
import unnamed.DeviceAdminMonitor;
import unnamed.DeviceAdminStateListener;
import unnamed.ResourceIds;
import unnamed.SafetyStatus;
import unnamed.ViewUtils;

public final class DeviceAdminInfoScreen extends TorrilixSubMenuFragment {

    @Override
    protected final void refreshContent() {
        // Nothing to be done
    }

    @Override
    protected final SafetyStatus getSafetyInfo() {
        // This screen reports no safety status.
        return null;
    }

    @Override
    protected final int getLayoutId() {
        return ResourceIds.device_admin_info;
    }

    @Override
    protected final void onInit() {
        final Button button = (Button) findViewById(ResourceIds.OpenDeviceAdminScreen);

        if (ViewUtils.isDeviceAdminEnabled(getActivity()))
            showAdminEnabled();
        else
            showAdminDisabled();

        if (button != null) {
            // The button may be missing from the layout, so the listener is attached only when the
            // button is found.
            button.setOnClickListener(new DeviceAdminClickListener(this));
        }
        // Registered on each onInit call, with this screen passed to the listener.
        DeviceAdminMonitor.register(new DeviceAdminStateListener(this));
    }

    private void showAdminEnabled() {
        final Button button = (Button) findViewById(ResourceIds.OpenDeviceAdminScreen);
        final TorrilixTitleWithHelp header = (TorrilixTitleWithHelp) findViewById(ResourceIds.DeviceAdminHeaderText);
        if (button != null)
            button.setVisibility(View.INVISIBLE);
        if (header != null) {
            header.setTitle("Device Admin is enabled");
        }
    }

    private void showAdminDisabled() {
        final Button button = (Button) findViewById(ResourceIds.OpenDeviceAdminScreen);
        final TorrilixTitleWithHelp header = (TorrilixTitleWithHelp) findViewById(ResourceIds.DeviceAdminHeaderText);
        if (button != null)
            button.setVisibility(View.VISIBLE);
        if (header != null) {
            header.setTitle("Device Admin is not enabled");
        }
    }

    /**
     * Static entry points for callers outside the class. The screen passed in must be non-null.
     */
    public static void applyEnabledState(DeviceAdminInfoScreen screen) {
        screen.showAdminEnabled();
    }

    public static void applyDisabledState(DeviceAdminInfoScreen screen) {
        screen.showAdminDisabled();
    }

}
