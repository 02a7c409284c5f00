/*
 * Holds the timing, queue and BLE scan/match settings that a device command run reads, along with
 * a few runtime-only connection flags. Most positive-only settings are guarded twice. Their
 * setters refuse zero and negative values and log a warning instead, and isValid re-checks them
 * because the constructors accept anything. getLogData serializes the object through
 * BaseUtil.toPrettyJson so the settings can travel with log entries.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.Expose;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode;
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;
import com.renrivo.loggerInterface.LogData;

public class DeviceCommandSettings {
    /**
     * Neither constructor validates its arguments, so a timeout of 0 or a null mode is stored as
     * given and only isValid exposes the bad timeouts or queue size. This form fixes
     * delayedEnableNotification at 0.
     */
    public DeviceCommandSettings(int authenticateTimeoutMs, int scanTimeoutMs, int connectTimeoutMs, int actionTimeoutMs, int actionPauseMs, BleScanMode scanMode, BleMatchMode matchMode, int maxCommandQueueSize, boolean forceAuthentificationRequest) {
        this.authenticateTimeoutMs = authenticateTimeoutMs;
        this.scanTimeoutMs = scanTimeoutMs;
        this.connectTimeoutMs = connectTimeoutMs;
        this.actionTimeoutMs = actionTimeoutMs;
        this.actionPauseMs = actionPauseMs;
        this.scanMode = scanMode;
        this.matchMode = matchMode;
        this.maxCommandQueueSize = maxCommandQueueSize;
        this.forceAuthentificationRequest = forceAuthentificationRequest;
        this.delayedEnableNotification = 0;
    }
    /**
     * Takes the same parameters in the same order as the constructor above, plus an explicit
     * delayedEnableNotification value.
     */
    public DeviceCommandSettings(int authenticateTimeoutMs, int scanTimeoutMs, int connectTimeoutMs, int actionTimeoutMs, int actionPauseMs, BleScanMode scanMode, BleMatchMode matchMode, int maxCommandQueueSize, boolean forceAuthentificationRequest, int delayedEnableNotification) {
        this.authenticateTimeoutMs = authenticateTimeoutMs;
        this.scanTimeoutMs = scanTimeoutMs;
        this.connectTimeoutMs = connectTimeoutMs;
        this.actionTimeoutMs = actionTimeoutMs;
        this.actionPauseMs = actionPauseMs;
        this.scanMode = scanMode;
        this.matchMode = matchMode;
        this.maxCommandQueueSize = maxCommandQueueSize;
        this.forceAuthentificationRequest = forceAuthentificationRequest;
        this.delayedEnableNotification = delayedEnableNotification;
    }

    @Expose private int authenticateTimeoutMs;
    @Expose private int scanTimeoutMs;
    @Expose private int connectTimeoutMs;
    @Expose private int actionTimeoutMs;
    @Expose private int actionPauseMs;
    @Expose private BleScanMode scanMode;
    @Expose private BleMatchMode matchMode;
    @Expose private int maxCommandQueueSize;
    @Expose private boolean forceAuthentificationRequest;
    private transient int delayedEnableNotification;
    private transient boolean forceRecreateConnection = false;
    /**
     * The recreate-connection delay and count start at -1. Nothing in this class interprets or
     * checks that value, so their meaning is decided by the callers.
     */
    private transient int recreateConnectionDelay = -1;
    private transient int recreateConnectionCount = -1;
    private transient boolean refreshFoundDevices = false;

    private final static String TAG = BaseUtil.createTag(DeviceCommandSettings.class);

    public int getScanTimeoutMs() {
        return this.scanTimeoutMs;
    }

    /**
     * The setters for the timeouts and the queue size share this pattern: only values above 0 are
     * stored. For example, with scanTimeoutMs at 10000, setScanTimeoutMs(0) logs a warning and
     * leaves 10000 in place, so a rejected value is never reported back to the caller as an error.
     */
    public void setScanTimeoutMs(int value) {
        if (value > 0) {
            this.scanTimeoutMs = value;
            LogUtil.Companion.d(TAG, "setScanTimeoutMs: " + value);
        }
        else {
            LogUtil.Companion.w(TAG, "setScanTimeoutMs, invalid value: " + value);
        }
    }

    public int getActionTimeoutMs() {
        return this.actionTimeoutMs;
    }

    public void setActionTimeoutMs(int value) {
        if (value > 0) {
            this.actionTimeoutMs = value;
            LogUtil.Companion.d(TAG, "setActionTimeoutMs: " + value);
        }
        else {
            LogUtil.Companion.w(TAG, "setActionTimeoutMs, invalid value: " + value);
        }
    }

    public BleMatchMode getMatchMode() {
        return this.matchMode;
    }

    /**
     * A null mode is rejected the same way: a warning is logged and the previous mode stays in
     * effect.
     */
    public void setMatchMode(BleMatchMode value) {
        if (value != null) {
            this.matchMode = value;
            LogUtil.Companion.d(TAG, "setMatchMode: " + value.toString());
        }
        else {
            LogUtil.Companion.w(TAG, "setMatchMode, invalid value: null");
        }
    }

    public BleScanMode getScanMode() {
        return this.scanMode;
    }

    public void setScanMode(BleScanMode value) {
        if (value != null) {
            this.scanMode = value;
            LogUtil.Companion.d(TAG, "setScanMode: " + value.toString());
        }
        else {
            LogUtil.Companion.w(TAG, "setScanMode, invalid value: null");
        }
    }

    public int getConnectTimeoutMs() {
        return this.connectTimeoutMs;
    }

    public void setConnectTimeoutMs(int value) {
        if (value > 0) {
            this.connectTimeoutMs = value;
            LogUtil.Companion.d(TAG, "setConnectTimeoutMs: " + value);
        }
        else {
            LogUtil.Companion.w(TAG, "setConnectTimeoutMs, invalid value: " + value);
        }
    }

    public int getMaxCommandQueueSize() {
        return this.maxCommandQueueSize;
    }

    public void setMaxCommandQueueSize(int value) {
        if (value > 0) {
            this.maxCommandQueueSize = value;
            LogUtil.Companion.d(TAG, "setMaxCommandQueueSize: " + value);
        }
        else {
            LogUtil.Companion.w(TAG, "setMaxCommandQueueSize, invalid value: " + value);
        }
    }

    public int getAuthenticateTimeoutMs() {
        return this.authenticateTimeoutMs;
    }

    public void setAuthenticateTimeoutMs(int value) {
        if (value > 0) {
            this.authenticateTimeoutMs = value;
            LogUtil.Companion.d(TAG, "setAuthenticateTimeoutMs: " + value);
        }
        else {
            LogUtil.Companion.w(TAG, "setAuthenticateTimeoutMs, invalid value: " + value);
        }
    }

    public boolean isForceAuthentificationRequest() {
        return this.forceAuthentificationRequest;
    }

    /**
     * A boolean has no invalid state, so this setter always stores the value and logs it at debug
     * level.
     */
    public void setForceAuthentificationRequest(boolean value) {
        this.forceAuthentificationRequest = value;
        LogUtil.Companion.d(TAG, "setForceAuthentificationRequest: " + value);
    }

    /**
     * Wraps the pretty-printed JSON of this object under the single key "command_settings", giving
     * log consumers one field for the whole settings snapshot.
     */
    public LogData getLogData() {
        LogData data = new LogData();
        data.add("command_settings", BaseUtil.toPrettyJson(this));
        return data;
    }

    /**
     * Checks only the four timeouts and the queue size. actionPauseMs, the two modes and the
     * transient fields are not part of validity, so a settings object with a null scanMode still
     * returns true.
     */
    public boolean isValid() {
        return this.authenticateTimeoutMs > 0 && this.scanTimeoutMs > 0 && this.connectTimeoutMs > 0 && this.actionTimeoutMs > 0 && this.maxCommandQueueSize > 0;
    }

    public int getActionPauseMs() {
        return actionPauseMs;
    }

    /**
     * Unlike the timeout setters, this one accepts any value, including 0 or negatives, and logs
     * nothing.
     */
    public void setActionPauseMs(int actionPauseMs) {
        this.actionPauseMs = actionPauseMs;
    }

    public int getDelayedEnableNotification() {
        return delayedEnableNotification;
    }

    /**
     * Stored without range checks or logging, like the remaining transient-field setters below.
     */
    public void setDelayedEnableNotification(int delayedEnableNotification) {
        this.delayedEnableNotification = delayedEnableNotification;
    }

    public boolean isForceRecreateConnection() {
        return forceRecreateConnection;
    }

    public void setForceRecreateConnection(boolean forceRecreateConnection) {
        this.forceRecreateConnection = forceRecreateConnection;
    }

    public int getRecreateConnectionDelay() {
        return recreateConnectionDelay;
    }

    public int getRecreateConnectionCount() {
        return recreateConnectionCount;
    }

    public void setRecreateConnectionCount(int recreateConnectionCount) {
        this.recreateConnectionCount = recreateConnectionCount;
    }

    public void setRecreateConnectionDelay(int recreateConnectionDelay) {
        this.recreateConnectionDelay = recreateConnectionDelay;
    }

    public boolean isRefreshFoundDevices() {
        return refreshFoundDevices;
    }

    public void setRefreshFoundDevices(boolean refreshFoundDevices) {
        this.refreshFoundDevices = refreshFoundDevices;
    }
}
