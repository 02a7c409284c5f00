/*
 * Extends the library's action types with the heater's own codes: settings 100..105, read-only
 * infos 200..202, and password validation and change at 310 and 311. The overrides decide which
 * codes are supported, which carry a string value, and whether a given action reads or writes;
 * each code maps to one BLE command id equal to itself.
 */
package com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceActionType;

import java.util.Collections;
import java.util.List;

/** Heater action types: settings written with a value (read with -1), read-only infos, and the password. */
public class ElHeaterActionType extends DeviceActionType {
    public static final int HEAT_LEVEL = 100;
    public static final int MAX_HEAT_TIME = 101;
    public static final int ANTI_FREEZE = 102;
    public static final int MAX_ROOM_TEMP = 103;
    public static final int DEACTIVATE_TEMP_SENSOR = 104;
    public static final int TIME_MODE_ACTIVATION = 105;
    public static final int GET_SERIAL_NUMBER = 200;
    public static final int GET_FIRMWARE_VERSION = 201;
    public static final int GET_TEMP_SENSOR_DATA = 202;
    public static final int VALIDATE_PASSWORD = 310;
    public static final int CHANGE_PASSWORD = 311;

    public ElHeaterActionType(int numVal) {
        super(numVal);
    }

    @Override
    public boolean isSupported() {
        int t = getNumVal();
        // Example: 103 falls in the first range and 201 in the second, while 150 is supported only
        // if the base type accepts it.
        return super.isSupported() || (t >= HEAT_LEVEL && t <= TIME_MODE_ACTIVATION)
                || (t >= GET_SERIAL_NUMBER && t <= GET_TEMP_SENSOR_DATA) || t == VALIDATE_PASSWORD || t == CHANGE_PASSWORD;
    }

    /** Passwords and the max room temperature are strings. */
    @Override
    public boolean mustUseStringValue() {
        int t = getNumVal();
        return t == VALIDATE_PASSWORD || t == CHANGE_PASSWORD || t == MAX_ROOM_TEMP;
    }

    @Override
    public boolean isReadAction(DeviceAction deviceAction) {
        int t = getNumVal();
        if (t >= GET_SERIAL_NUMBER && t <= GET_TEMP_SENSOR_DATA) return true;
        // Password actions always write, whatever value they carry.
        if (t == VALIDATE_PASSWORD || t == CHANGE_PASSWORD) return false;
        // For MAX_ROOM_TEMP a missing string means read; for the integer settings a null or
        // negative value means read, so a value of -1 reads the current setting.
        if (mustUseStringValue()) return deviceAction.getStringValue() == null;
        return deviceAction.getValue() == null || deviceAction.getValue() < 0;
    }

    @Override
    public List<Integer> getFittingBleCommandIds(DeviceAction action, int maxPayloadLength) {
        return Collections.singletonList(getNumVal());
    }
}
