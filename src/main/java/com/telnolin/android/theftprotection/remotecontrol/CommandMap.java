/*
 * Maps each command password to the remote command it runs. Every method synchronizes on this
 * instance, so lookups and removals see a consistent map.
 */
package com.telnolin.android.theftprotection.remotecontrol;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

final class CommandMap {

    private final Map<String, TorrilixRemoteCommand> map = new HashMap<>();

    synchronized void put(String commandPassword, TorrilixRemoteCommand command) {
        map.put(commandPassword, command);
    }

    synchronized TorrilixRemoteCommand get(String commandPassword, boolean ignoreCase) {
        // When ignoreCase is set, the entries are scanned in HashMap order and the first key that
        // matches ignoring case wins, so "LOCK" and "lock" stored together give no fixed result.
        // Null means no match.
        if (!ignoreCase)
            return map.get(commandPassword);
        for (Map.Entry<String, TorrilixRemoteCommand> entry : map.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(commandPassword))
                return entry.getValue();
        }
        return null;
    }

    synchronized void remove(Class<? extends TorrilixRemoteCommand> commandClass) {
        Iterator<TorrilixRemoteCommand> iterator = map.values().iterator();
        while (iterator.hasNext()) {
            // Only exact runtime classes match, so instances of a subclass of commandClass stay in
            // the map.
            if (iterator.next().getClass().equals(commandClass))
                iterator.remove();
        }
    }
}
