package com.renrivo.labs.pslocklibrary.PsLockState

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData

/** State of a PsLock as the BLE-lock factory reports it (no PsLock module is part of this library). */
class PsLockData : DeviceData() {
    var isUnlocked: Boolean? = null
    var batVal: Byte? = null
    var unlockDuration: Int? = null
    var isDoorOpened: Boolean? = null

    override fun update(readCommand: BleReadCommand?): Boolean = false
}
