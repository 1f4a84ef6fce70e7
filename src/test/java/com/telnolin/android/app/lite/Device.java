package com.telnolin.android.app.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.commonappcomponents.scheduling.SchedulingService;
import com.telnolin.android.theftprotection.TorrilixAdminReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The phone around the program, set up once for all tests: installed apps, incoming SMS as the
 * radio delivers them, the SMS the program sends, and the SIM card.
 */
public final class Device {

    private Device() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (up to 10 s). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Installs an app: its APK holds apkContent (none when null), it has a main activity of the
     * given category (none when null) and asks for the given permissions.
     */
    public static PackageInfo installApp(String packageName, String label, String apkContent, String category, String... permissions) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.enabled = true;
        info.requestedPermissions = permissions;
        if (apkContent != null) {
            File apk = new File(app().getCacheDir(), packageName + ".apk");
            write(apk, apkContent);
            info.applicationInfo.sourceDir = apk.getAbsolutePath();
        }
        ShadowPackageManager packageManager = shadowOf(app().getPackageManager());
        packageManager.installPackage(info);
        if (category != null) {
            ComponentName activity = new ComponentName(packageName, packageName + ".MainActivity");
            packageManager.addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(category);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packageManager.addIntentFilterForActivity(activity, filter);
        }
        return info;
    }

    public static void write(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A SIM card with this ICCID is in the phone. */
    public static void insertSim(String iccId) {
        SubscriptionManager subscriptions = (SubscriptionManager) app().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptions).setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setIccId(iccId).buildSubscriptionInfo());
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
    private static byte[] gsmDeliverPdu(String sender, String text) {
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

    /** The SMS the program sent last (SMS are sent on a background thread); fails when none comes. */
    public static TextSmsParams awaitSentSms() throws InterruptedException {
        waitUntil(() -> shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null);
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The SMS the program sent last, after a while (null when none). */
    public static TextSmsParams sentSmsAfterAWhile() throws InterruptedException {
        Thread.sleep(300);
        idle();
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }

    /** The alarm that waits for the scheduled task (null when none). */
    public static ScheduledAlarm alarmOf(Class<?> task) {
        for (ScheduledAlarm alarm : shadowOf(app().getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getAction().endsWith("." + task.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** The alarm goes off: the AlarmManager starts the SchedulingService with the alarm's intent. */
    public static void fire(ScheduledAlarm alarm) {
        Robolectric.buildService(SchedulingService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
    }

    /** A new process of the app (a reboot, an upgrade): the statics that the theft protection, setup order, USSD enabler, upgrader and app blocker keep start empty. */
    public static void newProcess() throws ReflectiveOperationException {
        for (String name : new String[] {"theftprotection.TorrilixDeviceLocker#staticContext", "theftprotection.TorrilixSimChangeDetector#applicationContext",
                "theftprotection.Alarm#isAlarmOn", "theftprotection.Alarm#initialized", "theftprotection.remotecontrol.TorrilixRemoteControlSmsReceiver#staticFilter",
                "theftprotection.remotecontrol.TorrilixRemoteControl#initialized", "guicomponents.setup.SetupActivityOrder#staticImplementation",
                "guicomponents.setup.SetupActivityOrder#isInitialized", "ussd.UssdBlockEnabler#staticContext", "commonappcomponents.appupgrade.AppUpgrader#ADDITIONAL_ACTIONS",
                "appblocking.TorrilixAppBlocker#staticBlockScreenClass"}) {
            Field field = Class.forName("com.telnolin.android." + name.split("#")[0]).getDeclaredField(name.split("#")[1]);
            field.setAccessible(true);
            if (field.get(null) instanceof List) {
                ((List<?>) field.get(null)).clear();
            } else {
                field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
            }
        }
    }

    /** The phone's own apps and sounds: a messaging app, which answers smsto: links, and an alarm sound. */
    public static void setUpPhone() {
        ComponentName activity = new ComponentName("com.example.sms", "com.example.sms.Compose");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("smsto");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(activity, filter);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /**
     * A new install in a new process: the program's settings start empty (the storage classes keep
     * the first test's context, so they outlive a test), and so does the list of SMS sent.
     */
    public static void newInstall() throws ReflectiveOperationException {
        Field first = ObservableStorage.class.getDeclaredField("CONTEXT");
        first.setAccessible(true);
        ((Context) first.get(null)).getSharedPreferences("com.telnolin.android.internal.utils.storage_preferences", 0).edit().clear().commit();
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        newProcess();
    }

    /** The EICAR test file's text, which the database of the update server replacement detects. */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    /** The user installs an app whose package holds apkContent: the system announces it (PACKAGE_ADDED). */
    public static PackageInfo addApp(String packageName, String apkContent) throws IOException {
        PackageInfo info = installApp(packageName, packageName, apkContent, null);
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", packageName, null)));
        idle();
        return info;
    }

    /** On an earlier start the user granted the app all it asks for: permissions, no battery optimisation. */
    public static void grantAll() throws PackageManager.NameNotFoundException {
        shadowOf(app()).grantPermissions(app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app().getPackageName(), true);
    }

    /** Another app comes to the front: the usage event the system records, then the program's poll. */
    public static void launchApp(String packageName) {
        shadowOf(app().getSystemService(UsageStatsManager.class)).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The user accepts the system's device-admin screen that the program opened. */
    public static void acceptDeviceAdmin() {
        ComponentName admin = new ComponentName(app(), TorrilixAdminReceiver.class);
        shadowOf(app().getSystemService(DevicePolicyManager.class)).setActiveAdmin(admin);
        app().sendBroadcast(new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(admin));
        idle();
    }
}
