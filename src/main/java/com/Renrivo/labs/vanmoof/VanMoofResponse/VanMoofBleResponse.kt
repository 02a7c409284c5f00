/*
 * Wraps one characteristic's bytes and decrypts them once, at construction. It also decides
 * whether they confirm a pending write by comparing the already parsed bike data with the value
 * the action asked for.
 */
package com.renrivo.labs.vanmoof.VanMoofResponse

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.vanmoof.VanMoofProfiles.ElectrifiedSX3
import com.renrivo.labs.vanmoof.VanMoofUtil

/** Bytes from a bike characteristic, decrypted with the command's auth key where they are encrypted. */
class VanMoofBleResponse(
    val uuid: ParcelUuid,
    val rawData: ByteArray?,
    command: DeviceCommand,
    useEncryption: Boolean
) {
    /**
     * Null when there are no bytes, raw when unencrypted, and also null when no auth key is found
     * or the bytes cannot be decrypted, so callers must not treat null as empty.
     */
    val decryptedData: ByteArray? = when {
        rawData == null -> null
        !useEncryption -> rawData
        else -> {
            val key = VanMoofUtil.getAuthKey(command)
            if (key != null && VanMoofUtil.isDecryptionPossible(rawData)) VanMoofUtil.decrypt(key, rawData) else null
        }
    }

    fun isSameCharacteristic(characteristic: String): Boolean = uuid.toString().equals(characteristic, ignoreCase = true)

    /** True if this response shows that the write of the action took effect. */
    fun isFinishingAction(action: DeviceAction?, data: VanMoofData): Boolean {
        val value = action?.value
        return when (action?.type) {
            // A value of 0 means unlock. For example, a write of 0 finishes when this is the lock
            // characteristic and data.unlocked is true.
            100 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_LOCK_STATE) && data.unlocked == (value == 0)
            101 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_LIGHT_MODE) && data.lightMode?.toInt() == value
            102 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_POWER_LEVEL) && data.powerLevel?.toInt() == value
            103 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_ALARM_STATE) && data.alarmState?.toInt() == value
            104 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_ALARM_MODE) && data.alarmMode?.toInt() == value
            // Any module-state response finishes this action, whatever value was written.
            105 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_MODULE_STATE)
            106 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_SPEED_LIMIT) && data.regionType == value
            // Compares whole point sets, so all six bytes must equal the ones the action asks for.
            107 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_E_SHIFTIG_POINTS) &&
                    data.shiftingPoints == VanMoofUtil.getExpectedShiftingPoints(action)
            108 -> isSameCharacteristic(ElectrifiedSX3.CHARACTERISTIC_E_SHIFTER_MODE) && data.shiftingMode?.toInt() == value
            else -> false
        }
    }
}
