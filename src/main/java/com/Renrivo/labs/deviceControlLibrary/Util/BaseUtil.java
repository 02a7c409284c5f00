/*
 * Static helpers shared across the device library: log tags and log parameter strings, JSON
 * through two Gson instances, conversion between bytes and hex text, big-endian splitting of
 * 16-bit values, and parsing of advertising data. The two Gson fields are the only state, and
 * rebuildPrettyGson replaces the pretty one.
 */
package com.renrivo.labs.deviceControlLibrary.Util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.ScanRecordSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Shared helpers of the device library: tags, JSON, hex and scan-record parsing. */
public class BaseUtil {

    public static Gson gson = new Gson();
    private static Gson prettyGson = new GsonBuilder().setPrettyPrinting().create();

    public static String createTag(Class<?> cls) {
        return "DCL_" + cls.getSimpleName();
    }

    public static void rebuildPrettyGson() {
        prettyGson = new GsonBuilder().setPrettyPrinting().create();
    }

    public static String toPrettyJson(Object object) {
        return prettyGson.toJson(object);
    }

    public static String byteArrayToHex(byte[] bytes) {
        if (bytes == null) return "";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        // Masks to 0..255 first so a negative byte such as -1 prints as FF, always two digits per
        // byte.
        for (byte b : bytes) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** Hex and decimal form of the bytes, for logs. */
    public static String getPrettyString(byte[] bytes) {
        if (bytes == null) return "null";
        return byteArrayToHex(bytes) + " " + Arrays.toString(bytes);
    }

    public static byte[] hexStringToByteArray(String hex) {
        // An odd-length string gets a leading zero, so "ABC" is read as 0A BC, two bytes.
        if (hex.length() % 2 != 0) hex = "0" + hex;
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String getFirstLogParam(String name, Object value) {
        return name + ": " + value;
    }

    public static String getLogParam(String name, Object value) {
        return ", " + getFirstLogParam(name, value);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** The low 16 bits of the value, high byte first. */
    public static byte[] splitShort(int value) {
        // Example: 0x1234 gives {0x12, 0x34}; bits above the low 16 are dropped by the byte casts.
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    public static int getUByte(byte b) {
        return b & 0xFF;
    }

    /** Splits advertising data into its length-type-value segments; stops at a zero length or at the end. */
    public static ScanRecordSegment[] extractScanRecordSegments(byte[] scanRecord) {
        List<ScanRecordSegment> segments = new ArrayList<>();
        int pos = 0;
        while (scanRecord != null && pos < scanRecord.length) {
            int length = scanRecord[pos] & 0xFF;
            // A segment whose declared length runs past the array end is dropped together with
            // everything after it.
            if (length == 0 || pos + 1 + length > scanRecord.length) break;
            // The byte after the length is the type and the value is the other length-1 bytes;
            // example: 02 01 06 gives type 01 with value {06}, and pos moves on by 3.
            segments.add(new ScanRecordSegment(scanRecord[pos + 1], Arrays.copyOfRange(scanRecord, pos + 2, pos + 1 + length)));
            pos += length + 1;
        }
        return segments.toArray(new ScanRecordSegment[0]);
    }
}
