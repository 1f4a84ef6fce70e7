/*
 * Pairs each engine kind with a fixed integer code, 0 for anti-spam and 1 for scan.
 */
package com.telnolin.android.commonappcomponents.updates;

/**
 * The type of engine
 */
public enum EngineType {
    ANTISPAMENGINE(0),
    SCANENGINE(1);

    private final int typeOfEngine;

    EngineType(int typeOfEngine) {
        this.typeOfEngine = typeOfEngine;
    }

    public int getTypeOfEngine() {
        return this.typeOfEngine;
    }

}
