package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import android.bluetooth.le.ScanSettings;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public enum BleScanMode {

    /**
     * A special Bluetooth LE scan mode. Applications using this scan mode will passively listen for
     * other scan results without starting BLE scans themselves.
     */
    @SerializedName("-1")
    OPPORTUNISTIC(-1),
    /**
     * Perform Bluetooth LE scan in low power mode (default). This mode is enforced if the scanning
     * application is not in foreground.
     */
    @SerializedName("0")
    LOW_POWER(0),
    /**
     * Perform Bluetooth LE scan in balanced power mode. Scan results are returned at a rate that
     * provides a good trade-off between scan frequency and power consumption.
     */
    @SerializedName("1")
    BALANCED(1),
    /**
     * Scan using highest duty cycle. It's recommended to only use this mode when the application is
     * running in the foreground.
     */
    @SerializedName("2")
    LOW_LATENCY(2);

    private int numVal;

    BleScanMode(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    public static BleScanMode parse(int val) {
        for (BleScanMode dt : BleScanMode.values()) {
            if (dt.getNumVal() == val) {
                return dt;
            }
        }
        return null;
    }

    /**
     * This function MUST sync with BleScanMode
     */
    public static int getAndroidScanMode(BleScanMode mode) {
        switch (mode) {
            case OPPORTUNISTIC:
                return ScanSettings.SCAN_MODE_OPPORTUNISTIC;
            case LOW_POWER:
                return ScanSettings.SCAN_MODE_LOW_POWER;
            case LOW_LATENCY:
                return ScanSettings.SCAN_MODE_LOW_LATENCY;
            default:
                return ScanSettings.SCAN_MODE_BALANCED;
        }
    }


    /**
     * Gson serializer
     */
    public static class DeviceScanModeSerializer implements JsonSerializer<BleScanMode> {
        @Override
        public JsonElement serialize(BleScanMode src, Type arg1, JsonSerializationContext arg2) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
