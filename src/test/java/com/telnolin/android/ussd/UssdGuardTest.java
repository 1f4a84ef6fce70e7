package com.telnolin.android.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.endconsumerappcomponents.R;
import com.telnolin.android.guicomponents.preferences.TorrilixCheckBoxPreference;
import com.torrilix.mobile.security.UssdBlock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The USSD guard switched on in the monitoring settings, then tel: links the phone opens. */
@RunWith(RobolectricTestRunner.class)
public class UssdGuardTest {
    private ProgramUser user;

    @Before
    public void switchTheGuardOn() throws Exception {
        // the phone's dialer
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Dialer");
        Device.installApp(dialer.getPackageName(), "Phone", null, null);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(dialer, dial);
        ProgramUser.startServers();
        user = ProgramUser.tapLauncher().acceptWizard().tapMenu(R.id.actionbarMenuMonitoringSettings);
        toggleTheGuard();
        user.tap(android.R.id.button1);
        // the probe that lets the user pick the guard as the phone's default for tel: links
        assertEquals("tel:*%23imsussdprotection%23", user.lastOutsideIntent().getDataString());
    }

    @Test
    public void ussdCodeIsShownAndCopiedNotDialledUntilTheGuardIsOff() {
        Intent ussd = new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "*#06#", null));
        assertEquals(UssdBlock.class.getName(), Device.app().getPackageManager().resolveActivity(ussd, 0).activityInfo.name);
        ProgramUser guard = ProgramUser.openIntent(ussd);
        assertTrue(guard.describe(), guard.describe().contains("*#06#"));

        guard.tap(R.id.ussdCopyToClipboard);
        ClipboardManager clipboard = Device.app().getSystemService(ClipboardManager.class);
        assertEquals("*#06#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        toggleTheGuard();
        assertNull(Device.app().getPackageManager().resolveActivity(ussd, 0));
    }

    @Test
    public void plainNumberGoesOnToTheDialer() {
        ProgramUser guard = ProgramUser.openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0664123456")));

        assertEquals(Intent.ACTION_DIAL, guard.lastOutsideIntent().getAction());
        assertEquals("tel:0664123456", guard.lastOutsideIntent().getDataString());
    }

    private void toggleTheGuard() {
        ((TorrilixCheckBoxPreference) user.findView(R.id.ussdProtectionPreference)).getSwitch().performClick();
        user.waitForScreen();
    }
}
