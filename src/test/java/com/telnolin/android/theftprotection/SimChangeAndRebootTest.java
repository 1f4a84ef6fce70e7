package com.telnolin.android.theftprotection;

import static com.telnolin.android.app.lite.Device.app;
import static com.telnolin.android.app.lite.Device.awaitSentSms;
import static com.telnolin.android.app.lite.Device.idle;
import static com.telnolin.android.app.lite.Device.insertSim;
import static com.telnolin.android.app.lite.Device.receiveSms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.owntheftprotection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The SIM change and the alarm after a reboot. */
@RunWith(RobolectricTestRunner.class)
public class SimChangeAndRebootTest {
    private ProgramUser user;

    @Before
    public void enableTheftProtection() throws Exception {
        Device.newInstall();
        insertSim("8943100000000000001");
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher().acceptWizard().enableTheftProtection("secret12", RemoteCommandSmsTest.PIN);
    }

    @Test
    public void simChangeTextsTheTrustedNumberAndLocks() throws Exception {
        user.setSwitch(R.id.simProtection, true).setSwitch(R.id.simChangeSms, true).answerDialog("+436769876543");
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("+436601112233");

        insertSim("8943200000000000002");
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();

        assertTrue(app().getSystemService(KeyguardManager.class).isKeyguardLocked());
        // SimChangeDetection waits 45 s for the new SIM before it texts; the wait ends early when interrupted
        for (int i = 0; i < 100 && shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null; i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement element : thread.getStackTrace()) {
                    if (element.getClassName().startsWith("com.telnolin.android.owntheftprotection.SimChangeDetection")) {
                        thread.interrupt();
                    }
                }
            }
            Thread.sleep(50);
        }
        assertEquals("+436769876543", awaitSentSms().getDestinationAddress());
        assertEquals(app().getString(R.string.sim_changed_message_text, "+436601112233"), awaitSentSms().getText());
    }

    @Test
    public void simWaitingForItsPinIsNoSimChange() {
        user.setSwitch(R.id.simProtection, true);
        TelephonyManager telephony = app().getSystemService(TelephonyManager.class);
        KeyguardManager keyguard = app().getSystemService(KeyguardManager.class);

        // the same SIM, before its PIN is entered, shows no subscription yet
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        shadowOf(app().getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos();
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        assertFalse(keyguard.isKeyguardLocked());

        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        insertSim("8943100000000000001");
        app().sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        idle();
        assertFalse(keyguard.isKeyguardLocked());
    }

    @Test
    public void alarmGoesOnAfterARebootWhileLocked() throws Exception {
        receiveSms(RemoteCommandSmsTest.OWNER, RemoteCommandSmsTest.command(R.string.remote_command_alarm));
        awaitSentSms();

        // reboot: a new process, the screen still locked, the volume turned down
        Device.newProcess();
        AudioManager audio = app().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        shadowOf(app().getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
