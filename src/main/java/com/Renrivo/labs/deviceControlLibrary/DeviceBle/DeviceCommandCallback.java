package com.renrivo.labs.deviceControlLibrary.DeviceBle;

import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

/** Receives every progress step of one command. */
public interface DeviceCommandCallback {
    void onProgress(DeviceProgress deviceProgress);
}
