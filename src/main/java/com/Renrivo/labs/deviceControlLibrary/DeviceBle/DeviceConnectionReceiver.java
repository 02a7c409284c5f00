package com.renrivo.labs.deviceControlLibrary.DeviceBle;

import com.renrivo.labs.deviceControlLibrary.DeviceProgress;

/** App-wide receiver of connection and data changes of any module. */
public interface DeviceConnectionReceiver {
    void onConnectionStateChanged(DeviceProgress deviceProgress);

    void onDataChanged(DeviceProgress deviceProgress);
}
