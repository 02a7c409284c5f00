/*
 * Receives a finished command together with a DeviceProgress, the DeviceData and a
 * DeviceException, all in one call.
 */
package com.renrivo.labs.deviceControlLibrary.DeviceCmd;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

/** Told of every finished command (app-wide, see DeviceControlApp.setGlobalCommandFinishedCallback). */
public interface CommandFinishedCallback {
    void onCommandFinished(DeviceCommand command, DeviceProgress progress, DeviceData data, DeviceException exception);
}
