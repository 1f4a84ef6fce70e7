package com.telnolin.android.smsblacklist;

import com.telnolin.android.internal.smsblacklist.InternalBlacklistItem;

/**
 * Individual blacklist item.<p>
 * Offers access to the blacklisted phone number and the amount it has been blocked.<p>
 * <p/>
 * You receive such items when calling {@link TorrilixSmsBlacklist#getItems()}.
 */
public final class BlacklistItem {
    private final String number;
    private final int hitCount;

    /**
     * Both values are read once here, so the hit count stays fixed even if more SMS from this
     * number are blocked later.
     */
    BlacklistItem(InternalBlacklistItem item) {
        number = item.getPhoneNumber();
        hitCount = item.getHitCount();
    }

    /**
     * Returns the blacklisted phone number.
     *
     * @return Phone number.
     */
    public String getPhoneNumber() {
        return number;
    }

    /**
     * Returns how many times blocking of this phone number happened.
     *
     * @return How many times phone number was blocked.
     */
    public int getHitCount() {
        return hitCount;
    }
}
