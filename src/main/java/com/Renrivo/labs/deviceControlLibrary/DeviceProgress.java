/*
 * Carries one progress event of a device command to its callback: the stage, the device, the
 * action being run, the module family, any scan results and any error. All six values are set once
 * in the constructor and kept in final fields, and the getters only return them.
 */
package com.renrivo.labs.deviceControlLibrary;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType;

import java.util.ArrayList;
import java.util.List;

/** One step of a command as reported to its callback. */
public class DeviceProgress {
    private final ProgressType progressType;
    private final Device device;
    private final DeviceAction currentAction;
    private final ModuleType moduleType;
    private final List<Device> scanResult;
    private final DeviceException deviceException;

    public DeviceProgress(ProgressType progressType, Device device, DeviceAction currentAction, ModuleType moduleType,
                          List<Device> scanResult, DeviceException deviceException) {
        this.progressType = progressType;
        this.device = device;
        this.currentAction = currentAction;
        this.moduleType = moduleType;
        // Copies the caller's list so later changes to it don't reach this event, and turns null
        // into an empty list so getScanResult never returns null.
        this.scanResult = scanResult != null ? new ArrayList<>(scanResult) : new ArrayList<>();
        this.deviceException = deviceException;
    }

    public ProgressType getProgressType() {
        return progressType;
    }

    public Device getDevice() {
        return device;
    }

    public DeviceAction getCurrentAction() {
        return currentAction;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public List<Device> getScanResult() {
        // Returns the held list itself, not a copy, so a caller that changes it changes this
        // event.
        return scanResult;
    }

    public DeviceException getDeviceException() {
        return deviceException;
    }
}
