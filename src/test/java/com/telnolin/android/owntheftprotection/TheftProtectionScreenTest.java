package com.telnolin.android.owntheftprotection;

import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.OWNER;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.PASSWORD;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.PIN;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.app;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.idle;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.receiveSms;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.telnolin.android.appblocking.TorrilixAppBlocker;
import com.telnolin.android.guicomponents.EndConsumerGuiStorage;
import com.telnolin.android.guicomponents.mainscreen.BasicMainScreen;
import com.telnolin.android.owntheftprotection.password.NoPinDefinedNotificationShower;
import com.telnolin.android.theftprotection.TheftProtectionTestApplication;
import com.telnolin.android.theftprotection.TheftProtectionTestPhone;
import com.telnolin.android.theftprotection.TorrilixDeviceLockerPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs T1 (enable theft protection), R5 (reset by SMS) and T10 (no-PIN notification). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TheftProtectionTestApplication.class)
public class TheftProtectionScreenTest {

    @Before
    public void startTheftProtection() throws Exception {
        TheftProtectionTestPhone.start();
    }

    private static void type(TheftProtectionScreen screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static TheftProtectionScreen enable(String password, String pin) {
        TheftProtectionScreen screen = TheftProtectionTestMainScreen.open(TheftProtectionScreen.class);
        type(screen, R.id.editTextPassword, password);
        type(screen, R.id.editTextPassword2, password);
        type(screen, R.id.editTextPin, pin);
        type(screen, R.id.editTextPin2, pin);
        screen.findViewById(R.id.enableTheftProtectionButton).performClick();
        idle();
        return screen;
    }

    @Test
    public void enablingSavesPasswordAndPinAndAsksForDeviceAdmin() {
        // the app has app blocking, which takes the same password (as EndConsumerAppInitialization.initAppBlocking)
        TorrilixAppBlocker.initialize(app(), Activity.class, new Notification(), 5905, null, null);
        enable(PASSWORD, PIN);

        assertTrue(TorrilixDeviceLockerPassword.equalsSavedPassword(app(), PASSWORD));
        assertTrue(TorrilixRemoteControlPassword.equalsSavedPassword(app(), PIN));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(app()).getNextStartedActivity().getAction());
    }

    @Test
    public void aPasswordTooWeakIsRefused() {
        enable("secret", PIN);

        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        assertFalse(TorrilixRemoteControlPassword.isPasswordSaved(app()));
        assertEquals(string(R.string.error_passwords_syntax_incorrect),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void resetSmsFromTheAcceptedSenderOnlyRemovesPasswordAndPin() throws Exception {
        TheftProtectionTestPhone.enableAllCommands();
        TheftProtectionTestMainScreen.open(TheftProtectionScreen.class);
        TheftProtectionStorage.ALLOW_RESET_PASSWORD_SMS.set(true);
        idle();
        AlertDialog senderDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(senderDialog).getView()).setText(OWNER);
        senderDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        receiveSms("+436990000001", "Reset");
        assertTrue(TorrilixDeviceLockerPassword.isPasswordSaved(app()));

        receiveSms(OWNER, "Reset");
        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        assertFalse(TorrilixRemoteControlPassword.isPasswordSaved(app()));
        assertFalse(TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.get());
    }

    @Test
    public void noPinNotificationUntilAPinIsSaved() {
        EndConsumerGuiStorage.SETUP_COMPLETED.set(true);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(true);
        BasicMainScreen.setConcreteClass(TheftProtectionTestMainScreen.class);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        NoPinDefinedNotificationShower.init(app());
        assertNotNull(shadowOf(notifications).getNotification(R.id.theft_protection_upgrade));

        TorrilixRemoteControlPassword.savePassword(app(), PIN);
        assertNull(shadowOf(notifications).getNotification(R.id.theft_protection_upgrade));
    }
}
