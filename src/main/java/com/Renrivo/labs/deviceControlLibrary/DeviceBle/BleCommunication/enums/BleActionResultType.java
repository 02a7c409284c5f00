package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;

public enum BleActionResultType {
    @SerializedName("0")
    OK(0),

    /**
     * If sent command a action was not executed 'in time'.
     */
    @SerializedName("1")
    TIMEOUT(1),

    /**
     * bindService failed.
     */
    @SerializedName("2")
    BIND_SERVICE_ERROR(2),

    /**
     * BleDevice is null: there is no BleDevice to perform the action.
     */
    @SerializedName("3")
    NO_BLE_DEVICE(3),

    /**
     * BleGatt is null: there is no BleGatt to perform the action.
     */
    @SerializedName("4")
    NO_BLE_GATT(4),

    /**
     * BluetoothGattService in GattServer is null: there is no service to perform the action.
     */
    @SerializedName("5")
    GATT_SERVICE_NOT_FOUND(5),

    /**
     * BluetoothGattCharacteristic in GattServer is null: there is no characteristic to perform the action.
     */
    @SerializedName("6")
    CHARACTERISTIC_NOT_FOUND(6),

    /**
     * Within the BleDevice or BleCommand we get the message 'no data'.
     */
    @SerializedName("7")
    NO_DATA(7),

    /**
     * Within the BleDevice or BleCommand we get the message 'data to big'.
     */
    @SerializedName("8")
    DATA_TOO_BIG(8),

    /**
     * Within the BleDevice or BleCommand we get a exception.
     */
    @SerializedName("9")
    EXCEPTION(9),

    /**
     * Indicates that another push into command queue might be rejected
     */
    @SerializedName("10")
    COMMAND_QUEUE_TOO_BIG(10),

    /**
     * Indicates that execution is running too long
     */
    @SerializedName("11")
    EXECUTION_NEEDS_TOO_LONG(11),

    /**
     * Indicates that an attempt to execute the command failed
     */
    @SerializedName("12")
    EXECUTE_ERROR(12),

    /**
     * Indicates that this action requires an permission, which is currently not grated
     */
    @SerializedName("13")
    PERMISSION_NOT_GRANTED(13),

    /**
     * Bluetooth is off.
     */
    @SerializedName("14")
    BLUETOOTH_IS_OFF(14),

    /**
     * Indicates that read-operation was not successful
     */
    @SerializedName("15")
    READ_ERROR(15),
    @SerializedName("16")
    DESCRIPTOR_NOT_FOUND(16);

    private int numVal;

    BleActionResultType(int numVal) {
        this.numVal = numVal;
    }

    public int getNumVal() {
        return numVal;
    }

    /**
     * Gson serializer
     */
    public static class BleSendResultTypeSerializer implements JsonSerializer<BleActionResultType> {
        @Override
        public JsonElement serialize(BleActionResultType src, Type arg1, JsonSerializationContext arg2) {
            return new JsonPrimitive(src.toString() + " (" + src.numVal + ")");
        }
    }
}
