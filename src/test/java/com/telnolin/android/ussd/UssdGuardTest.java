package com.telnolin.android.ussd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.TextView;

import com.telnolin.android.endconsumerappcomponents.R;
import com.torrilix.mobile.security.UssdBlock;

import com.telnolin.android.appblocking.AppBlockingAndUssdTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * X1/X2: the USSD guard (UssdBlockEnabler) and the tel: activity of the program (UssdBlock).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBlockingAndUssdTestApplication.class)
public class UssdGuardTest {

    @Test
    public void switchingTheGuardOnEnablesTelActivityAndSelectionHelperOffDisablesThem() {
        final Application app = RuntimeEnvironment.getApplication();
        final PackageManager packageManager = app.getPackageManager();
        final ComponentName ussdBlock = new ComponentName(app, UssdBlock.class);
        final ComponentName selectionHelper = new ComponentName(app, UssdActivity.SelectionHelper.class);
        final List<Intent> probes = new ArrayList<>();
        final List<Integer> helperStateAtProbe = new ArrayList<>();
        UssdBlockEnabler.initialize(new ContextWrapper(app) {
            @Override
            public void startActivity(Intent intent) {
                probes.add(intent);
                helperStateAtProbe.add(packageManager.getComponentEnabledSetting(selectionHelper));
            }
        }, UssdBlock.class);

        UssdBlockEnabler.activate();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(ussdBlock));
        // The probe offers both tel: activities, so the user picks the guard as default.
        assertEquals(1, probes.size());
        assertEquals(Intent.ACTION_VIEW, probes.get(0).getAction());
        assertEquals("tel:*%23imsussdprotection%23", probes.get(0).getDataString());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, (int) helperStateAtProbe.get(0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(selectionHelper));

        // The probe reaching the guard ends silently.
        UssdStorage.USER_WANTS_USSD_PROTECTION.set(true);
        UssdBlock probed = Robolectric.buildActivity(UssdBlock.class, probes.get(0)).create().get();
        assertTrue(probed.isFinishing());
        assertNull(shadowOf(probed).getNextStartedActivity());

        UssdBlockEnabler.deactivate();

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(ussdBlock));
        assertFalse(UssdBlockEnabler.isActivated());
    }

    @Test
    public void telLinkWithPlainNumberGoesOnToTheDialer() {
        UssdStorage.USER_WANTS_USSD_PROTECTION.set(true);

        UssdBlock activity = Robolectric.buildActivity(UssdBlock.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tel:0664123456"))).create().get();

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0664123456", dial.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void telLinkWithUssdCodeIsShownAndNotDialled() {
        UssdStorage.USER_WANTS_USSD_PROTECTION.set(true);

        UssdBlock activity = Robolectric.buildActivity(UssdBlock.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", "*#06#", null))).setup().get();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        assertEquals("*#06#", ((TextView) activity.findViewById(R.id.ussdNumber)).getText().toString());

        activity.findViewById(R.id.ussdCopyToClipboard).performClick();

        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("*#06#", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(activity.isFinishing());
    }
}
