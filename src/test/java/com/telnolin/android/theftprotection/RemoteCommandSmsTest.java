package com.telnolin.android.theftprotection;

import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.OWNER;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.PIN;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.admin;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.app;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.awaitSentSms;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.dpm;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.receiveSms;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.sentSmsAfterAWhile;
import static com.telnolin.android.theftprotection.TheftProtectionTestPhone.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;

import com.telnolin.android.internal.utils.ExternalMounts;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.RemoteControlEnabler;
import com.telnolin.android.owntheftprotection.TheftProtectionStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;

import java.io.File;

/** Jobs R1-R4: remote commands by SMS, keyword from the remote_command_* strings, then ":PIN". */
@RunWith(RobolectricTestRunner.class)
@Config(application = TheftProtectionTestApplication.class)
public class RemoteCommandSmsTest {

    @Before
    public void enableTheftProtection() throws Exception {
        TheftProtectionTestPhone.enableAllCommands();
    }

    private static KeyguardManager keyguard() {
        return (KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE);
    }

    private static void assertReply(int textId) throws InterruptedException {
        TextSmsParams sms = awaitSentSms();
        assertEquals(OWNER, sms.getDestinationAddress());
        assertEquals(string(textId), sms.getText());
    }

    @Test
    public void lockLocksTheDeviceAndReplies() throws Exception {
        receiveSms(OWNER, string(R.string.remote_command_lock) + ":" + PIN);

        assertReply(R.string.prefs_radmin_lock_is_performed);
        assertTrue(keyguard().isKeyguardLocked());
        assertEquals(100, dpm().getMaximumTimeToLock(admin()));
    }

    @Test
    public void withoutResponseSmsTheLockIsSilent() throws Exception {
        TheftProtectionStorage.USER_WANTS_RESPONSE_SMS.set(false);
        new RemoteControlEnabler(app()).enableLock(true);

        receiveSms(OWNER, string(R.string.remote_command_lock) + ":" + PIN);

        assertTrue(keyguard().isKeyguardLocked());
        assertNull(sentSmsAfterAWhile());
    }

    @Test
    public void wrongPinOrUnknownKeywordDoNothing() throws Exception {
        receiveSms(OWNER, string(R.string.remote_command_lock) + ":9999");
        receiveSms(OWNER, "HELLO:" + PIN);

        assertNull(sentSmsAfterAWhile());
        assertFalse(keyguard().isKeyguardLocked());
    }

    @Test
    public void alarmLocksAndPlaysAtFullVolume() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

        receiveSms(OWNER, string(R.string.remote_command_alarm) + ":" + PIN);

        assertReply(R.string.prefs_radmin_alarm_raised);
        assertTrue(keyguard().isKeyguardLocked());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void locateRepliesWithTheMapsLinkOfTheLocation() throws Exception {
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        receiveSms(OWNER, string(R.string.remote_command_locate) + ":" + PIN);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(48.2081743);
        location.setLongitude(16.3738189);
        shadowOf(locationManager).simulateLocation(location);

        TextSmsParams sms = awaitSentSms();
        assertEquals(OWNER, sms.getDestinationAddress());
        assertEquals(String.format(string(R.string.prefs_radmin_track_position), "https://maps.google.com/?q=48.2081743,+16.3738189"), sms.getText());
    }

    @Test
    public void wipeRepliesAndWipesTheDevice() throws Exception {
        // the wipe erases the external mounts: on this machine only Robolectric's temporary ones
        for (String mount : ExternalMounts.get(app())) {
            assertTrue(mount, new File(mount).getCanonicalPath().startsWith(new File(System.getProperty("java.io.tmpdir")).getCanonicalPath()));
        }
        long wipes = shadowOf(dpm()).getWipeCalledTimes();

        receiveSms(OWNER, string(R.string.remote_command_wipe) + ":" + PIN);

        assertReply(R.string.prefs_radmin_wipeout_is_performed);
        assertEquals(wipes + 1, shadowOf(dpm()).getWipeCalledTimes());
    }
}
