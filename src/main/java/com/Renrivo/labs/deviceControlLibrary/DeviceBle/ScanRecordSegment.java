/*
 * Holds one advertising data structure as its type byte and its value bytes. The value array is
 * stored and returned as given, without copying.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceBle;

/** One length-type-value structure of BLE advertising data. */
public class ScanRecordSegment {
    private final byte type;
    private final byte[] value;

    public ScanRecordSegment(byte type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    public byte getType() {
        return type;
    }

    public byte[] getValue() {
        return value;
    }
}
