package com.renrivo.labs.pslocklibrary.PsLockState

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData

/** State of a PsLock as the BLE-lock factory reports it (no PsLock module is part of this library). */
class PsLockData(
    val isUnlocked: Boolean? = null,
    val batVal: Byte? = null,
    val unlockDuration: Int? = null,
    val isDoorOpened: Boolean? = null
) : DeviceData() {
    override fun update(readCommand: BleReadCommand?): Boolean = false
}
