/*
 * Holds the booking a command carries and converts it to and from JSON through the shared Gson
 * instance; getJsonBody wraps that same JSON as an org.json object. The name-prefix flag is
 * transient, so it never reaches the JSON and must be set in code after parsing. The copy
 * constructor is the one path that carries it over.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;

import com.renrivo.loggerInterface.LogData;

import org.json.JSONObject;

/**
 * The booking a command runs under: which device (by mac in deviceId, or by BLE name) and for which time.
 * Its JSON is the body of the booking validation request.
 */
public class DeviceBooking {
    /**
     * These keys are the JSON names used both when parsing and when building the request body, so
     * renaming a Java field leaves the JSON unchanged.
     */
    @SerializedName("id")
    protected String id;
    @SerializedName("deviceId")
    protected String deviceId;
    @SerializedName("deviceName")
    protected String deviceName;
    @SerializedName("token")
    protected String token;
    @SerializedName("beginTimestampMs")
    protected long beginTimestampMs;
    @SerializedName("endTimestampMs")
    protected long endTimestampMs;
    /** The device's BLE name only starts with deviceName. */
    protected transient boolean useDeviceNamePrefix;

    /**
     * The name-prefix flag is left false here; only the copy constructor or setUseDeviceNamePrefix
     * set it.
     */
    public DeviceBooking(String id, String deviceId, String deviceName, String token, long beginTimestampMs, long endTimestampMs) {
        this.id = id;
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.token = token;
        this.beginTimestampMs = beginTimestampMs;
        this.endTimestampMs = endTimestampMs;
    }

    public DeviceBooking(DeviceBooking other) {
        this(other.id, other.deviceId, other.deviceName, other.token, other.beginTimestampMs, other.endTimestampMs);
        // The delegating constructor copies the six serialized fields, so the transient flag has
        // to be copied separately.
        this.useDeviceNamePrefix = other.useDeviceNamePrefix;
    }

    /**
     * Any parsing failure, such as malformed JSON, returns null rather than throwing, so callers
     * must check for null.
     */
    public static DeviceBooking parseString(String json) {
        try {
            return BaseUtil.gson.fromJson(json, DeviceBooking.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public boolean hasDeviceId() {
        // Null and "" both count as no device id, and matching then falls back to the device name.
        return deviceId != null && !deviceId.isEmpty();
    }

    public boolean getUseDeviceNamePrefix() {
        return useDeviceNamePrefix;
    }

    public void setUseDeviceNamePrefix(boolean useDeviceNamePrefix) {
        this.useDeviceNamePrefix = useDeviceNamePrefix;
    }

    public long getEndTimestampMs() {
        return endTimestampMs;
    }

    /**
     * Returns null if the Gson output cannot be turned into a JSONObject.
     */
    public JSONObject getJsonBody() {
        try {
            return new JSONObject(toJson());
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        // Gson skips the transient prefix flag, so the body holds only the six annotated fields.
        return BaseUtil.gson.toJson(this);
    }

    public String getLogString() {
        // The token is left out of the log text, unlike in the JSON body.
        return "booking id: " + id + ", deviceId: " + deviceId + ", deviceName: " + deviceName
                + ", begin: " + beginTimestampMs + ", end: " + endTimestampMs;
    }

    public LogData getLogData() {
        return new LogData().add("booking", getLogString());
    }

    @Override
    public String toString() {
        return getLogString();
    }
}
