package com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication;

import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleErrorType;

public interface BleErrorCallback {
    void onBleError(BleErrorType bleErrorType, String message, Exception ex);
}
