package com.telnolin.android.theftprotection;

import static com.telnolin.android.app.lite.Device.app;
import static com.telnolin.android.app.lite.Device.awaitSentSms;
import static com.telnolin.android.app.lite.Device.receiveSms;
import static com.telnolin.android.app.lite.Device.sentSmsAfterAWhile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.widget.TextView;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Remote commands by SMS ("keyword:PIN") after the user enabled theft protection. */
@RunWith(RobolectricTestRunner.class)
public class RemoteCommandSmsTest {
    static final String OWNER = "+436641234567";
    static final String PIN = "pin4711";
    private ProgramUser user;

    @Before
    public void enableTheftProtection() throws Exception {
        Device.newInstall();
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher().acceptWizard().enableTheftProtection("secret12", PIN);
    }

    static String command(int keyword) {
        return app().getString(keyword) + ":" + PIN;
    }

    private static KeyguardManager keyguard() {
        return app().getSystemService(KeyguardManager.class);
    }

    private static void assertReply(String to, int textId) throws InterruptedException {
        assertEquals(to, awaitSentSms().getDestinationAddress());
        assertEquals(app().getString(textId), awaitSentSms().getText());
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
    }

    @Test
    public void lockLocksTheDeviceAndRepliesUnlessTheReplyIsOff() throws Exception {
        receiveSms(OWNER, command(R.string.remote_command_lock));

        assertReply(OWNER, R.string.prefs_radmin_lock_is_performed);
        assertTrue(keyguard().isKeyguardLocked());
        TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.set(false);
        receiveSms(OWNER, command(R.string.remote_command_lock));
        assertNull(sentSmsAfterAWhile());
    }

    @Test
    public void wrongPinOrUnknownKeywordDoNothing() throws Exception {
        receiveSms(OWNER, app().getString(R.string.remote_command_lock) + ":9999");
        receiveSms(OWNER, "HELLO:" + PIN);

        assertNull(sentSmsAfterAWhile());
        assertFalse(keyguard().isKeyguardLocked());
    }

    @Test
    public void withTheTrustedNumbersBoxTickedOnlyTheyCommand() throws Exception {
        String trusted = "+436769876543";
        // contacts access, given in the app's system settings
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        user.setSwitch(R.id.useRcWhitelist, true).tap(R.id.goToContactList);
        ((TextView) user.findView(R.id.whitelistContactPickerTextView)).setText(trusted);
        user.tap(R.id.buttonNew);

        receiveSms(OWNER, command(R.string.remote_command_lock));
        assertNull(sentSmsAfterAWhile());
        receiveSms(trusted, command(R.string.remote_command_lock));
        assertReply(trusted, R.string.prefs_radmin_lock_is_performed);

        user.back().tap(R.id.mainMenuTheftProtection).setSwitch(R.id.useRcWhitelist, false);
        receiveSms(OWNER, command(R.string.remote_command_lock));
        assertReply(OWNER, R.string.prefs_radmin_lock_is_performed);
    }

    @Test
    public void resetSmsFromTheAcceptedSenderResetsThePasswordAfterARestart() throws Exception {
        user.setSwitch(R.id.resetPasswordSms, true).answerDialog(OWNER);
        Device.newProcess();
        ProgramUser.tapLauncher();

        receiveSms("+436990000001", "Reset");
        assertTrue(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
        receiveSms(OWNER, "Reset");
        assertFalse(TorrilixDeviceLockerPassword.isPasswordSaved(app()));
    }

    @Test
    public void alarmPlaysAtFullVolumeUntilTheUserUnlocks() throws Exception {
        AudioManager audio = app().getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        receiveSms(OWNER, command(R.string.remote_command_alarm));
        assertReply(OWNER, R.string.prefs_radmin_alarm_raised);
        assertTrue(keyguard().isKeyguardLocked());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        shadowOf(app().getSystemService(PowerManager.class)).setIsScreenOn(true);
        app().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, app().getSystemService(DevicePolicyManager.class).getMaximumTimeToLock(new ComponentName(app(), TorrilixAdminReceiver.class)));
        assertFalse(AlarmStorageKeys.WAS_ALARM_RUNNING.get(app()));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void locateRepliesWithTheMapsLinkOfTheLocation() throws Exception {
        LocationManager locationManager = app().getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        receiveSms(OWNER, command(R.string.remote_command_locate));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2081743);
        location.setLongitude(16.3738189);
        shadowOf(locationManager).simulateLocation(location);

        assertEquals(OWNER, awaitSentSms().getDestinationAddress());
        assertEquals(app().getString(R.string.prefs_radmin_track_position, "https://maps.google.com/?q=48.2081743,+16.3738189"), awaitSentSms().getText());
    }

    @Test
    public void wipeRepliesAndWipesTheDevice() throws Exception {
        // the wipe erases the external mounts: on this machine only Robolectric's temporary ones
        for (String mount : ExternalMounts.get(app())) {
            assertTrue(mount, new File(mount).getCanonicalPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath()));
        }

        receiveSms(OWNER, command(R.string.remote_command_wipe));

        assertReply(OWNER, R.string.prefs_radmin_wipeout_is_performed);
        assertEquals(1, shadowOf(app().getSystemService(DevicePolicyManager.class)).getWipeCalledTimes());
    }
}
