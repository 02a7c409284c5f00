/*
 * Builds the raw byte payloads for a BLE heater and wraps each one in a write command aimed at one
 * fixed characteristic. getWriteCommand picks a private builder from the action's type and, for
 * some types, from whether the action is a read. Each builder returns an ASCII key, sometimes
 * followed by parameter bytes taken from the action's integer value or string value. A missing or
 * out-of-range parameter throws DeviceException with INVALID_PARAMETER, and an unhandled type
 * throws ACTION_NOT_SUPPORTED. The builders keep no state and share only the companion constants.
 */
package com.renrivo.labs.extremelineheater.ElHeaterCmd

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterModule

/**
 * Holds a ready payload for one characteristic; the constructor passes both arguments unchanged to
 * the parent, so payloads are normally built through the companion factory.
 */
class ElHeaterBleWriteCommand(
    characteristicUuid: ParcelUuid,
    rawData: ByteArray
) : ElHeaterBleCommand(characteristicUuid, rawData) {

    companion object {
        private val TAG = BaseUtil.createTag(ElHeaterModule::class.java)

        /**
         * Inclusive anti-freeze bounds in degrees; setAntiFreezeTempCmd checks the parsed float
         * against them, so -5 and 8 pass and -5.5 fails.
         */
        const val minAntiFreezeTemp = -5
        const val maxAntiFreezeTemp = 8

        /**
         * Inclusive room-temperature bounds in degrees, checked the same way by setMaxRoomTempCmd.
         */
        const val minRoomTemp = 15
        const val maxRoomTemp = 30

        /**
         * For ANTI_FREEZE writes, only an action value equal to this sets a temperature; any other
         * non-null value deactivates anti-freeze.
         */
        const val typeAntiFreezeActivate = 0x01

        /**
         * Every command returned by getWriteCommand targets this characteristic, whatever the
         * action type, including reads.
         */
        val writeCharacteristicDevice = ParcelUuid.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e")

        /**
         * Turns one action into a command by choosing a payload builder; any exception thrown by a
         * builder propagates to the caller, and no command is created.
         */
        fun getWriteCommand(currentAction: DeviceAction, actionType: ElHeaterActionType): ElHeaterBleWriteCommand{
            // Computed once for all branches, but ANTI_FREEZE ignores it and applies its own read
            // test.
            val isReadAction = actionType.isReadAction(currentAction)
            val cmd = when (currentAction.type) {
                ElHeaterActionType.HEAT_LEVEL -> {
                    if (isReadAction){
                        getHeatLevelCmd()
                    }
                    else {
                        setHeatLevelCmd(currentAction.value)
                    }
                }
                ElHeaterActionType.VALIDATE_PASSWORD ->{
                    getValidatePasswordCmd(currentAction.stringValue)
                }
                ElHeaterActionType.CHANGE_PASSWORD -> {
                    changePasswordCmd(newPw = currentAction.stringValue)
                }
                ElHeaterActionType.MAX_HEAT_TIME -> {
                    if (isReadAction){
                       getMaxPowerTimeCmd()
                    }
                    else {
                       setMaxPowerTimeCmd(minutes = currentAction.value)
                    }
                }
                ElHeaterActionType.ANTI_FREEZE -> {
                    // Uses an anti-freeze-specific read check instead of isReadAction, so this
                    // branch decides reads on its own terms.
                    if (isReadAntiFreezeValueAction(currentAction)){
                        getAntiFreezeInfoCmd()
                    }
                    else{
                        // This explicit null check produces a descriptive error before the !! on
                        // the next line could throw.
                        if (currentAction.value == null){
                            throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "action.value is missing for ANTI_FREEZE command")
                        }
                        val typeOfSetting  = currentAction.value!!
                        // Example: value 1 sends "STA" with the half-degree count parsed from
                        // stringValue, while value 0 or 2 sends "STA" followed by 0xFF.
                        if(typeOfSetting != typeAntiFreezeActivate){
                            deactivateAntiFreezeCmd()
                        }
                        else{
                            setAntiFreezeTempCmd(currentAction.stringValue)
                        }
                    }
                }
                ElHeaterActionType.MAX_ROOM_TEMP -> {
                    if (isReadAction){
                        getMaxRoomTempCmd()
                    }
                    else{
                        setMaxRoomTempCmd(currentAction.stringValue)
                    }
                }
                ElHeaterActionType.DEACTIVATE_TEMP_SENSOR -> {
                    deactivateTempSensor()
                }
                ElHeaterActionType.TIME_MODE_ACTIVATION -> {
                    if (currentAction.value == null){
                        throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "action.value is missing for TIME_MODE_ACTIVATION command")
                    }
                    // Only exactly 1 activates; any other non-null value, such as 0 or 2, builds
                    // the deactivation payload.
                    val activateTimeMode = (currentAction.value)!! == 1
                    setTimeModeActivatedCmd(activateTimeMode)
                }
                ElHeaterActionType.GET_SERIAL_NUMBER -> {
                    getSerialNumberCmd()
                }
                ElHeaterActionType.GET_FIRMWARE_VERSION -> {
                    getFirmwareVersionCmd()
                }
                ElHeaterActionType.GET_TEMP_SENSOR_DATA -> {
                    getTempSensorCmd()
                }
                else -> {
                    throw DeviceException(ProgressErrorType.ACTION_NOT_SUPPORTED, "elHeater, action ${currentAction.type} is not supported")
                }
            }
            return ElHeaterBleWriteCommand(characteristicUuid = writeCharacteristicDevice, rawData = cmd)
        }


        private fun getHeatLevelCmd(): ByteArray{
            return "GHL".toByteArray()
        }

        /**
         * Maps levels 0 to 3 onto fixed byte codes; a null or any other level goes to the else
         * branch and throws. Example: level 2 gives "SHL" followed by 0x20.
         */
        private fun setHeatLevelCmd(level: Int?): ByteArray{
            val levelParam = when(level){
                0 -> 0x00.toByte()
                1 -> 0x08.toByte()
                2 -> 0x20.toByte()
                3 -> 0x38.toByte()
                else -> {
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid temp level: $level")
                }
            }
            val keyBytes = "SHL".toByteArray()
            return byteArrayOf(keyBytes[0], keyBytes[1], keyBytes[2], levelParam)
        }

        private fun setMaxPowerTimeCmd(minutes: Int?): ByteArray{
            // Accepts minutes from 0 to 65535 so that the value fits the two bytes appended below;
            // null and negative values are rejected here.
            if (minutes == null || minutes < 0){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid max power time: $minutes")
            }
            if (minutes > UShort.MAX_VALUE.toInt()){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "max power time too big: ($minutes > ${UShort.MAX_VALUE})")
            }

            // The two bytes returned here go into the payload in index order, after the key and
            // the 0x02 byte.
            val minutesBytes = BaseUtil.splitShort(minutes)

            val keyHeader = "SMT".toByteArray()
            //"SMT" = set max time in minutes
            return byteArrayOf(keyHeader[0], keyHeader[1], keyHeader[2], 0x02.toByte(), minutesBytes[0], minutesBytes[1])
        }


        private fun getMaxPowerTimeCmd(): ByteArray{
            return "GMT".toByteArray()
        }

        private fun getAntiFreezeInfoCmd(): ByteArray{
            return "GTA".toByteArray()
        }

        private fun getSerialNumberCmd(): ByteArray{
            // The serial-number request uses this key even though it differs from the action name.
            return "CFG".toByteArray()
        }

        private fun getFirmwareVersionCmd(): ByteArray{
            return "GAV".toByteArray()
        }

        private fun getTempSensorCmd(): ByteArray{
            return "GTS".toByteArray()

        }

        private fun getMaxRoomTempCmd():ByteArray{
            return "GTM".toByteArray()
        }

        private fun setTimeModeActivatedCmd(activated: Boolean): ByteArray{
            // True sends 0x01 and false sends 0xFF in the last byte, after the fixed bytes 28 and
            // 0x00.
            val active = if(activated) 0x01.toByte() else 0xFF.toByte()
            val keyHeader = "STI".toByteArray()
            return byteArrayOf(keyHeader[0], keyHeader[1], keyHeader[2], 28.toByte(),0x00.toByte(), active)
        }

        private fun deactivateAntiFreezeCmd():ByteArray{
            // Sends 0xFF in place of a temperature; toByte turns it into -1, the same byte a real
            // count could never reach inside the valid range.
            return innerSetAntiFreezeTempCmd(0xFF)
        }

        private fun setAntiFreezeTempCmd(temperature: String?): ByteArray{
            if(temperature == null || temperature.toDoubleOrNull() == null){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "setAntiFreezeTempCmd, invalid temperature: $temperature")
            }
            val temperatureFloat = temperature.toFloat()
            if(temperatureFloat < minAntiFreezeTemp || temperatureFloat > maxAntiFreezeTemp){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "setAntiFreezeTempCmd, temperature (${temperature}) not in valid range")
            }
            // The original string, not the float, is passed on for conversion to a half-degree
            // count.
            val halfdegreeValue = getHalfDegreesValueSigned(temperature)
            return innerSetAntiFreezeTempCmd(halfdegreeValue)
        }

        /**
         * toByte keeps only the low 8 bits, so a negative count is sent in two's complement and
         * 0xFF becomes -1.
         */
        private fun innerSetAntiFreezeTempCmd(halfDegreeCount: Int): ByteArray{
            val keyBytes = "STA".toByteArray()
            return byteArrayOf(keyBytes[0], keyBytes[1], keyBytes[2], halfDegreeCount.toByte())
        }

        private fun deactivateTempSensor(): ByteArray{
            // Reuses the "STM" max-room-temperature command with 0xFF as its parameter, so
            // disabling the sensor and setting the limit share one key.
            return innerSetMaxRoomTempCmd(0xFF)
        }

        /**
         * Validated like setAntiFreezeTempCmd but against the 15 to 30 range; for example, "14.5"
         * throws and "30" passes.
         */
        private fun setMaxRoomTempCmd(temperature: String?): ByteArray{
            if(temperature == null || temperature.toDoubleOrNull() == null){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "setMaxRoomTempCmd, invalid temperature: $temperature")
            }
            val temperatureFloat = temperature.toFloat()
            if(temperatureFloat < minRoomTemp || temperatureFloat > maxRoomTemp){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "setMaxRoomTempCmd, temperature (${temperature}) not in valid range")
            }
            val halfdegreeValue = getHalfDegreesValueSigned(temperature)
            return innerSetMaxRoomTempCmd(halfdegreeValue)
        }

        private fun innerSetMaxRoomTempCmd(halfDegreeCount: Int): ByteArray{
            val keyBytes = "STM".toByteArray()
            return byteArrayOf(keyBytes[0], keyBytes[1], keyBytes[2], halfDegreeCount.toByte())
        }


        /**
         * Requires exactly 4 characters. Example: "1234" gives R, P, W, the byte 4, then the bytes
         * for '1', '2', '3' and '4', eight bytes in all. The check counts characters, and
         * toByteArray uses UTF-8, so non-ASCII characters add more than one byte each.
         */
        private fun getValidatePasswordCmd(currentPw: String?): ByteArray{
            if (currentPw == null){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "password missing")
            }
            if (currentPw.length != 4){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid password length: ${currentPw.length}")
            }
            val keyHeader = "RPW0".toByteArray()
            val result = keyHeader + currentPw.toByteArray()
            //the "0" placeholder at index 3 is replaced with the password length
            result[3] = currentPw.length.toByte()
            return result
        }

        /**
         * Same layout and length rule as getValidatePasswordCmd, but with the "SPW" key, and it
         * carries the new password.
         */
        private fun changePasswordCmd(newPw: String?): ByteArray{
            if (newPw == null){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "password missing")
            }
            if (newPw.length != 4){
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "invalid password length: ${newPw.length}")
            }
            val keyHeader = "SPW0".toByteArray()
            val result = keyHeader + newPw.toByteArray()
            //the "0" placeholder at index 3 is replaced with the password length
            result[3] = newPw.length.toByte()
            return result
        }

    }

}
