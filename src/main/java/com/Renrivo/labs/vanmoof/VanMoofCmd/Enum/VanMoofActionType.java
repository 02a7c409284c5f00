package com.renrivo.labs.vanmoof.VanMoofCmd.Enum;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceActionType;

import java.util.Collections;
import java.util.List;

/**
 * Bike action types: 300 BLE auth (value key index, string key); writes with a value, reads with -1:
 * 100 lock (1 lock, 0 unlock), 101 light mode, 102 power level, 103 alarm state, 104 alarm mode,
 * 105 module state (0 awake, 1 sleep), 106 region, 107 shifting points (JSON string), 108 shifting mode;
 * reads only: 200 motor battery, 201 module battery, 202 distance, 203 firmware, 204/205 battery states.
 */
public class VanMoofActionType extends DeviceActionType {
    public static final int AUTH = 300;
    public static final int MODULE_STATE = 105;
    public static final int SHIFTING_POINTS = 107;

    public VanMoofActionType(int numVal) {
        super(numVal);
    }

    @Override
    public boolean isSupported() {
        int t = getNumVal();
        return super.isSupported() || t == AUTH || (t >= 100 && t <= 108) || (t >= 200 && t <= 205);
    }

    @Override
    public boolean mustUseStringValue() {
        return getNumVal() == AUTH || getNumVal() == SHIFTING_POINTS;
    }

    @Override
    public boolean isReadAction(DeviceAction deviceAction) {
        if (getNumVal() >= 200) return true;
        if (mustUseStringValue()) return deviceAction.getStringValue() == null;
        return deviceAction.getValue() == null || deviceAction.getValue() < 0;
    }

    /** Writes (other than auth and the module state itself) need an awake bike. */
    public boolean isWakeUpRequired(DeviceAction deviceAction) {
        return getNumVal() != AUTH && getNumVal() != MODULE_STATE && getNumVal() >= 100 && !isReadAction(deviceAction);
    }

    /**
     * True if the action is done only by the bike's answer, not by the write/read callback alone: a write of
     * 100-108 by the notification of the new value, a read by the value read.
     */
    public boolean isWaitForNotificationChanged(DeviceAction deviceAction) {
        return getNumVal() >= 100 && getNumVal() != AUTH;
    }

    @Override
    public List<Integer> getFittingBleCommandIds(DeviceAction action, int maxPayloadLength) {
        return Collections.singletonList(getNumVal());
    }
}
