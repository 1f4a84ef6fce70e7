package com.telnolin.android.theftprotection.remotecontrol;

/**
 * Told by {@link TorrilixRemoteControl} when a remote command was carried out, or when a
 * permission a command needs is missing.
 *
 * @see TorrilixRemoteControl#registerListener(TorrilixRemoteCommandListener)
 */
public interface TorrilixRemoteCommandListener {

    void onRemoteCommandLock();

    void onRemoteCommandAlarm();

    void onRemoteCommandLocate();

    void onRemoteCommandWipe();

    void onPermissionNotAvailable(String permission);
}
