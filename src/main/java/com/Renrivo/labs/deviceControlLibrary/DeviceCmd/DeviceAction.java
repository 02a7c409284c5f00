/*
 * One step of a device command. It carries a numeric type with an integer value, a string value or
 * both, which Gson reads and writes, plus transient bookkeeping for sending it. setIsExecuted
 * marks the step as sent, and separate setters record the execute callback and the response.
 * isCompletelyFinished becomes true once the callback has arrived and either the response has
 * arrived or none is expected. retry clears that state and counts attempts, and isTryAgainPossible
 * allows a retry while fewer than three have been counted.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a command: a type number and its value (number and/or string). An action is completely finished
 * when the device confirmed the write/read (execute callback) and, where one is awaited, its response arrived.
 */
public class DeviceAction {
    private static final int MAX_TRY_COUNT = 3;

    @SerializedName("type")
    private Integer type;
    @SerializedName("value")
    private Integer value;
    @SerializedName("stringValue")
    private String stringValue;

    /**
     * Transient fields are skipped by Gson and by Java serialization, so serialized output carries
     * only type, value and stringValue, and a deserialized action starts with all flags false and
     * counts at zero.
     */
    private transient boolean executed;
    private transient boolean actionExecuteCallbackReceived;
    private transient boolean actionResponseReceived;
    private transient boolean noResponseExpected;
    private transient boolean tryAgain;
    private transient int tryCount;
    private transient int currentBleCommandIndex;

    public DeviceAction(int type, int value) {
        // The int is boxed so that all constructors share the four-argument one. stringValue stays
        // null.
        this(type, Integer.valueOf(value), null);
    }

    public DeviceAction(int type, Integer value) {
        this(type, value, null);
    }

    public DeviceAction(int type, String stringValue) {
        this(type, null, stringValue);
    }

    public DeviceAction(int type, Integer value, String stringValue) {
        this.type = type;
        this.value = value;
        this.stringValue = stringValue;
    }

    public Integer getType() {
        return type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean isExecuted() {
        return executed;
    }

    public void setIsExecuted() {
        this.executed = true;
    }

    /** Prepares the action to be sent once more. */
    void retry() {
        // Clears every finish flag and tryAgain, then counts the attempt, so the action must
        // collect a new callback and response before it counts as finished again.
        resetFinished();
        tryAgain = false;
        tryCount++;
    }

    public boolean isCompletelyFinished() {
        // With the callback received and noResponseExpected true, the result is true. With the
        // callback received but neither the response received nor noResponseExpected set, it is
        // false. Without the callback it is always false.
        return actionExecuteCallbackReceived && (actionResponseReceived || noResponseExpected);
    }

    public void resetFinished() {
        executed = false;
        actionExecuteCallbackReceived = false;
        actionResponseReceived = false;
        // noResponseExpected is cleared too, so it has to be set again for each send.
        noResponseExpected = false;
    }

    /**
     * @param received        the awaited response arrived
     * @param noneExpected    no response is awaited for this action (then the execute callback alone finishes it)
     */
    public void setActionResponseReceived(boolean received, boolean noneExpected) {
        this.actionResponseReceived = received;
        this.noResponseExpected = noneExpected;
    }

    /**
     * Returns the finished state after the update, so the caller learns in one call whether this
     * response completed the action.
     */
    public boolean setActionResponseReceivedAndCheckCompletelyFinished(boolean received, boolean noneExpected) {
        setActionResponseReceived(received, noneExpected);
        return isCompletelyFinished();
    }

    public boolean getActionExecuteCallbackReceived() {
        return actionExecuteCallbackReceived;
    }

    public void setActionExecuteCallbackReceived(boolean received) {
        this.actionExecuteCallbackReceived = received;
    }

    public boolean setActionExecuteCallbackReceivedAndCheckCompletelyFinished(boolean received) {
        setActionExecuteCallbackReceived(received);
        return isCompletelyFinished();
    }

    public boolean getTryAgain() {
        return tryAgain;
    }

    public void setTryAgain(boolean tryAgain) {
        this.tryAgain = tryAgain;
    }

    public boolean isTryAgainPossible() {
        // With a limit of 3, this allows a retry at counts 0, 1 and 2, and refuses once three
        // retry calls have raised the count to 3.
        return tryCount < MAX_TRY_COUNT;
    }

    public int getTryCount() {
        return tryCount;
    }

    public int getCurrentBleCommandIndex() {
        return currentBleCommandIndex;
    }

    @Override
    public String toString() {
        return "DeviceAction{type=" + type + ", value=" + value + (stringValue != null ? ", stringValue set" : "") + "}";
    }
}
