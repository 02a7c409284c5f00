package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import android.bluetooth.le.ScanSettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public enum BleMatchMode {

    /**
     * Aggressive hardware bluetooth matching. Hw may use the lowest number of advertising
     * packets to detect a matching advertisement.
     */
    @SerializedName("0")
    AGGRESSIVE(0),

    /**
     * Sticky mode: in this mode hw will match an advertisement only if it has a strong enough
     * signal strength and number of sightings is above a certain threshold within a time slot
     */
    @SerializedName("1")
    STICKY(1);

    private int numVal;

    BleMatchMode(int numVal) {
        this.numVal = numVal;
    }


    public int getNumVal() {
        return numVal;
    }


    public static BleMatchMode parse(final int val) {
        for (BleMatchMode dt : BleMatchMode.values()) {
            if (dt.getNumVal() == val) {
                return dt;
            }
        }
        return null;
    }


    /**
     * This function MUST sync with BleMatchMode
     */
    public static int getAndroidMatchMode(final BleMatchMode mode) {
        switch (mode) {
            case AGGRESSIVE:
                return ScanSettings.MATCH_MODE_AGGRESSIVE;
            default:
                return ScanSettings.MATCH_MODE_STICKY;
        }
    }

    /**
     * Gson serializer
     */
    public static class DeviceMatchModeSerializer implements JsonSerializer<BleMatchMode> {
        @Override
        public JsonElement serialize(BleMatchMode src, Type arg1, JsonSerializationContext arg2) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
