/*
 * Holds the persisted app-update state as observable keys on one private instance: the newest
 * version code, its download URL, an ignored flag, and the time of the last ignore as a string.
 * Static registerListener and unregisterListener forward to that instance. runListener hands each
 * key it is given to the listener's single callback, so one Listener can tell which key it was
 * invoked for.
 */
package com.telnolin.android.endconsumerappcomponents.apkupdate;

import android.content.Context;

import com.telnolin.android.commonappcomponents.ObservableKey;
import com.telnolin.android.commonappcomponents.ObservableStorage;
import com.telnolin.android.internal.utils.storage.StorageKey;

import java.util.Collection;

public final class AppUpdaterStorage extends ObservableStorage<AppUpdaterStorage.Listener> {

  /**
   * Must stay above the key fields: static initialisers run in textual order, and each key below
   * calls INSTANCE.newKey, which would hit a null INSTANCE if this line came later.
   */
  private static final AppUpdaterStorage INSTANCE = new AppUpdaterStorage();

  public static final ObservableKey<Integer, Listener> NEWEST_AVAILABLE_APP_VERSION =
    INSTANCE.newKey(StorageKey.newInstance(getFullKey("NEWEST_AVAILABLE_APP_VERSION"), 0));

  public static final ObservableKey<String, Listener> NEWEST_AVAILABLE_APP_DOWNLOAD_URL =
    INSTANCE.newKey(StorageKey.newInstance(getFullKey("NEWEST_AVAILABLE_APP_DOWNLOAD_URL"), ""));

  public static final ObservableKey<Boolean, Listener> NEWEST_AVAILABLE_APP_IGNORED =
      INSTANCE.newKey(StorageKey.newInstance(getFullKey("NEWEST_AVAILABLE_APP_IGNORED"), false));

    /**
     * Holds epoch milliseconds as a decimal string, which CheckAppVersionTask reads with
     * Long.parseLong; the empty default means no ignore has been recorded.
     */
    public static final ObservableKey<String, Listener> NEWEST_AVAILABLE_APP_IGNORE_DATE =
            INSTANCE.newKey(StorageKey.newInstance(getFullKey("NEWEST_AVAILABLE_APP_IGNORE_DATE"), ""));

  /**
   * Qualifies a key with this package's name, e.g. "NEWEST_AVAILABLE_APP_VERSION" becomes
   * "com.telnolin.android.endconsumerappcomponents.apkupdate.NEWEST_AVAILABLE_APP_VERSION".
   */
  private static String getFullKey(final String name) {
    return "com.telnolin.android.endconsumerappcomponents.apkupdate." + name;
  }

  /**
   * Builds a readable dump with one "NAME: value" line per key, in declaration order, and ends
   * with a blank line.
   */
  public static String dumpStorageKeysAndValues(final Context context) {
    return "AppUpgraderStorage: \n" +
      "NEWEST_AVAILABLE_APP_VERSION: " + NEWEST_AVAILABLE_APP_VERSION.get() + "\n" +
      "NEWEST_AVAILABLE_APP_DOWNLOAD_URL: " + NEWEST_AVAILABLE_APP_DOWNLOAD_URL.get() + "\n" +
      "NEWEST_AVAILABLE_APP_IGNORED: " + NEWEST_AVAILABLE_APP_IGNORED.get() + "\n" +
      "NEWEST_AVAILABLE_APP_IGNORE_DATE: " + NEWEST_AVAILABLE_APP_IGNORE_DATE.get() + "\n"
      + "\n";
  }

  /**
   * Private, so INSTANCE is the only object, and every key and listener shares it.
   */
  private AppUpdaterStorage() {
    super();
  }

  @Override
  protected void runListener(Listener listener, ObservableKey<?, Listener> key) {
    listener.onNewAppVersionAvailable(key);
  }

  /**
   * Only the keys in keysToListenTo are watched for this listener; the registration is passed
   * straight to the shared instance.
   */
  public static void registerListener(Listener appUpdateStorageListener,
                                      Collection<ObservableKey<?, Listener>> keysToListenTo) {
    INSTANCE.registerListenerFromSubclass(appUpdateStorageListener, keysToListenTo);
  }

  public static void unregisterListener(Listener appUpdateStorageListener) {
    INSTANCE.unregisterListenerFromSubclass(appUpdateStorageListener);
  }

  /**
   * The single callback receives the key involved, so one listener can serve several keys by
   * comparing against the public constants.
   */
  public static interface Listener {
    void onNewAppVersionAvailable(ObservableKey<?, Listener> appUpdateStorageKey);
  }
}
