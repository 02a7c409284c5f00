package com.renrivo.labs.vanmoof.VanMoofCmd

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand

/** A read (bleActionType 0) or write (1) on a bike characteristic; encryptedData is what goes over the air. */
open class VanMoofBleCommand(
    val bleActionType: Int,
    serviceUuid: ParcelUuid,
    characteristicUuid: ParcelUuid,
    var data: ByteArray?,
    val useEncryption: Boolean
) : BleReadCommand(serviceUuid, characteristicUuid, data) {

    var encryptedData: ByteArray? = null

    fun isSameCharacteristic(uuid: ParcelUuid): Boolean =
        characteristicUuid.toString().equals(uuid.toString(), ignoreCase = true)
}
