package com.telnolin.android.owntheftprotection;

import static com.telnolin.android.app.lite.Device.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.view.View;
import android.widget.EditText;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.appblocking.TorrilixAppBlockerPassword;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Enabling theft protection, the reply SMS, the reset by SMS and the no-PIN notification. */
@RunWith(RobolectricTestRunner.class)
// the program registers its SMS receiver once a process: the SMS test runs first
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TheftProtectionScreenTest {
    private static final String PASSWORD = "secret12";
    private static final String PIN = "pin4711";

    private ProgramUser user;

    /** Starts the program and opens theft protection from the main screen; its first visit explains password and PIN. */
    private static ProgramUser openTheftProtection() throws Exception {
        ProgramUser.startServers();
        return ProgramUser.tapLauncher().acceptWizard().tap(R.id.mainMenuTheftProtection).tap(android.R.id.button1);
    }

    private static void type(ProgramUser user, int id, String text) {
        ((EditText) user.findView(id)).setText(text);
    }

    private static void enable(ProgramUser user, String password, String pin) {
        type(user, R.id.editTextPassword, password);
        type(user, R.id.editTextPassword2, password);
        type(user, R.id.editTextPin, pin);
        type(user, R.id.editTextPin2, pin);
        user.tap(R.id.enableTheftProtectionButton);
    }

    /** Enables theft protection as a user does, with device admin and the remote commands. */
    public static ProgramUser enabledTheftProtection() throws Exception {
        ProgramUser.startServers();
        return ProgramUser.tapLauncher().acceptWizard().enableTheftProtection(PASSWORD, PIN);
    }

    private View box(int id) {
        return ((TorrilixCheckBoxPreference) user.findView(id)).getSwitch();
    }

    @Test
    public void enablingRefusesAWeakPasswordOrPinThenSavesPasswordAndPinAndAsksForDeviceAdmin() throws Exception {
        // the app blocker starts with this test's context, not the first test's
        Device.newProcess();
        user = openTheftProtection();
        enable(user, "secret", PIN);
        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        assertEquals(app().getString(R.string.error_passwords_syntax_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // a good password with a PIN that has no letter: the app blocker keeps no password either
        enable(user, PASSWORD, "123456");
        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        assertFalse(TorrilixAppBlockerPassword.isPasswordSet(app()));

        enable(user, PASSWORD, PIN);
        assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(app(), PASSWORD));
        assertTrue(TorrilixRemoteControlPassword.equalsSavedPassword(app(), PIN));
        user.tap(android.R.id.button1);
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, user.lastOutsideIntent().getAction());
    }

    @Test
    public void replySmsBoxChangesItsKeyBothWays() throws Exception {
        user = enabledTheftProtection();
        View replySms = box(R.id.responseSms);
        assertTrue(replySms.isShown());

        replySms.performClick();
        assertFalse(TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.get());

        replySms.performClick();
        assertTrue(TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.get());
    }

    @Test
    public void anSmsResetFromTheAcceptedSenderOnlyRemovesPasswordAndPin() throws Exception {
        user = enabledTheftProtection();
        box(R.id.resetPasswordSms).performClick();
        user.waitForScreen();
        ShadowAlertDialog senderDialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        ((EditText) senderDialog.getView()).setText("+436641234567");
        user.tap(android.R.id.button1);

        Device.receiveSms("+436990000001", "Reset");
        assertTrue(TorrilixDeviceLockerPassword.isPasswordSaved(app()));

        Device.receiveSms("+436641234567", "Reset");
        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        assertFalse(TorrilixRemoteControlPassword.isPasswordSaved(app()));
    }

    @Test
    public void noPinNotificationUntilTheUserCreatesAPin() throws Exception {
        // an older version, set up with all permissions, left remote lock on with a password and no PIN
        Device.grantAll();
        EndConsumerGuiStorage.SETUP_COMPLETED.set(true);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(true);
        TorrilixDeviceLockerPassword.savePassword(app(), PASSWORD);
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher();
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(R.id.theft_protection_upgrade));

        user.tap(R.id.mainMenuTheftProtection).tap(android.R.id.button1).tap(R.id.createPinButton);
        type(user, R.id.editTextPin, PIN);
        type(user, R.id.editTextPin2, PIN);
        user.tap(R.id.buttonNext);

        assertNull(shadowOf(notifications).getNotification(R.id.theft_protection_upgrade));
    }
}
