package com.telnolin.android.smsblacklist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.telnolin.android.appblocking.AppBlockingAndUssdTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * O5: the SMS blacklist as a caller uses it (the lite program doesn't start it). Its receiver sits
 * above an "inbox" receiver in an ordered SMS_RECEIVED broadcast with real PDUs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppBlockingAndUssdTestApplication.class)
public class TorrilixSmsBlacklistTest {

    @Test
    public void blacklistedSenderIsStoppedAndCountedOtherSenderPasses() {
        Context context = RuntimeEnvironment.getApplication();
        TorrilixSmsBlacklist.initialize(context);
        TorrilixSmsBlacklist.addPhoneNumber("+43 664 1234567");
        TorrilixSmsBlacklist.enable(true);

        final List<String> blocked = new ArrayList<>();
        TorrilixSmsBlacklist.registerListener(new TorrilixSmsBlacklistListener() {
            @Override
            public void onSmsBlacklistChanged() {
            }

            @Override
            public void onSmsBlocked(String phoneNumber) {
                blocked.add(phoneNumber);
            }
        });

        final List<String> inbox = new ArrayList<>();
        IntentFilter blacklistFilter = new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        blacklistFilter.setPriority(999);
        context.registerReceiver(new TorrilixSmsBlacklistReceiver(), blacklistFilter, Context.RECEIVER_EXPORTED);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                inbox.add(SmsMessage.createFromPdu((byte[]) ((Object[]) intent.getExtras().get("pdus"))[0]).getOriginatingAddress());
            }
        }, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), Context.RECEIVER_EXPORTED);

        context.sendOrderedBroadcast(sms("+436641234567", "Win a prize"), null);
        shadowOf(Looper.getMainLooper()).idle();
        context.sendOrderedBroadcast(sms("+436997654321", "See you"), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Collections.singletonList("+436997654321"), inbox);
        assertEquals(Collections.singletonList("+436641234567"), blocked);
        assertEquals(1, TorrilixSmsBlacklist.getHitCount("+436641234567"));
        assertEquals(0, TorrilixSmsBlacklist.getHitCount("+436997654321"));
        assertEquals(1, TorrilixSmsBlacklist.getHitCountTotal());
    }

    private static Intent sms(String sender, String text) {
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu(sender, text)})
                .putExtra("format", "3gpp");
    }

    /**
     * A GSM SMS-DELIVER PDU: no SMSC, international sender, 7-bit text.
     */
    private static byte[] pdu(String sender, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        String digits = sender.replace("+", "");
        out.write(digits.length());
        out.write(0x91);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write(high << 4 | (digits.charAt(i) - '0'));
        }
        out.write(0x00);
        out.write(0x00);
        byte[] timestamp = {0x62, 0x21, 0x71, 0x21, 0x00, 0x00, 0x00};
        out.write(timestamp, 0, timestamp.length);
        out.write(text.length());
        int bits = 0;
        int buffer = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(buffer & 0xFF);
        }
        return out.toByteArray();
    }
}
