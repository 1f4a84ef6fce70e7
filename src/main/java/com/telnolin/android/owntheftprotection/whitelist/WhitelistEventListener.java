/*
 * Callback invoked by WhitelistManager after the stored whitelist changes.
 */
package com.telnolin.android.owntheftprotection.whitelist;

interface WhitelistEventListener {

	void onWhitelistChanged();
}
