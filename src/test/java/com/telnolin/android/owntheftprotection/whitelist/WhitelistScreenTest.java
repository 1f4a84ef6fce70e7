package com.telnolin.android.owntheftprotection.whitelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnolin.android.owntheftprotection.R;
import com.telnolin.android.owntheftprotection.TheftProtectionTestMainScreen;
import com.telnolin.android.theftprotection.TheftProtectionTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job T7: the whitelist screen adds a trusted number and removes it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TheftProtectionTestApplication.class)
public class WhitelistScreenTest {

    @Test
    public void addsAndRemovesANumber() throws Exception {
        WhitelistScreen screen = TheftProtectionTestMainScreen.open(WhitelistScreen.class);
        ViewGroup entries = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.list)).getChildAt(1);
        PhoneNumber number = new PhoneNumber("+43 664 7654321");

        ((TextView) screen.findViewById(R.id.whitelistContactPickerTextView)).setText("+43 664 7654321");
        screen.findViewById(R.id.buttonNew).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(WhitelistManager.getInstance().isNumberInWhitelist(number));
        assertEquals(1, entries.getChildCount());
        assertEquals("+436647654321", ((TextView) entries.getChildAt(0).findViewById(R.id.textViewWhitelistItemNumber)).getText().toString());

        entries.getChildAt(0).findViewById(R.id.whitelistDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && WhitelistManager.getInstance().isNumberInWhitelist(number); i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(WhitelistManager.getInstance().isNumberInWhitelist(number));
        assertEquals(0, entries.getChildCount());
    }
}
