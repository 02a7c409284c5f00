package com.renrivo.labs.vanmoof.VanMoofResponse

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData

/** What is known of a bike; the bike profile fills it from decrypted reads and notifications. */
class VanMoofData : DeviceData() {
    var challengeCode: ByteArray = ByteArray(0)
    var bleAuthOk: Boolean = false
    var unlocked: Boolean? = null
    var bellButtonPressed: Boolean? = null
    var lightMode: Byte? = null
    var powerLevel: Byte? = null
    var regionType: Int? = null
    var motorBatVal: Byte? = null
    var moduleBatVal: Byte? = null
    var motorBatState: Byte? = null
    var moduleBatState: Byte? = null
    var alarmState: Byte? = null
    var alarmMode: Byte? = null
    var shiftingMode: Byte? = null
    var moduleMode: Byte? = null
    var moduleState: Int? = null
    var distance: Int? = null
    var shiftingPoints: ShiftingPoints? = null
    var bikeFirmwareVersion: String? = null

    /** Reads are parsed by the bike profile (VanMoofBikeProfile.updateBikeData), not here. */
    override fun update(readCommand: BleReadCommand?): Boolean = false
}
