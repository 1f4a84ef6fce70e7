package com.telnolin.android.theftprotection;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.media.RingtoneManager;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.telnolin.android.internal.theftprotection.DeviceAdmin;
import com.telnolin.android.owntheftprotection.DeviceLockerInitialization;
import com.telnolin.android.owntheftprotection.MiscellaneousCompanySpecificTheftProtectionStrings;
import com.telnolin.android.owntheftprotection.RemoteControlEnabler;
import com.telnolin.android.owntheftprotection.SimChangeDetection;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControl;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlSmsReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;

/**
 * Test helper: starts theft protection on Robolectric's phone the way EndConsumerAppInitialization
 * does, and plays the phone's part (device admin, incoming SMS, sent SMS).
 */
public final class TheftProtectionTestPhone {

    public static final String OWNER = "+436641234567";
    public static final String PASSWORD = "secret12";
    public static final String PIN = "pin4711";

    private TheftProtectionTestPhone() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static ComponentName admin() {
        return new ComponentName(app(), TorrilixAdminReceiver.class);
    }

    public static DevicePolicyManager dpm() {
        return (DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    /** The SDK keeps its first context in statics; a test starts like a new process. */
    public static void newProcess() throws Exception {
        setStatic(TorrilixDeviceLocker.class, "staticContext", null);
        setStatic(TorrilixSimChangeDetector.class, "applicationContext", null);
        setStatic(Alarm.class, "isAlarmOn", false);
        setStatic(Alarm.class, "initialized", false);
        DeviceAdmin.getInstance().setActive(dpm().isAdminActive(admin()));
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** ObservableStorage keeps the first test's context, so its settings outlive a test. */
    private static void newInstall() {
        TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.set(true);
        TheftProtectionStorage.USER_WANTS_REMOTE_LOCK.set(false);
        TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE.set(false);
        TheftProtectionStorage.ALLOW_RESET_PASSWORD_SMS.set(false);
        TheftProtectionStorage.RESET_PASSWORD_SMS_ACCEPTED_SENDER.set("");
    }

    /** Theft protection of a full-featured app after the user granted the permissions. */
    public static void start() throws Exception {
        Application app = app();
        newInstall();
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        newProcess();
        MiscellaneousCompanySpecificTheftProtectionStrings.set(new MiscellaneousCompanySpecificTheftProtectionStrings());
        DeviceLockerInitialization.init(app, null);
        TorrilixRemoteControl.initialize(app);
        TorrilixRemoteControl.setFilter(null);
        SimChangeDetection.init(app);

        IntentFilter smsFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        smsFilter.setPriority(999);
        app.registerReceiver(new TorrilixRemoteControlSmsReceiver(), smsFilter, Context.RECEIVER_EXPORTED);
        app.registerReceiver(new TorrilixDeviceLocker.Receiver(), new IntentFilter(Intent.ACTION_USER_PRESENT));
        IntentFilter simFilter = new IntentFilter("android.intent.action.SIM_STATE_CHANGED");
        simFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        app.registerReceiver(new TorrilixSimReceiver(), simFilter, Context.RECEIVER_EXPORTED);

        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        // the phone's default alarm sound
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The user accepts the system's device-admin screen. */
    public static void makeDeviceAdmin() {
        shadowOf(dpm()).setActiveAdmin(admin());
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin()));
        idle();
    }

    /** Password, PIN, device admin and all four commands, as after enabling theft protection. */
    public static void enableAllCommands() throws Exception {
        start();
        TorrilixDeviceLockerPassword.savePassword(app(), PASSWORD);
        TorrilixRemoteControlPassword.savePassword(app(), PIN);
        makeDeviceAdmin();
        RemoteControlEnabler enabler = new RemoteControlEnabler(app());
        enabler.enableLock(true);
        enabler.enableAlarm(true, true);
        enabler.enableLocate(true);
        enabler.enableWipe(true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String string(int id) {
        return app().getString(id);
    }

    /** An SMS arrives: the radio's SMS_RECEIVED ordered broadcast with a GSM PDU. */
    public static void receiveSms(String sender, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[] {gsmDeliverPdu(sender, text)});
        intent.putExtra("format", "3gpp");
        app().sendOrderedBroadcast(intent, null);
        idle();
    }

    /** SMS-DELIVER PDU without SMSC, international sender, GSM 7-bit text. */
    public static byte[] gsmDeliverPdu(String sender, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        String digits = sender.substring(1);
        pdu.write(0x00);
        pdu.write(0x04);
        pdu.write(digits.length());
        pdu.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            pdu.write(high << 4 | (digits.charAt(i) - '0'));
        }
        pdu.write(0x00);
        pdu.write(0x00);
        pdu.write(new byte[] {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x40}, 0, 7);
        pdu.write(text.length());
        int buffer = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            pdu.write(buffer);
        }
        return pdu.toByteArray();
    }

    /** SMS are sent on a background thread. */
    public static ShadowSmsManager.TextSmsParams awaitSentSms() throws InterruptedException {
        ShadowSmsManager shadowSmsManager = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100; i++) {
            idle();
            if (shadowSmsManager.getLastSentTextMessageParams() != null) {
                return shadowSmsManager.getLastSentTextMessageParams();
            }
            Thread.sleep(50);
        }
        fail("no SMS sent");
        return null;
    }

    public static ShadowSmsManager.TextSmsParams sentSmsAfterAWhile() throws InterruptedException {
        Thread.sleep(300);
        idle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }
}
