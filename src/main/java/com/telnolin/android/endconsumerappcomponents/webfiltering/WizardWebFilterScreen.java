/*
 * Handles the setup-wizard step where the user chooses whether web filtering should be on, and
 * stores the choice in MalwareDetectionStorage.USER_WANTS_WEB_FILTERING. A radio group reports its
 * Next and Previous clicks back to this activity. Choosing off stores the choice and moves to the
 * next setup step, as does choosing on when the accessibility service is already enabled or the
 * device is below Android 6.0. Choosing on without the service shows a dialog instead, and the
 * wizard stays on this screen. In that case the flag becomes true only later, when the service
 * connects.
 */
package com.telnolin.android.endconsumerappcomponents.webfiltering;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.MiscellaneousCompanySpecificUserInterfaceStrings;
import com.telnolin.android.commonappcomponents.malwaredetection.MalwareDetectionStorage;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.preferences.TorrilixBooleanRadioGroupPreferenceWithNextPrevious;
import com.telnolin.android.guicomponents.setup.SetupActivity;
import com.telnolin.android.guicomponents.setup.SetupActivityOrder;
import com.telnolin.android.malwaredetection.TorrilixAccessibilityServiceListener;
import com.telnolin.android.malwaredetection.TorrilixMalwareDetection;

/**
 * This activity is for a SetupActivity for the web filtering. It allows the user to choose if he wants to activate web
 * filtering.
 */
public abstract class WizardWebFilterScreen extends SetupActivity
        implements TorrilixBooleanRadioGroupPreferenceWithNextPrevious.OnNextPreviousListener {
    /**
     * Looks the radio group up by id on every call; nothing is cached.
     */
    private TorrilixBooleanRadioGroupPreferenceWithNextPrevious getRadioGroup() {
        return (TorrilixBooleanRadioGroupPreferenceWithNextPrevious) findViewById(R.id.radioGroup);
    }

    @Override
    protected final void onCreateSetupActivity(Bundle paramBundle) {
        // Registering this activity sends the radio group's Next and Previous buttons to
        // onNextClicked and onPreviousClicked.
        getRadioGroup().setOnNextPreviousListener(this);
    }

    @Override
    public void onNextClicked(boolean choiseForWebFilterIsActive) {
        // The accessibility check applies only from API 23 (Marshmallow) upward; on older versions
        // an "on" choice is stored directly by the else branch.
        if (choiseForWebFilterIsActive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                !TorrilixMalwareDetection.isTorrilixAccessibilityServiceEnabled()) {

            // web filtering stays off until the accessibility service has connected
            MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(false);

            TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(
                    this, getString(R.string.main_screen_web_filter_line1_disabled),
                    MiscellaneousCompanySpecificUserInterfaceStrings.get().getAccessibilityServiceDescription(), false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // The button whose label is cancel keeps the flag off and only closes
                            // the dialog, without advancing the wizard.
                            MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(false);

                            di.dismiss();
                        }
                    }, getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // FLAG_ACTIVITY_NEW_TASK opens the system accessibility settings in a
                            // separate task.
                            Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            WizardWebFilterScreen.this.startActivity(intent);
                            // The "on" choice takes effect only once the service connects: the
                            // listener then turns web filtering on and unregisters itself, so it
                            // acts once, and each OK click registers a new listener.
                            final TorrilixAccessibilityServiceListener accessibilityServiceListener =
                                    new TorrilixAccessibilityServiceListener() {
                                        @Override
                                        public void onAccessibilityServiceUnbound() {
                                        }

                                        @Override
                                        public void onAccessibilityServiceConnected() {
                                            MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(true);
                                            TorrilixMalwareDetection.unregisterAccessibilityServiceListener(this);
                                        }
                                    };
                            TorrilixMalwareDetection.registerAccessibilityServiceListener(accessibilityServiceListener);
                        }
                    }, getString(android.R.string.ok));
        } else {
            MalwareDetectionStorage.USER_WANTS_WEB_FILTERING.set(choiseForWebFilterIsActive);
            // The wizard advances only on this branch, after the choice has been stored.
            SetupActivityOrder.getInstance().goToNextActivity(this);
        }
    }

    @Override
    public final void onPreviousClicked() {
        // Previous behaves the same as the system back action.
        onBackPressed();
    }
}
