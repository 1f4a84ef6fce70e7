package com.telnolin.android.theftprotection;

import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.OWNER;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.PASSWORD;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.PIN;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.admin;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.app;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.awaitSentSms;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.dpm;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.idle;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.receiveSms;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;
import com.telnolin.android.theftprotection.remotecontrol.TorrilixRemoteControlPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.util.concurrent.atomic.AtomicBoolean;

/** Jobs T4 (SIM change), T11 (unlock bookkeeping) and T12 (alarm after reboot). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TheftProtectionTestApplication.class)
public class SimChangeAndRebootTest {

    private static final String TRUSTED = "+436769876543";

    private static void insertSim(String iccId) {
        SubscriptionManager subscriptions = (SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccId).buildSubscriptionInfo());
    }

    /** SimChangeDetection waits 45 s for the new SIM before it texts; the wait ends early when interrupted. */
    private static void endTheWaitForTheNewSim() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement element : thread.getStackTrace()) {
                if (element.getClassName().startsWith("com.telnolin.android.owntheftprotection.SimChangeDetection")) {
                    thread.interrupt();
                }
            }
        }
    }

    @Test
    public void simChangeTextsTheTrustedNumberAndLocks() throws Exception {
        insertSim("8943100000000000001");
        TheftProtectionTestPhone.start();
        TorrilixDeviceLockerPassword.savePassword(app(), PASSWORD);
        TorrilixRemoteControlPassword.savePassword(app(), PIN);
        TheftProtectionTestPhone.makeDeviceAdmin();
        TheftProtectionStorage.SEND_SIM_CHANGE_MESSAGE.set(true);
        TheftProtectionStorage.SIM_CHANGE_MESSAGE_PHONE_NUMBER.set(TRUSTED);
        TorrilixSimChangeDetector.enable(true);
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("+436601112233");

        insertSim("8943200000000000002");
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();

        KeyguardManager keyguard = (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
        assertTrue(keyguard.isKeyguardLocked());
        ShadowSmsManager sentSms = shadowOf(SmsManager.getDefault());
        for (int i = 0; i < 100 && sentSms.getLastSentTextMessageParams() == null; i++) {
            endTheWaitForTheNewSim();
            Thread.sleep(50);
        }
        TextSmsParams sms = awaitSentSms();
        assertEquals(TRUSTED, sms.getDestinationAddress());
        assertEquals(String.format(string(R.string.sim_changed_message_text), "+436601112233"), sms.getText());
    }

    @Test
    public void userPresentEndsTheLockAndTheAlarm() throws Exception {
        TheftProtectionTestPhone.enableAllCommands();
        receiveSms(OWNER, string(R.string.remote_command_alarm) + ":" + PIN);
        awaitSentSms();
        AtomicBoolean unlocked = new AtomicBoolean();
        TorrilixDeviceLocker.UnlockListener listener = context -> unlocked.set(true);
        TorrilixDeviceLocker.registerUnlockListener(listener);
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);

        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        idle();

        TorrilixDeviceLocker.unregisterUnlockListener(listener);
        assertTrue(unlocked.get());
        assertEquals(0, dpm().getMaximumTimeToLock(admin()));
        assertFalse(AlarmStorageKeys.WAS_ALARM_RUNNING.get(app()));
    }

    @Test
    public void alarmGoesOnAfterARebootWhileLocked() throws Exception {
        TheftProtectionTestPhone.enableAllCommands();
        receiveSms(OWNER, string(R.string.remote_command_alarm) + ":" + PIN);
        awaitSentSms();

        // reboot: a new process, the screen still locked, the volume turned down
        TheftProtectionTestPhone.newProcess();
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setComponent(new ComponentName(app(), TorrilixAlarm.class)));
        idle();

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
