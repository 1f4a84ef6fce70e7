package com.telnolin.android.internal.smsblacklist;

/**
 * Base blacklist item.
 */

public final class InternalBlacklistItem {

    /**
     * Holds NumberAsEnteredByUser as read by getBlacklist, not the truncated key column.
     */
    private final String number;
    private final int hitCount;

    /**
     * Package-private, so only this package builds items; hitCount comes from the joined hit
     * count.
     */
    InternalBlacklistItem(String number, int hitCount) {
        this.number = number;
        this.hitCount = hitCount;
    }

    /**
     * Returns phone number stored in this blacklist item.
     *
     * @return phone number
     */
    public String getPhoneNumber() {
        return number;
    }

    /**
     * Returns number of blacklist hits stored for this blacklist item, i. e. number of times
     * a blocked SMS from the same phone number was received.
     *
     * @return number of blacklist hits
     */
    public int getHitCount() {
        return hitCount;
    }

}
