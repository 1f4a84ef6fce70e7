package com.telnolin.android.theftprotection.remotecontrol;

/**
 * Told by {@link TorrilixRemoteControlPassword} after the remote control password was saved or
 * removed.
 */
public interface TorrilixRemoteControlPasswordListener {

    void onRemoteControlPasswordSaved();

    void onRemoteControlPasswordRemoved();
}
