/*
 * Shows the settings fragment. init fills in the SigQA help text and the title, and hides the
 * notification settings block on Android 8.0 (API 26) and later. When app blocking is included and
 * a password is set, it also reveals a reset row whose button opens
 * ResetTheftProtectionAndAppBlockingDialog, passing this fragment as the PasswordScreen. init
 * reads views through getView, so the settings_screen layout must already be inflated.
 */
package com.telnolin.android.endconsumerappcomponents.common;

import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.endconsumerappcomponents.TorrilixEndConsumerApplication;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.endconsumerappcomponents.ResetTheftProtectionAndAppBlockingDialog;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.mainscreen.TorrilixFragment;
import com.telnolin.android.owntheftprotection.password.PasswordScreen;

public class SettingsScreen extends TorrilixFragment implements PasswordScreen {
    
    @Override
    protected int getLayout() {
        return R.layout.settings_screen;
    }
    
    @Override
    protected void init() {
        // Takes the company-specific description from
        // MiscellaneousCompanySpecificUserInterfaceStrings and sets it as help text on the
        // sigqaHeader title.
        setSigQaDescription();
        setFragmentTitle(getString(R.string.menu_settings));
        
        // hide the notification setup for SDK 26 and above
        if (Build.VERSION.SDK_INT >= 26) {
            LinearLayout notificationView = (LinearLayout)getView().findViewById(R.id.notific);
            notificationView.setVisibility(View.GONE);
        }
        
        // Both checks must pass before the reset row is shown and its button wired; otherwise the
        // row keeps whatever visibility the layout gives it.
        if (TorrilixEndConsumerApplication.hasAppBlocking() && TorrilixAppBlockerPassword.isPasswordSet(getContext())) {
            getView().findViewById(R.id.resetPasswordAndPin).setVisibility(View.VISIBLE);
            Button resetPasswordButton = (Button)getView().findViewById(R.id.removePasswords);
            resetPasswordButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    startDialog();
                }
            });
        }
    }
    
    private void startDialog() {
        // A new dialog is built on each click, with this fragment passed in as the PasswordScreen
        // it works with.
        new ResetTheftProtectionAndAppBlockingDialog(getActivity(), this).show();
    }
    
    @Override
    protected void cleanup() {
        // Adds nothing to the parent's cleanup; subclasses can replace it, as
        // SettingsScreenWithMonitoringOptions does.
        super.cleanup();
    }
    
    private void setSigQaDescription() {
        ((TorrilixTitleWithHelp)getView().findViewById(R.id.sigqaHeader)).setHelpText(
                MiscellaneousCompanySpecificUserInterfaceStrings.get().getSigQaDescription());
    }
}
