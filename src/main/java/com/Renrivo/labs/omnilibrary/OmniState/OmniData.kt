package com.renrivo.labs.omnilibrary.OmniState

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData

/** State of an Omni lock as the BLE-lock factory reports it (no Omni module is part of this library). */
class OmniData : DeviceData() {
    var isAuthOk: Boolean? = null
    var isUnlocked: Boolean? = null
    var batVal: Byte? = null
    var batVoltage: Int? = null
    var deviceType: Byte? = null
    var errorCode: Byte? = null
    var autoUnlockOnLowBattery: Boolean? = null
    var version: String? = null
    var revision: Byte? = null
    var unlockModeBleOnly: Boolean? = null
    var antiTheftModeAuto: Boolean? = null

    override fun update(readCommand: BleReadCommand?): Boolean = false
}
