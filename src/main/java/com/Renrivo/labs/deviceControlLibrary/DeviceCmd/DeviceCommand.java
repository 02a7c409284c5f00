package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.google.gson.annotations.SerializedName;
import com.renrivo.labs.deviceControlLibrary.ModuleType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** What a caller wants done: the module, the booking (which device), the settings and the actions in order. */
public class DeviceCommand {
    @SerializedName("moduleType")
    private ModuleType moduleType;
    @SerializedName("booking")
    private DeviceBooking booking;
    @SerializedName("settings")
    private DeviceCommandSettings settings;
    @SerializedName("actions")
    private DeviceAction[] actions;
    @SerializedName("currentActionIndex")
    private int currentActionIndex;
    @SerializedName("executedBleReadCommandIds")
    private List<Integer> executedBleReadCommandIds = new ArrayList<>();
    @SerializedName("finished")
    private boolean finished;

    public DeviceCommand(ModuleType moduleType, DeviceBooking booking, DeviceCommandSettings settings, DeviceAction[] actions) {
        this.moduleType = moduleType;
        this.booking = booking;
        this.settings = settings;
        this.actions = actions != null ? actions : new DeviceAction[0];
    }

    public static DeviceCommand parseString(String json) {
        return BaseUtil.gson.fromJson(json, DeviceCommand.class);
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public DeviceBooking getBooking() {
        return booking;
    }

    public DeviceCommandSettings getSettings() {
        return settings;
    }

    public DeviceAction[] getActions() {
        return actions;
    }

    /**
     * No device named by mac or name and only a search to run: all devices around are looked for. A command with
     * other actions and no device named runs them on the first device found.
     */
    public boolean isMultipleDeviceSearch() {
        return (booking == null || (!booking.hasDeviceId() && (booking.getDeviceName() == null || booking.getDeviceName().isEmpty())))
                && actions.length == 1 && actions[0] != null && Integer.valueOf(DeviceActionType.SEARCH).equals(actions[0].getType());
    }

    public DeviceAction getCurrentAction() {
        return currentActionIndex < actions.length ? actions[currentActionIndex] : null;
    }

    public boolean isLastAction() {
        return currentActionIndex >= actions.length - 1;
    }

    /** @return false if there is no action left */
    boolean moveToNextAction() {
        currentActionIndex++;
        return currentActionIndex < actions.length;
    }

    /** True if an action of this type and value ran before the current one. */
    public boolean wasActionAlreadyExecutedByValue(DeviceAction action) {
        for (int i = 0; i < currentActionIndex && i < actions.length; i++) {
            DeviceAction a = actions[i];
            if (a != null && equal(a.getType(), action.getType()) && equal(a.getValue(), action.getValue())) {
                return true;
            }
        }
        return false;
    }

    /** Puts the action at the current position; the former current action follows it. */
    public void insertBeforeCurrentAction(DeviceAction action) {
        List<DeviceAction> list = new ArrayList<>(Arrays.asList(actions));
        list.add(Math.min(currentActionIndex, list.size()), action);
        actions = list.toArray(new DeviceAction[0]);
    }

    public boolean isFinished() {
        return finished;
    }

    void setFinished() {
        this.finished = true;
    }

    private static boolean equal(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }
}
