/*
 * Error codes passed to the BLE error callback, as BleScanner does with onBleError. Each
 * constant's number matches its @SerializedName string, so plain Gson writes the number, while
 * BleErrorTypeSerializer writes name and number, for example "BLE_SCAN_TIMEOUT (2)".
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public enum BleErrorType {
    @SerializedName("0")
    BLE_NOT_SUPPORTED(0),
    @SerializedName("1")
    BLUETOOTH_OFF(1),
    /**
     * Sent by BleScanner when the total scan duration runs out, after the scan has been stopped.
     */
    @SerializedName("2")
    BLE_SCAN_TIMEOUT(2),
    @SerializedName("3")
    BLE_CONNECT_TIMEOUT(3),
    @SerializedName("4")
    PERMISSION_NOT_GRANTED(4),
    @SerializedName("5")
    BLE_ERROR(5),

    /**
     * UNHANDLED / NOT IMPLEMENTED EXCEPTION
     * WARNING: To Handle a Exception Use Another Type/error code
     */
    @SerializedName("6")
    UNHANDLED_EXCEPTION(6),

    /**
     * BleScanner uses this when a scan cannot be started: no adapter, no scanner, a pending GATT
     * connection or a failed platform call.
     */
    @SerializedName("7")
    BLE_SCAN_ERROR(7),
    @SerializedName("8")
    BLE_CONNECT_ERROR(8),
    @SerializedName("9")
    BLE_SEND_DATA_ERROR(9),
    @SerializedName("10")
    BLE_READ_DATA_ERROR(10),
    @SerializedName("11")
    BLE_SET_NOTIFICATION_ERROR(11),
    @SerializedName("12")
    REQUEST_MTU_ERROR(12),
    /**
     * Reported from the platform's onScanFailed, with its numeric error code in the message.
     */
    @SerializedName("13")
    BLE_START_SCAN_FAILED(13);


    private int numVal;

    BleErrorType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }


    /**
     * Gson serializer
     */
    public static class BleErrorTypeSerializer implements JsonSerializer<BleErrorType> {
        @Override
        public JsonElement serialize(BleErrorType src, Type arg1, JsonSerializationContext arg2) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
