package com.telnolin.android.owntheftprotection.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnolin.android.app.lite.Device;
import com.telnolin.android.app.lite.ProgramUser;
import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionScreenTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The whitelist screen, opened from the theft-protection screen, adds a trusted number and removes it again. */
@RunWith(RobolectricTestRunner.class)
public class WhitelistScreenTest {

    @Test
    public void addsAndRemovesANumber() throws Exception {
        ProgramUser user = TheftProtectionScreenTest.enabledTheftProtection();
        // the user chooses trusted numbers for SMS commands: the theft-protection screen offers the list
        user.setSwitch(R.id.useRcWhitelist, true);
        // without contacts access the button leads to the app's settings, where the user allows it
        shadowOf(user.screen().getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        user.tap(R.id.goToContactList);
        ViewGroup entries = (ViewGroup) ((ViewGroup) user.findView(R.id.list)).getChildAt(1);
        PhoneNumber number = new PhoneNumber("+43 664 7654321");

        ((TextView) user.findView(R.id.whitelistContactPickerTextView)).setText("+43 664 7654321");
        user.tap(R.id.buttonNew);
        assertTrue(WhitelistManager.getInstance().isNumberInWhitelist(number));
        assertEquals("+436647654321", ((TextView) entries.getChildAt(0).findViewById(R.id.textViewWhitelistItemNumber)).getText().toString());

        entries.getChildAt(0).findViewById(R.id.whitelistDeleteButton).performClick();
        user.tap(android.R.id.button1);
        Device.waitUntil(() -> !WhitelistManager.getInstance().isNumberInWhitelist(number) && entries.getChildCount() == 0);
        assertFalse(WhitelistManager.getInstance().isNumberInWhitelist(number));
    }
}
