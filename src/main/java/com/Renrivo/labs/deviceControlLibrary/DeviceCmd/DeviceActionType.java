package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import java.util.List;

/**
 * The meaning of an action's type number. The library itself handles 0 (search/connect), 1 (connect) and
 * 2 (disconnect); each module's subclass adds its own types.
 */
public abstract class DeviceActionType {
    public static final int SEARCH = 0;
    public static final int CONNECT = 1;
    public static final int DISCONNECT = 2;

    private final int numVal;

    public DeviceActionType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /** True for the library's own types; subclasses add theirs. */
    public boolean isSupported() {
        return numVal == SEARCH || numVal == CONNECT || numVal == DISCONNECT;
    }

    /** The library's own types get no device response. */
    public boolean responseExpected(DeviceAction action, int maxPayloadLength) {
        return !(numVal == SEARCH || numVal == CONNECT || numVal == DISCONNECT);
    }

    public abstract boolean mustUseStringValue();

    /** An action without a value (negative number, or no string where a string is used) reads. */
    public abstract boolean isReadAction(DeviceAction deviceAction);

    public abstract List<Integer> getFittingBleCommandIds(DeviceAction action, int maxPayloadLength);

    public List<Integer> getNecessaryBleCommandIds(DeviceAction action, int maxPayloadLength) {
        return getFittingBleCommandIds(action, maxPayloadLength);
    }
}
