/*
 * Defines the status codes that command progress reports carry, each paired with a fixed number.
 * The numbers fall into bands: 0–99 are warnings, 100–199 are errors and 200 is success. parse
 * turns a lower-level BleErrorType into one of these codes. The nested serializer lets Gson write
 * a readable "NAME (number)" string in place of the bare number that @SerializedName gives.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;

import java.lang.reflect.Type;

public enum ProgressErrorType {
    @SerializedName("0") BLE_NOT_SUPPORTED(0), // Warning
    @SerializedName("1") BLUETOOTH_OFF(1), // Warning
    @SerializedName("2") DEVICE_NOT_FOUND(2), // Warning
    @SerializedName("3") BLE_CONNECT_TIMEOUT(3), // Warning
    @SerializedName("4") PERMISSION_NOT_GRANTED(4), // Warning
    @SerializedName("5") UNAUTHORIZED(5), // Warning
    @SerializedName("6") COMMAND_QUEUE_TOO_BIG(6), // Warning

    @SerializedName("7") ACTION_NOT_SUPPORTED(7), // Warning
    @SerializedName("8") INVALID_UNLOCK_KEY(8), // Warning
    @SerializedName("9") FORBIDDEN_TO_MANY_WRONG_TRIES(9), // Warning
    @SerializedName("10") INVALID_ADMIN_KEY(10), // Warning
    @SerializedName("11") BLE_RESPONSE_NOT_EXPECTED(11), // Warning
    @SerializedName("12") AUTH_PW_MISSING(12), // Warning
    @SerializedName("13") INVALID_AUTH_PW_LENGTH(13), // Warning
    @SerializedName("14") INVALID_PASSWORD(14), // Warning
    @SerializedName("15") INVALID_BT_NAME(15), // Warning
    @SerializedName("16") PAIRING_BUTTON_NOT_PRESSED(16), // Warning
    @SerializedName("17") NO_ADMIN_RESPONSE(17), // Warning
    @SerializedName("18") FINGERPRINT_PART_MISSING(18), // Warning
    @SerializedName("19") ACTION_NOT_SUPPORTED_FOR_DEVICE(19), // Warning
    @SerializedName("100") INVALID_PARAMETER(100), // Error
    @SerializedName("101") BLE_SCAN_ERROR(101), // Error
    @SerializedName("102") BLE_CONNECT_ERROR(102), // Error
    @SerializedName("103") BLE_SEND_DATA_ERROR(103), // Error
    @SerializedName("104") BLE_READ_DATA_ERROR(104), // Error
    @SerializedName("105") BLE_ERROR(105), // Error
    @SerializedName("106") UNHANDLED_EXCEPTION(106), // Error
    @SerializedName("107") COMMAND_EXECUTION_TIMEOUT(107), // Error
    @SerializedName("108") AUTHENTICATE_ERROR(108), // Error
    @SerializedName("109") CREATE_KEY_ERROR(109), // Error
    @SerializedName("110") DELETE_KEY_ERROR(110), // Error
    @SerializedName("111") PARSE_DATA_ERROR(111), // Error
    @SerializedName("112") CONNECTION_NOT_READY_YET(112), // Error
    @SerializedName("113") ENCRYPT_ERROR(113), // Error
    @SerializedName("114") DECRYPT_ERROR(114), // Error
    @SerializedName("115") REQUIRED_ACTION_MISSING(115), // Error
    @SerializedName("116") BLE_AUTH_FAILED(116), // Error
    @SerializedName("117") BLE_EXECUTE_ACTION_FAILED(117), // Error
    @SerializedName("118") BLE_RESPONSE_NOT_RECEIVED(118), // Error
    @SerializedName("119") ANDROID_VERSION_NOT_SUPPORTED(119), // Error
    @SerializedName("120") EXPECTED_RESPONSE_COULD_NOT_BE_SET(120), // Error
    @SerializedName("121") INVALID_LOCK_TYPE(121), // Error
    @SerializedName("122") INVALID_DATA_RECEIVED(122), // Error
    @SerializedName("123") BLE_START_SCAN_FAILED(123), // Error
    @SerializedName("200") OK(200); // OK

    private int numVal;

    ProgressErrorType(int numVal) {
        this.numVal = numVal;
    }
    public int getNumVal() {
        return numVal;
    }

    /**
     * Translates a BLE-layer error into the code reported to callers. A null argument throws
     * NullPointerException from the enum switch.
     */
    public static ProgressErrorType parse(BleErrorType errorType) {
        switch (errorType) {
            case BLE_NOT_SUPPORTED: return ProgressErrorType.BLE_NOT_SUPPORTED;
            case BLUETOOTH_OFF: return ProgressErrorType.BLUETOOTH_OFF;
            // A scan that times out is reported as DEVICE_NOT_FOUND (2), a warning, rather than as
            // a timeout.
            case BLE_SCAN_TIMEOUT: return ProgressErrorType.DEVICE_NOT_FOUND;
            case BLE_CONNECT_TIMEOUT: return ProgressErrorType.BLE_CONNECT_TIMEOUT;
            case PERMISSION_NOT_GRANTED: return ProgressErrorType.PERMISSION_NOT_GRANTED;
            case BLE_ERROR: return ProgressErrorType.BLE_ERROR;
            case BLE_START_SCAN_FAILED: return ProgressErrorType.BLE_START_SCAN_FAILED;
            case UNHANDLED_EXCEPTION: return ProgressErrorType.UNHANDLED_EXCEPTION;
            case BLE_SCAN_ERROR: return ProgressErrorType.BLE_SCAN_ERROR;
            case BLE_CONNECT_ERROR: return ProgressErrorType.BLE_CONNECT_ERROR;
            case BLE_SEND_DATA_ERROR: return ProgressErrorType.BLE_SEND_DATA_ERROR;
            case BLE_READ_DATA_ERROR: return ProgressErrorType.BLE_READ_DATA_ERROR;
            // Any BleErrorType not listed above falls back to UNHANDLED_EXCEPTION (106).
            default : return ProgressErrorType.UNHANDLED_EXCEPTION;
        }
    }

    public static class ProgressErrorTypeSerializer implements JsonSerializer<ProgressErrorType> {
        @Override
        public JsonElement serialize(ProgressErrorType src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }

    /**
     * OK (200) is outside both bands, so it is neither a warning nor an error.
     */
    public boolean isWarning() {
        return this.numVal >= 0 && this.numVal <= 99;
    }
    public boolean isError() {
        return this.numVal >= 100 && this.numVal <= 199;
    }

    /**
     * True for errors except BLE_RESPONSE_NOT_RECEIVED (118) and COMMAND_EXECUTION_TIMEOUT (107).
     * For example, BLE_SCAN_ERROR (101) returns true, while warnings and OK always return false.
     */
    public boolean doLogError() {
        return isError() && this.numVal != ProgressErrorType.BLE_RESPONSE_NOT_RECEIVED.getNumVal() && this.numVal != ProgressErrorType.COMMAND_EXECUTION_TIMEOUT.getNumVal();
    }
}
