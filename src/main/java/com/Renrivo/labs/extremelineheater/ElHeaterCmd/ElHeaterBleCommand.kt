package com.renrivo.labs.extremelineheater.ElHeaterCmd

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import kotlin.math.roundToInt

/** Bytes of the heater's ASCII protocol: a three-letter key, then the parameters. */
open class ElHeaterBleCommand(characteristicUuid: ParcelUuid, rawData: ByteArray) :
    BleReadCommand(characteristicUuid, rawData) {

    companion object {
        /** An ANTI_FREEZE action without a setting (no value or a negative one) reads it. */
        fun isReadAntiFreezeValueAction(action: DeviceAction): Boolean = (action.value ?: -1) < 0

        /** Temperatures go as signed counts of half degrees Celsius in one byte. */
        fun getHalfDegreesValueSigned(temperature: String): Int = (temperature.toDouble() * 2).roundToInt()
    }
}
