package com.telnolin.android.owntheftprotection.whitelist;

import com.telnolin.android.commonappcomponents.TorrilixApplication;
import com.telnolin.android.internal.utils.SafeListenerCollection;

import java.util.List;

/**
 * Manages events (add/delete/..) related to the whitelist
 *
 */
public final class WhitelistManager {

	/**
	 * Created eagerly at class load. The database is opened with TorrilixApplication.getContext(),
	 * which must already be available at that point.
	 */
	private static final WhitelistManager INSTANCE = new WhitelistManager();

	private final SafeListenerCollection<WhitelistEventListener> listeners = SafeListenerCollection.newInstance();
	private final WhitelistDatabase db = new WhitelistDatabase(TorrilixApplication.getContext());

	// prevent creation from outside of class
	private WhitelistManager() {
	}

	public static WhitelistManager getInstance() {
		return INSTANCE;
	}

	private void notifyListeners() {
		// Listeners are called synchronously on the thread that changed the whitelist.
		listeners.iterate(new SafeListenerCollection.ListenerTask<WhitelistEventListener>() {

			@Override
			protected void doRun(WhitelistEventListener listener) {
				listener.onWhitelistChanged();
			}
		});
	}

	/**
	 * Adds entry to whitelist
	 * @param phoneNumber entry to add
	 */
	public void addToWhitelist(PhoneNumber phoneNumber) {
		// Check and insert are not atomic, but the insert SQL guards against duplicates itself.
		// Listeners hear only about numbers that were not already present.
		if (!isNumberInWhitelist(phoneNumber)) {
			db.addToWhitelist(phoneNumber);
			notifyListeners();
		}
	}

	/**
	 * Deletes entry from whitelist
	 * @param phoneNumber entry to remove
	 */
	public void deleteFromWhitelist(PhoneNumber phoneNumber) {
		// Listeners are notified even when no row matched.
		db.deleteFromWhitelist(phoneNumber);
		notifyListeners();
	}

	/**
	 * Removes all entries from the whitelist
	 */
	public void clearWhitelist() {
		db.clearWhitelist();
		notifyListeners();
	}

	/**
	 * Returns all entries from whitelist
	 * @return whitelist
	 */
	public List<WhitelistItem> getWhitelist() {
		return db.getWhitelist();
	}

	/**
	 * Gets number of whitelist entries
	 * @return number of whitelist entries
	 */
	public int getWhitelistCount() {
		return db.getWhitelistCount();
	}

	/**
	 * Returns if phoneNumber is in whitelist
	 * @param phoneNumber phone number to search in whitelist
	 * @return whether phone number is in whitelist
	 */
	public boolean isNumberInWhitelist(PhoneNumber phoneNumber) {
		return db.isNumberInWhitelist(phoneNumber);
	}

	/**
	 * Adds whitelist event handler
	 * @param listener event handler to add
	 */
	public void addListener(WhitelistEventListener listener) {
		listeners.add(listener);
	}

	/**
	 * Removes whitelist event handler
	 * @param listener event handler to remove
	 */
	public void removeListener(WhitelistEventListener listener) {
		listeners.remove(listener);
	}
}
