/*
 * Runs the theft-protection settings screen. It collects a device password and, with full
 * protection, a remote-control PIN, saves them, and then asks for device-admin rights through a
 * dialog whose result comes back in doOnActivityResult. Once setup is done it shows checkboxes
 * backed by TheftProtectionStorage keys. It listens to those keys and to device-admin changes, and
 * posts each callback to a Handler that refreshes visibility, warnings, icons and the SMS
 * remote-command filter. The entered secrets are parked in static TheftProtectionStorage fields
 * until updateDynamicContents offers to mail them and nulls them, and listeners registered in init
 * are removed in cleanup.
 */
package com.telnolin.android.owntheftprotection;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.commonappcomponents.TorrilixAlertDialog;
import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.commonappcomponents.MessageFunctionalityChecker;
import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.PermissionsChecker;
import com.telnolin.android.commonappcomponents.safetystatus.FeatureStatus;
import com.telnolin.android.commonappcomponents.safetystatus.SafetyLevel;
import com.telnolin.android.guicomponents.TorrilixFragmentHeader;
import com.telnolin.android.guicomponents.TorrilixTitleWithHelp;
import com.telnolin.android.guicomponents.PermissionsScreen;
import com.telnolin.android.guicomponents.mainscreen.TorrilixSubMenuFragment;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.internal.theftprotection.DeviceAdminReceiverMonitoring;
import com.telnolin.android.internal.utils.SafeListenerCollection;
import com.telnolin.android.owntheftprotection.password.CreatePinLaterScreen;
import com.telnolin.android.owntheftprotection.password.PasswordAndPinSender;
import com.telnolin.android.owntheftprotection.password.PasswordRequirementsCheckerLater;
import com.telnolin.android.owntheftprotection.password.PasswordSave;
import com.telnolin.android.owntheftprotection.password.PasswordScreen;
import com.telnolin.android.owntheftprotection.password.PasswordScreenCommonFunctionality;
import com.telnolin.android.owntheftprotection.password.PinRequirementsCheckerLater;
import com.telnolin.android.owntheftprotection.password.PinScreenCommonFunctionality;
import com.telnolin.android.owntheftprotection.password.ResetTheftProtectionPasswordDialog;
import com.telnolin.android.owntheftprotection.remotecontrol.RemoteControlSenderWhitelistFilter;
import com.telnolin.android.owntheftprotection.whitelist.WhitelistManager;
import com.telnolin.android.owntheftprotection.whitelist.WhitelistScreen;
import com.telnolin.android.theftprotection.TorrilixDeviceAdminstratorControl;
import com.telnolin.android.theftprotection.TorrilixDeviceLocker;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControl;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.ALLOW_RESET_PASSWORD_SMS;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.RESET_PASSWORD_SMS_ACCEPTED_SENDER;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_REMOTE_ALARM;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_REMOTE_LOCK;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_REMOTE_TRACK;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_REMOTE_WIPE;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_RESPONSE_SMS;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_SIM_CHANGE_DETECTION;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION;
import static com.telnolin.android.owntheftprotection.TheftProtectionStorage.USE_RC_WHITELIST;

/**
 * Passes itself as the PasswordScreen to the shared password and PIN helpers and checkers, which
 * read the entered text from its fields. It also receives storage-key changes and device-admin
 * enable/disable callbacks so it can redraw itself.
 */
public final class TheftProtectionScreen extends TorrilixSubMenuFragment implements PasswordScreen, TheftProtectionStorage.Listener, DeviceAdminReceiverMonitoring.Listener {

	/**
	 * Request codes that let onRequestPermissionsResult tell the two runtime requests apart: 47 is
	 * the READ_CONTACTS request made before opening the whitelist, and 48 is the theft-protection
	 * permission request made before enabling is retried.
	 */
	private static final int PERMISSION_REQUEST_ID = 47;
	private static final int PERMISSION_ACTIVATE_THEFTPROTECTION_REQUEST_ID = 48;

	private static boolean test;
	/**
	 * Static, so it is shared by every instance and outlives any one fragment; notifiyListeners
	 * hands each registered PasswordSave the password currently parked in
	 * TheftProtectionStorage.password.
	 */
	private static final SafeListenerCollection<PasswordSave> LISTENERS = SafeListenerCollection.newInstance();

	/**
	 * Bound to the looper of the thread that creates the fragment; storage, admin and
	 * activity-result callbacks post their view updates through it so they run on that looper.
	 */
	private final Handler handler = new Handler();

	@Override
	protected int getLayout() {
		return R.layout.theft_protection_screen;
	}

	/**
	 * Sets the help text of one remote-command title; the last parameter is the view id of
	 * whichever title is being filled. With a nonzero remoteCommand, that string is substituted
	 * into the format string start, then a space and the body text are appended and the whole is
	 * parsed as HTML. With zero, start is concatenated unformatted, so any placeholders in it stay
	 * literal.
	 */
	private void setRemoteCommandDescription(String start, int remoteCommand, int body, int title_with_help_lock_body) {
		TorrilixTitleWithHelp title = findViewById(title_with_help_lock_body);
		if (remoteCommand != 0)
			title.setHelpText(Html.fromHtml(String.format(start, getString(remoteCommand)) + " " + getString(body)));
		else
			title.setHelpText(Html.fromHtml(start + " " + getString(body)));
	}


	private void setRemoteCommandDescriptions() {

		// The shared opening text is read once and reused for all four command titles.
		final String start = getString(R.string.information_remotecommand_start);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			setRemoteCommandDescription(start, R.string.remote_command_lock, R.string.information_remotelock_body, R.id.title_with_help_lock_body);
			setRemoteCommandDescription(start, R.string.remote_command_alarm, R.string.information_remotealarm_body, R.id.title_with_help_alarm_body);
		} else {
			setRemoteCommandDescription(start, R.string.remote_command_lock, R.string.information_remotelock_body, R.id.title_with_help_lock_body);
			setRemoteCommandDescription(start, R.string.remote_command_alarm, R.string.information_remotealarm_body, R.id.title_with_help_alarm_body);
		}
		// Locate and wipe are filled the same way on every SDK level.
		setRemoteCommandDescription(start, R.string.remote_command_locate, R.string.information_remotelocate_body, R.id.title_with_help_locate_body);
		setRemoteCommandDescription(start, R.string.remote_command_wipe, R.string.information_remotewipe_body, R.id.title_with_help_wipe_body);
	}


	/**
	 * Depends only on the SIM-change-detection key, so the warning also shows for SIM-only
	 * protection.
	 */
	private void updateSimPasswordWarning() {
		final TextView warning = findViewById(R.id.simPasswordWarning);
		warning.setVisibility(USER_WANTS_SIM_CHANGE_DETECTION.get() ? View.VISIBLE : View.GONE);
	}


	/**
	 * The SIM-change SMS option is visible only when full protection is present and SIM change
	 * detection is on; if either is false it is removed from layout (GONE).
	 */
	private void updateSimChangeSmsNotificationButton() {
		final View simChangeSmsNotificationButton = findViewById(R.id.simChangeSms);
		simChangeSmsNotificationButton.setVisibility(TorrilixApplication.hasFullTheftProtection() && USER_WANTS_SIM_CHANGE_DETECTION.get() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Toggled from updateDynamicContents by the USE_RC_WHITELIST key.
	 */
	private void showWhitelistControls(boolean show) {
        View whitelistButton = findViewById(R.id.editWhitelistView);
        whitelistButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }


	/**
	 * Called when SEND_SIM_CHANGE_MESSAGE changes, and does nothing while that key is false. When
	 * true, it opens a dialog with a number field prefilled from the stored recipient. Save stores
	 * the text; if it is empty, the option is switched off and the checkbox reverted through
	 * handleProtectionDialogNotOk. Cancel always switches the option off and reverts the checkbox,
	 * leaving the stored number as it was. Both buttons then rebuild the remote-command filter.
	 */
	private void updateSimChangeMessageNumber() {
		if (SEND_SIM_CHANGE_MESSAGE.get()) {
			final EditText phoneNumberExitText = new EditText(getContext());
			// A numeric keyboard, unlike the phone-type field used for the reset-password sender.
			phoneNumberExitText.setInputType(InputType.TYPE_CLASS_NUMBER);
			phoneNumberExitText.setText(SIM_CHANGE_MESSAGE_PHONE_NUMBER.get());

            FrameLayout root = new FrameLayout(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);

            // 15 dp converted to pixels for the current screen; at density 2.0 this gives 30, and
            // the int cast truncates any fraction.
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
            params.rightMargin = margin;
            params.leftMargin = margin;
            phoneNumberExitText.setLayoutParams(params);
            root.addView(phoneNumberExitText);

            TorrilixAlertDialog.showDialogWithCustomView(getContext(), getString(R.string.sim_changed_message_recipient), true, root, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final String newPhoneNumber = phoneNumberExitText.getText().toString();

                    // The text is stored even when empty; the empty case is then handled by
                    // turning the option off.
                    SIM_CHANGE_MESSAGE_PHONE_NUMBER.set(phoneNumberExitText.getText().toString());
                    // An empty recipient leaves nothing to send to, so the option is disabled and
                    // the checkbox put back to unchecked.
                    if(newPhoneNumber.length() == 0) {
                        SEND_SIM_CHANGE_MESSAGE.set(false);
                        final TorrilixCheckBoxPreference pref = findViewById(R.id.simChangeSms);
                        pref.handleProtectionDialogNotOk();
                    }

                    updateRemoteCommandFilter();
                }
            }, getString(R.string.answersms_savebutton), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SEND_SIM_CHANGE_MESSAGE.set(false);
                    final TorrilixCheckBoxPreference pref = findViewById(R.id.simChangeSms);
                    pref.handleProtectionDialogNotOk();
                    updateRemoteCommandFilter();
                    dialog.cancel();
                }
            }, getString(R.string.button_cancel));
		}
	}


	/**
	 * Below API 24 this is always false without querying anything. From API 24 it is true only
	 * when a KeyguardManager is available and reports a secure lock.
	 */
	private boolean isDeviceAlreadySecure() {
		final KeyguardManager keyguardManager = (KeyguardManager) getContext().getSystemService(Context.KEYGUARD_SERVICE);
		boolean isDeviceSecure = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            isDeviceSecure = keyguardManager != null && keyguardManager.isDeviceSecure();
		return isDeviceSecure;
	}

	/**
	 * Reads a string-array resource into a HashSet for membership tests. Duplicate entries
	 * collapse, and lookups are case-sensitive, which is why the caller lower-cases the message
	 * before checking.
	 */
	private static Set<String> arrayResourceToSet(final Context context, int resId) {
		final String[] array = context.getResources().getStringArray(resId);
		return new HashSet<>(Arrays.asList(array));
	}

	/**
	 * Static, so it can be called without a screen instance. Because && binds tighter than ||, a
	 * filter is installed when reset-by-SMS is allowed with a non-empty sender, or whenever the
	 * whitelist is on; otherwise the filter is cleared with null. For example, reset allowed with
	 * sender "" and whitelist off installs no filter.
	 */
	public static void updateRemoteCommandFilter() {
		if(ALLOW_RESET_PASSWORD_SMS.get() && RESET_PASSWORD_SMS_ACCEPTED_SENDER.get().length() > 0 || USE_RC_WHITELIST.get()) {
			TorrilixRemoteControl.setFilter(new RemoteControlSenderWhitelistFilter() {
				@Override
				protected boolean treatAsRemoteCommand(final Context context, final String sender, final String message) {
					// PhoneNumberUtils.compare matches numbers loosely, so formatting differences
					// between the stored sender and the incoming address can still count as the
					// same number.
					if(ALLOW_RESET_PASSWORD_SMS.get() && sender != null && PhoneNumberUtils.compare(RESET_PASSWORD_SMS_ACCEPTED_SENDER.get(), sender)) {
						// A reset word from the accepted sender resets the password, disables
						// commands and unlocks the device. It then returns false so the text is
						// not also run as a remote command. Lower-casing uses the device locale's
						// case rules.
						if(message != null && arrayResourceToSet(context, R.array.arr_remote_command_reset).contains(message.toLowerCase(Locale.getDefault()))) {
							PasswordResetter.resetPasswordAndDisableCommands(context);
							TorrilixDeviceLocker.unlock();
							return false;
						}
					}

					// With the whitelist off, every message is treated as a command; with it on,
					// the superclass's whitelist check decides.
					return !USE_RC_WHITELIST.get() || super.treatAsRemoteCommand(context, sender, message);
				}
			});
		} else {
			TorrilixRemoteControl.setFilter(null);
		}
	}

	/**
	 * Same pattern as the SIM-change recipient dialog, but for the number allowed to send reset
	 * SMS, using a phone-type field. It does not rebuild the filter itself;
	 * onTheftProtectionStorageChanged does that when the sender key is reported as changed.
	 */
	private void updateAcceptedResetPasswordSmsSender() {
		if(ALLOW_RESET_PASSWORD_SMS.get()) {
			final EditText phoneNumberExitText = new EditText(getContext());
			phoneNumberExitText.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneNumberExitText.setText(RESET_PASSWORD_SMS_ACCEPTED_SENDER.get());

			TorrilixAlertDialog.showDialogWithCustomView(getContext(), getString(R.string.reset_password_accepted_sender), true, phoneNumberExitText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
					final String newPhoneNumber = phoneNumberExitText.getText().toString();

					// Stored even when empty, so the filter condition in updateRemoteCommandFilter
					// sees length 0 and does not install a filter for reset alone.
					RESET_PASSWORD_SMS_ACCEPTED_SENDER.set(phoneNumberExitText.getText().toString());
					if(newPhoneNumber.length() == 0) {
						ALLOW_RESET_PASSWORD_SMS.set(false);
						final TorrilixCheckBoxPreference pref = findViewById(R.id.resetPasswordSms);
						pref.handleProtectionDialogNotOk();
					}
				}
			}, getString(R.string.answersms_savebutton), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel turns reset-by-SMS off but keeps whatever sender was stored before.
					ALLOW_RESET_PASSWORD_SMS.set(false);
					final TorrilixCheckBoxPreference pref = findViewById(R.id.resetPasswordSms);
					pref.handleProtectionDialogNotOk();
					dialog.cancel();
				}
			}, getString(R.string.button_cancel));
		}
	}

	/**
	 * Sets a check or warning icon on each preference from its key. With full protection, the
	 * alarm icon is set twice, so the second if/else decides and the icon ends up following
	 * USER_WANTS_REMOTE_ALARM. Without full protection, only the SIM protection icon is updated.
	 */
	private void updateStatusSymbols() {

        TorrilixCheckBoxPreference remoteAlarm = findViewById(R.id.remoteAlarm);
        if (TorrilixApplication.hasFullTheftProtection()) {
            if (USER_WANTS_RESPONSE_SMS.get()) {
                remoteAlarm.setIconCheck();
            } else {
                remoteAlarm.setIconWarning();
            }
            if (USER_WANTS_REMOTE_ALARM.get()) {
                remoteAlarm.setIconCheck();
            } else {
                remoteAlarm.setIconWarning();
            }
            TorrilixCheckBoxPreference remoteLock = findViewById(R.id.remoteLock);
            if (USER_WANTS_REMOTE_LOCK.get()) {
                remoteLock.setIconCheck();
            } else {
                remoteLock.setIconWarning();
            }
            TorrilixCheckBoxPreference remoteTrack = findViewById(R.id.remoteTrack);
            if (USER_WANTS_REMOTE_TRACK.get()) {
                remoteTrack.setIconCheck();
            } else {
                remoteTrack.setIconWarning();
            }
            TorrilixCheckBoxPreference remoteWipe = findViewById(R.id.remoteWipe);
            if (USER_WANTS_REMOTE_WIPE.get()) {
                remoteWipe.setIconCheck();
            } else {
                remoteWipe.setIconWarning();
            }
        }
        TorrilixCheckBoxPreference simProtection = findViewById(R.id.simProtection);
        if (USER_WANTS_SIM_CHANGE_DETECTION.get()) {
            simProtection.setIconCheck();
        } else {
            simProtection.setIconWarning();
        }
	}

	/**
	 * Shown when remote tracking is on but not every location service is available; tapping it
	 * opens the system location settings. The click listener is set again on each call, which
	 * replaces the previous one.
	 */
	private void updateLocationServicesWarning() {

		final TextView locationServicesWarning = findViewById(R.id.locationServicesWarning);

		if (USER_WANTS_REMOTE_TRACK.get() && !LocationServiceAvailabilityChecker.areAllLocationServicesAvailable(getActivity())) {
			locationServicesWarning.setVisibility(View.VISIBLE);
			locationServicesWarning.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			});
		} else {
			locationServicesWarning.setVisibility(View.GONE);
		}
	}


	/**
	 * The storage keys this screen observes; a change to any of them arrives in
	 * onTheftProtectionStorageChanged. A new list is built on each call.
	 */
	private static List<ObservableKey<?, TheftProtectionStorage.Listener>> getKeys() {

		final List<ObservableKey<?, TheftProtectionStorage.Listener>> keys = new ArrayList<>();

		keys.add(USER_WANTS_REMOTE_ALARM);
		keys.add(USER_WANTS_REMOTE_LOCK);
		keys.add(USER_WANTS_REMOTE_TRACK);
		keys.add(USER_WANTS_REMOTE_WIPE);
		keys.add(USER_WANTS_SIM_CHANGE_DETECTION);
		keys.add(SEND_SIM_CHANGE_MESSAGE);
		keys.add(ALLOW_RESET_PASSWORD_SMS);
		keys.add(USER_WANTS_RESPONSE_SMS);
		keys.add(RESET_PASSWORD_SMS_ACCEPTED_SENDER);
		keys.add(USE_RC_WHITELIST);
		keys.add(USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION);

		return keys;
	}

	/**
	 * The PIN fields are visible only when the container is shown and full protection exists. For
	 * example, show=true with SIM-only protection makes the container visible but keeps the PIN
	 * fields GONE.
	 */
	private void showInitialSetupContainer(boolean show) {
		getInitialSetupContainer().setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show || !TorrilixApplication.hasFullTheftProtection()){
            getPinFieldsLayout().setVisibility(View.GONE);
        }else{
            getPinFieldsLayout().setVisibility(View.VISIBLE);
        }
	}

	private View getPinFieldsLayout(){
	    return findViewById(R.id.pin_layout);
    }

	private View getInitialSetupContainer() {
		return findViewById(R.id.initialSetupContainer);
	}

	private View getResetTheftProtectionView() {
		return findViewById(R.id.resetTheftProtectionView);
	}

	private Button getEnableButton() {
		return findViewById(R.id.enableTheftProtectionButton);
	}

	private Button getCreatePinButton() {
		return findViewById(R.id.createPinButton);
	}

	private Button getResetTheftProtectionButton() {
		return findViewById(R.id.buttonResetTheftProtection);
	}

	/**
	 * Both texts come from MiscellaneousCompanySpecificTheftProtectionStrings; this is called only
	 * for full protection, where the PIN button is wired.
	 */
	private void setPinTexts() {
		final TextView textPinNeeded = findViewById(R.id.textViewPinNeeded);
		textPinNeeded.setText(MiscellaneousCompanySpecificTheftProtectionStrings.get().getPinNeeded());
		getCreatePinButton().setText(MiscellaneousCompanySpecificTheftProtectionStrings.get().getPinNeededButton());
	}

	/**
	 * Order matters here. It first checks for pending setup steps, then wires the buttons,
	 * registers the storage and device-admin listeners, shows intro dialogs and clears the input
	 * fields. Finally updateDynamicContents computes which sections are visible. The two
	 * registrations made here are undone in cleanup.
	 */
	@Override
	protected void init() {

		setFragmentData(R.string.main_menu_theft_protection);

        boolean isPasswordSaved = TorrilixDeviceLockerPassword.isPasswordSaved(getContext());
        // Theft protection type 1 (SIM change detection only) needs no remote control PIN
        boolean isRemotePasswordSaved = TorrilixApplication.typeOfTheftProtection() == 1 || TorrilixRemoteControlPassword.isPasswordSaved(getContext());

		// The device-admin explanation differs for full and SIM-only protection; onEnableClicked
		// builds the same text.
		String message = "";
        if (TorrilixApplication.hasFullTheftProtection()) {
            message =getString(R.string.device_admin_permission) + getString(R.string.device_admin_information);
        }else{
            message =getString(R.string.device_admin_permission_only_sim_change_detection) + getString(R.string.device_admin_information_only_sim_change_detection);
        }
		// With both secrets saved but no admin rights, setup resumes at the admin dialog, whose
		// result returns under 1216. With everything saved and admin granted but theft-protection
		// permissions missing under full protection, the PermissionsScreen activity is opened
		// instead.
		if((isPasswordSaved && isRemotePasswordSaved) && !TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity())) {
			//open the dialog for admin rights

			DeviceAdminInformationDialog.enableDeviceAdminInfoWithConfirmation(getActivity(), 1216, message);

        }else if ((isPasswordSaved && isRemotePasswordSaved) && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getContext())
                && TorrilixApplication.hasFullTheftProtection()
                && !PermissionsChecker.allTheftProtectionPermissionsAreEnabled(getContext())) {

            Intent intent = new Intent(getActivity(), PermissionsScreen.class);
            getActivity().startActivity(intent);
        }

		// Only full protection wires the create-PIN button; otherwise showInitialSetupContainer
		// keeps the PIN fields hidden.
		if(TorrilixApplication.hasFullTheftProtection()) {
			getCreatePinButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onCreatePinClicked();
				}
			});
			setPinTexts();
		}

		getEnableButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onEnableClicked();
			}
		});

		getResetTheftProtectionButton().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onResetTheftProtectionClicked();
			}
		});

		setDeviceDependentAttributes();

		setRemoteCommandDescriptions();
		// These registrations feed onTheftProtectionStorageChanged and the admin callbacks; both
		// are removed in cleanup.
		TheftProtectionStorage.registerListener(this, getKeys());
		DeviceAdminReceiverMonitoring.registerListener(this);

        final Button goToContactList = findViewById(R.id.goToContactList);
        goToContactList.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onShowWhitelistClicked();
            }
        });


        // For type 1, isRemotePasswordSaved is always true, so neither intro dialog appears. For
        // other types, having no secrets shows the general description, and having a password
        // without a PIN asks for the PIN.
        if (!isPasswordSaved && !isRemotePasswordSaved) {
            TorrilixAlertDialog.showDialogWithPositiveButton(getContext(), getString(R.string.main_menu_theft_protection), getString(TorrilixApplication.hasAppBlocking() ? R.string.theft_protection_pw_pin_description_full : R.string.theft_protection_pw_pin_description), false);
        } else if (isPasswordSaved && !isRemotePasswordSaved) {
            TorrilixAlertDialog.showDialogWithPositiveButton(getActivity(),
					MiscellaneousCompanySpecificTheftProtectionStrings.get().getNoPinDefined(),
					MiscellaneousCompanySpecificTheftProtectionStrings.get().getPinAddedForSecurityDescription(),
                    false);
        }
		
		// Clears the four input fields so no earlier entry stays in them when the screen is set
		// up.
		resetPasswordAndPinViews();

		updateDynamicContents();

		// The analytics event is logged only while the fragment has a context.
		if (getContext() != null) {
			final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
			firebaseAnalytics.logEvent("TheftProtection_screen_init", null);
		}

        // Type 1 gets the SIM-detection header text; other types get the API 24+ text from Nougat
        // on, and keep the layout's default text below that.
        if(TorrilixApplication.typeOfTheftProtection() == 1) {
            TorrilixFragmentHeader fragmentHeader = findViewById(R.id.fragmentHeader);
            fragmentHeader.setDescription(getString(R.string.theft_protection_header_text_with_sim_detection));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                TorrilixFragmentHeader fragmentHeader = findViewById(R.id.fragmentHeader);
                fragmentHeader.setDescription(getString(R.string.theft_protection_header_text_above_android_n));
            }
        }
	}

	/**
	 * Clears password, PIN and both repeat fields; called in init and after admin rights are
	 * granted.
	 */
	private void resetPasswordAndPinViews() {
		final EditText editTextPassword = findViewById(R.id.editTextPassword);
		final EditText editTextRepeatPassword = findViewById(R.id.editTextPassword2);
		final EditText editTextPin = findViewById(R.id.editTextPin);
		final EditText editTextRepeatPin = findViewById(R.id.editTextPin2);
		editTextPassword.setText("");
		editTextRepeatPassword.setText("");
		editTextPin.setText("");
		editTextRepeatPin.setText("");
	}

	/**
	 * Without a messaging app, the four remote-command preferences are disabled, with their
	 * notices shown only under full protection. The reset view, SIM protection and SIM-change SMS
	 * options are hidden.
	 */
	private void setDeviceDependentAttributes() {
		if(!MessageFunctionalityChecker.hasMessageApp(getActivity())) {
			findViewById(R.id.remoteAlarm).setEnabled(false);
			findViewById(R.id.disabledAlarm).setVisibility(TorrilixApplication.hasFullTheftProtection()? View.VISIBLE : View.GONE);

			findViewById(R.id.remoteLock).setEnabled(false);
			findViewById(R.id.disabledLock).setVisibility(TorrilixApplication.hasFullTheftProtection() ? View.VISIBLE : View.GONE);

			findViewById(R.id.remoteTrack).setEnabled(false);
			findViewById(R.id.disabledTrack).setVisibility(TorrilixApplication.hasFullTheftProtection() ? View.VISIBLE : View.GONE);

			findViewById(R.id.remoteWipe).setEnabled(false);
			findViewById(R.id.disabledWipe).setVisibility(TorrilixApplication.hasFullTheftProtection() ? View.VISIBLE : View.GONE);

			findViewById(R.id.resetTheftProtectionView).setVisibility(View.GONE);
			findViewById(R.id.simProtection).setVisibility(View.GONE);
			findViewById(R.id.simChangeSms).setVisibility(View.GONE);
		}
	}

	private void showResetView(boolean show) {
		getResetTheftProtectionView().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showCheckboxes(boolean show) {
		findViewById(R.id.theftProtectionCheckboxes).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showSimProtectionCheckboxes(boolean show) {
		findViewById(R.id.simProtectionCheckbox).setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	private void showPinNeeded(boolean show) {
		findViewById(R.id.pinNeeded).setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void showEnableNeeded(boolean show) {
		getEnableButton().setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * The dialog receives this screen as its PasswordScreen.
	 */
	private void onResetTheftProtectionClicked() {
		ResetTheftProtectionPasswordDialog dialog = new ResetTheftProtectionPasswordDialog(getContext(), this);
		dialog.show();
	}

	private void onCreatePinClicked() {
		loadFragment(CreatePinLaterScreen.class);
	}

	/**
	 * Opens the whitelist only once READ_CONTACTS is granted. If the rationale check returns
	 * false, it shows a toast and opens the app's system settings page; otherwise it requests the
	 * permission with code 47.
	 */
	private void onShowWhitelistClicked() {

		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
			if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
				//user denied a permission and checked 'never ask again'
				//inform them about manual permission granting
				Toast.makeText(getContext(), getString(R.string.grant_permissions_manually), Toast.LENGTH_LONG).show();

				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getContext().getPackageName(), null));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, PERMISSION_REQUEST_ID);
			}
		} else {
			loadFragment(WhitelistScreen.class);
		}

	}

	/**
	 * For code 47, the whitelist opens only if the first result is granted; an empty result array
	 * does nothing. For code 48, enabling is retried only when the checker reports every
	 * permission granted, and the checker is given the manual-grant message. Other codes are
	 * ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case PERMISSION_REQUEST_ID:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadFragment(WhitelistScreen.class);
				}
				break;
			case PERMISSION_ACTIVATE_THEFTPROTECTION_REQUEST_ID:
				if (PermissionsChecker.allPermissionsGranted(getActivity(), permissions, grantResults, getString(R.string.grant_permissions_manually))) {
					onEnableClicked();
				}
				break;
		}
	}

	/**
	 * Under full protection with permissions missing, it only requests them; the result handler
	 * calls this method again. Otherwise it validates and saves the password, also handing it to
	 * the app blocker when app blocking exists. Next it validates and saves the PIN under full
	 * protection, then parks both, notifies listeners and opens the admin dialog. Any failure
	 * clears the saved password and undoes app blocking. For example, a valid password with a
	 * mismatched PIN saves the password first and then clears it.
	 */
	private void onEnableClicked() {

		String message = "";
		if (TorrilixApplication.hasFullTheftProtection()) {
			message = getString(R.string.device_admin_permission) + getString(R.string.device_admin_information);
		} else {
			message = getString(R.string.device_admin_permission_only_sim_change_detection) + getString(R.string.device_admin_information_only_sim_change_detection);
		}

		if (TorrilixApplication.hasFullTheftProtection() && !PermissionsChecker.allTheftProtectionPermissionsAreEnabled(getContext())) {
			requestPermissions(PermissionsChecker.requiredPermissionsForTheftProtection(getContext()), PERMISSION_ACTIVATE_THEFTPROTECTION_REQUEST_ID);
		} else {

			boolean validPasswordAndRepeat = true;

			if (PasswordScreenCommonFunctionality.isInputOk(getActivity(), new PasswordRequirementsCheckerLater(this))) {
				TorrilixDeviceLockerPassword.savePassword(getActivity(), PasswordScreenCommonFunctionality.getEnteredPassword(this));
				if (TorrilixApplication.hasAppBlocking()) {
					TorrilixAppBlockerPassword.savePasswordForUnlock(PasswordScreenCommonFunctionality.getEnteredPassword(this), getActivity());
					TorrilixAppBlocker.blockAppsAfterScreenIsOff(true);
					TorrilixAppBlocker.start();
				}
			} else {
				validPasswordAndRepeat = false;
			}

			// Short-circuit evaluation means the PIN is checked only after the password passes.
			// Under SIM-only protection neither branch changes the result.
			if (TorrilixApplication.hasFullTheftProtection() && validPasswordAndRepeat && PinScreenCommonFunctionality.isInputOk(getActivity(), new PinRequirementsCheckerLater(this))) {
				TorrilixRemoteControlPassword.savePassword(getActivity(), PinScreenCommonFunctionality.getEnteredPin(this));
			} else if (TorrilixApplication.hasFullTheftProtection()) {
				validPasswordAndRepeat = false;
			}

			if (validPasswordAndRepeat) {

				// Make the password and the pin available for e-mail sending
				TheftProtectionStorage.password = PasswordScreenCommonFunctionality.getEnteredPassword(this);

				if (TorrilixApplication.hasFullTheftProtection()) {
					TheftProtectionStorage.pin = PinScreenCommonFunctionality.getEnteredPin(this);
				}

				// Must follow the assignment above, because notifiyListeners reads the parked
				// password from TheftProtectionStorage.password.
				notifiyListeners();
				// The dialog's result comes back to doOnActivityResult under request code 1216.
				DeviceAdminInformationDialog.enableDeviceAdminInfoWithConfirmation(getActivity(), 1216, message);

			} else {
				//delete the data when one is not ok.
				TorrilixDeviceLockerPassword.clearPassword(getActivity());
				// Undoes the app-blocker start that happened when the password was accepted.
				if (TorrilixApplication.hasAppBlocking()) {
					TorrilixAppBlocker.stop();
					TorrilixAppBlocker.resetAppBlocking();
				}
			}
		}

		// Runs on every path, including the permission-request path, so the keyboard is always
		// dismissed.
		final InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getInitialSetupContainer().getWindowToken(), 0);
	}

	/**
	 * Posted to the handler so view work runs on its looper. Each change refreshes warnings and
	 * the dynamic sections, and then a few keys add their own step: two toggles open their input
	 * dialogs, and a change to the sender or whitelist key rebuilds the filter. A change to
	 * ALLOW_RESET_PASSWORD_SMS only opens the sender dialog here.
	 */
	@Override
	public void onTheftProtectionStorageChanged(final ObservableKey<?, TheftProtectionStorage.Listener> key) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateSimPasswordWarning();
				updateLocationServicesWarning();
				updateDynamicContents();
				if (key == USER_WANTS_SIM_CHANGE_DETECTION) updateSimChangeSmsNotificationButton();
				if (key == SEND_SIM_CHANGE_MESSAGE) updateSimChangeMessageNumber();
				if(key == ALLOW_RESET_PASSWORD_SMS) updateAcceptedResetPasswordSmsSender();
				if(key == RESET_PASSWORD_SMS_ACCEPTED_SENDER || key == USE_RC_WHITELIST) updateRemoteCommandFilter();
			}
		});
	}

	/**
	 * Mirrors the two registrations made in init; without this, the static registries would keep
	 * calling a detached screen.
	 */
	@Override
	protected void cleanup() {
		TheftProtectionStorage.unregisterListener(this);
		DeviceAdminReceiverMonitoring.unregisterListener(this);
	}

	/**
	 * Acts only on request code 1216 with RESULT_OK, and posts the work to the handler. It clears
	 * the fields, hides setup and shows the checkboxes, SIM box and reset view.
	 * updateDynamicContents then recomputes the same visibilities from the stored state.
	 */
	@Override
	protected void doOnActivityResult(int requestCode, int resultCode, Intent data) {
	    if (requestCode == 1216 && resultCode == Activity.RESULT_OK) {
            handler.post(new Runnable() {
				@Override
				public void run() {
					resetPasswordAndPinViews();
					showInitialSetupContainer(false);

					showCheckboxes(TorrilixApplication.hasFullTheftProtection());
					showSimProtectionCheckboxes(true);
					showResetView(!TorrilixApplication.hasAppBlocking());

					updateDynamicContents();
				}
			});
		}
	}

	/**
	 * Public hook that lets other classes redraw this screen.
	 */
	public void updateScreen() {
		updateDynamicContents();
	}

	/**
	 * Unlike init, isRemotePasswordSaved here has no type-1 shortcut. Example with full
	 * protection, password saved, no PIN and admin granted: setup container hidden, PIN-needed
	 * shown, enable button hidden, and checkboxes, SIM box and reset view all hidden until the PIN
	 * exists.
	 */
	@Override
	protected void updateDynamicContents() {

        boolean isPasswordSaved = TorrilixDeviceLockerPassword.isPasswordSaved(getContext());
        boolean isRemotePasswordSaved = TorrilixRemoteControlPassword.isPasswordSaved(getContext());

        /*
          if the password and pin are saved then hide the initial create password and pin layout else show that.
                if full protection is available , show remote command specific checkboxe
                else show only sim change specific checkbox
            hide the device admin permission enable button if device admin permission is given.
        * */
        showInitialSetupContainer(!isPasswordSaved && (!isRemotePasswordSaved || TorrilixApplication.hasFullTheftProtection()));
        showPinNeeded(isPasswordSaved && !isRemotePasswordSaved && TorrilixApplication.hasFullTheftProtection());
        // && binds tighter than ||, so the button shows when neither secret is saved or when admin
        // rights are missing. For example, both secrets saved without admin rights still shows it.
        showEnableNeeded(!TorrilixRemoteControlPassword.isPasswordSaved(getActivity()) && !TorrilixDeviceLockerPassword.isPasswordSaved(getActivity()) || !TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getContext()));
        showCheckboxes(TorrilixApplication.hasFullTheftProtection() && isPasswordSaved && isRemotePasswordSaved && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity()));
        // SIM-only protection needs just the password and admin rights; full protection also needs
        // the PIN.
        showSimProtectionCheckboxes((TorrilixApplication.hasFullTheftProtection() && isPasswordSaved && isRemotePasswordSaved && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity())) || (!TorrilixApplication.hasFullTheftProtection() && isPasswordSaved && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity())));
        showResetView(!TorrilixApplication.hasAppBlocking() && (TorrilixApplication.hasFullTheftProtection() && isPasswordSaved && isRemotePasswordSaved && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity()) || (!TorrilixApplication.hasFullTheftProtection() && isPasswordSaved && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity()))));
        showWhitelistControls(USE_RC_WHITELIST.get());

		updateSimPasswordWarning();
		updateLocationServicesWarning();
		updateSimChangeSmsNotificationButton();
		udpateSyfetyStatus();
		updateStatusSymbols();


		// The mail offer needs parked secrets, which this class sets only in onEnableClicked, plus
		// both secrets saved and admin rights. Local copies are taken because the static fields
		// are nulled straight after the dialog is shown. As a result, a later refresh never offers
		// the mail again, even if this dialog is dismissed without sending.
		if (TorrilixApplication.hasInstructionMailForTheftProtection() && TorrilixApplication.hasFullTheftProtection()
				&& (isPasswordSaved && isRemotePasswordSaved) && TheftProtectionStorage.password != null && TheftProtectionStorage.pin != null && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getContext())) {
			//take a copy of the password and pin since they are available as static members
			final String passwordCopy = TheftProtectionStorage.password;
			final String pinCopy = TheftProtectionStorage.pin;
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), "", getString(R.string.send_password_and_pin_description), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PasswordAndPinSender es = new PasswordAndPinSender(getContext());
					es.sendEmailWithPasswordAndPin(passwordCopy, pinCopy);
					dialog.dismiss();
				}
			}, getString(R.string.send_password_and_pin));

			TheftProtectionStorage.password = null;
			TheftProtectionStorage.pin = null;
		} else if (TorrilixApplication.hasInstructionMailForTheftProtection() && TorrilixApplication.typeOfTheftProtection() == 1 && isPasswordSaved && TheftProtectionStorage.password != null && TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getContext())) {
			//take a copy of the password since it is available as a static member
			final String passwordCopy = TheftProtectionStorage.password;
			TorrilixAlertDialog.showDialogWithCancelAndPositiveButton(getContext(), "", getString(R.string.send_password_and_pin_description), true, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					PasswordAndPinSender es = new PasswordAndPinSender(getContext());
					es.sendEmailWithPassword(passwordCopy);
					dialog.dismiss();
				}
			}, getString(R.string.send_password_and_pin));

			TheftProtectionStorage.password = null;
			TheftProtectionStorage.pin = null;
		}
	}

	/**
	 * With the warnings option off, the result is SAFE with the safe message. Otherwise, missing
	 * permissions under full protection give NOT_SAFE, and missing secrets or admin rights give
	 * PARTIALLY_SAFE; a missing secret skips the per-feature checks through cancelCheck. Each
	 * failed check adds a message and sets PARTIALLY_SAFE, and a level still null at the end
	 * becomes SAFE. For example, everything set except response SMS gives PARTIALLY_SAFE with one
	 * message.
	 */
	@Override
	protected FeatureStatus getFeatureStatus() {
		final List<String> messages = new ArrayList<>();
		SafetyLevel safetyLevel = null;

		if (USER_WANTS_WARNINGS_FOR_DISABLED_THEFT_PROTECTION.get()) {

			boolean devicePasswordIsSet = TorrilixDeviceLockerPassword.isPasswordSaved(getContext());
            // Type 1 counts the PIN as set, so the neither-secret branch cannot be taken for that
            // type.
            boolean isRemotePinSet = TorrilixApplication.typeOfTheftProtection() == 1 || TorrilixRemoteControlPassword.isPasswordSaved(getContext());

			if(TorrilixApplication.hasFullTheftProtection() && !PermissionsChecker.allTheftProtectionPermissionsAreEnabled(getContext())) {
				safetyLevel = SafetyLevel.NOT_SAFE;
			} else if(!devicePasswordIsSet && !isRemotePinSet) {
				safetyLevel = SafetyLevel.PARTIALLY_SAFE;
			} else {
				boolean cancelCheck = false;
				if(!devicePasswordIsSet) {
					safetyLevel = SafetyLevel.PARTIALLY_SAFE;
					messages.add(getString(R.string.no_password_defined));
					cancelCheck = true;
				}
				if(!isRemotePinSet) {
					safetyLevel = SafetyLevel.PARTIALLY_SAFE;
					messages.add(getString(R.string.no_pin_defined));
					cancelCheck = true;
				}

				if (!TorrilixDeviceAdminstratorControl.isAppDeviceAdministrator(getActivity())) {
					safetyLevel = SafetyLevel.PARTIALLY_SAFE;
					messages.add(getString(R.string.system_status_device_admin_not_enabled));

				} else {
					if(!cancelCheck) {
						if (TorrilixApplication.hasFullTheftProtection()) {
							if (!USER_WANTS_REMOTE_ALARM.get() || !USER_WANTS_REMOTE_LOCK.get() || !USER_WANTS_REMOTE_TRACK.get() || !USER_WANTS_REMOTE_WIPE.get()) {
								safetyLevel = SafetyLevel.PARTIALLY_SAFE;
								messages.add(getString(R.string.not_all_rc_commands_enabled));
							}

							if (!USER_WANTS_RESPONSE_SMS.get()) {
								safetyLevel = SafetyLevel.PARTIALLY_SAFE;
								messages.add(getString(R.string.responce_sms_disabled));
							}

							if (USER_WANTS_REMOTE_TRACK.get() && !LocationServiceAvailabilityChecker.areAllLocationServicesAvailable(getActivity())) {
								safetyLevel = SafetyLevel.PARTIALLY_SAFE;
								messages.add(getString(R.string.not_all_location_services_enabled));
							}

							// An enabled whitelist with no entries counts as only partly safe,
							// since the remote-command filter then defers every sender to the
							// whitelist check.
							if (USE_RC_WHITELIST.get() && WhitelistManager.getInstance().getWhitelistCount() == 0) {
								safetyLevel = SafetyLevel.PARTIALLY_SAFE;
								messages.add(getString(R.string.whitelist_empty));
							}
						}

						if (!USER_WANTS_SIM_CHANGE_DETECTION.get()) {
							safetyLevel = SafetyLevel.PARTIALLY_SAFE;
							messages.add(getString(R.string.main_screen_theft_protection_sim_disabled));
						}
					}
				}
			}
		}

		if(safetyLevel == null) {
			safetyLevel = SafetyLevel.SAFE;
			messages.add(getString(R.string.status_safe));
		}
		return new FeatureStatus(safetyLevel, messages);
	}

	/**
	 * Both admin callbacks do the same full refresh on the handler's looper.
	 */
	@Override
	public void onDeviceAdminDisabled(Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateDynamicContents();
			}
		});
	}

	@Override
	public void onDeviceAdminEnabled(Context context) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				updateDynamicContents();
			}
		});
	}

	/**
	 * Static and package-visible. Each PasswordSave receives the application context of the
	 * current activity and the parked password. It therefore relies on a current activity
	 * existing, and on the caller having set TheftProtectionStorage.password first, as
	 * onEnableClicked does.
	 */
	static void notifiyListeners() {
		final SafeListenerCollection.ListenerTask<PasswordSave> notify = new SafeListenerCollection.ListenerTask<PasswordSave>() {
			@Override
			protected void doRun(final PasswordSave currentlistener) {
				currentlistener.savePassword(TorrilixApplication.getCurrentActivity().getApplicationContext(), TheftProtectionStorage.password);
			}
		};
		LISTENERS.iterate(notify);
	}

	/**
	 * Registrations live in the static collection beyond any one screen, so each caller removes
	 * its own listener with unregisterListener.
	 */
	public static void registerListener(PasswordSave listener) {
		LISTENERS.add(listener);
	}

	public static void unregisterListener(PasswordSave listener) {
		LISTENERS.remove(listener);
	}

}
