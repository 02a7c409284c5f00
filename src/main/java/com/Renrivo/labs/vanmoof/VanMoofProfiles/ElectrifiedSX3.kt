/*
 * Describes one bike model to the shared BLE control layer: it supplies the UUIDs to scan for and
 * subscribe to, builds the read and write commands for each bike feature, and turns decrypted
 * responses back into fields of a VanMoofData. Outgoing values first pass through a when that
 * accepts only the listed codes and throws DeviceException with INVALID_PARAMETER for anything
 * else. Each write payload is then a single byte, except the empty authorize payload and the
 * six-byte shifting points. Incoming bytes take the reverse path through updateBikeData, which
 * dispatches on the response's characteristic and reports whether it consumed the response. The
 * companion's scan filter list is shared state: getBleScanFilterList hands it out as is, and
 * getSetNotificationDataList derives the notification subscriptions from it.
 */
package com.renrivo.labs.vanmoof.VanMoofProfiles

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleScanFilter
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.SetNotificationData
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleReadCommand
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleWriteCommand
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofBleResponse
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData
import com.renrivo.labs.vanmoof.VanMoofUtil

/**
 * Declares no fields of its own; every method either returns a companion constant or builds a new
 * command or list on each call.
 */
class ElectrifiedSX3 : VanMoofBikeProfile() {

    companion object {
        private val TAG = BaseUtil.createTag(ElectrifiedSX3::class.java)

        /**
         * Returned unchanged by getPasscodeLength; nothing in this class checks a passcode against
         * it.
         */
        const val PASSCODE_LENGTH = 6
        /**
         * Returned by getRequestMtuSize; no payload built here is sized from it.
         */
        const val REQUEST_MTU_SIZE = 251

        /**
         * Same UUID as SERVICE_BIKE_INFO, only written in upper case; UUID parsing ignores hex
         * case, so the advertisement filter and the battery and firmware reads name one service.
         */
        const val SERVICE_ADVERTISEMENT = "6ACC5540-E631-4069-944D-B8CA7598AD50"
        const val SERVICE_SECURITY = "6acc5500-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_FIRMWARE = "6acc5510-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_DEFENCE = "6acc5520-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_MAINTENANCE = "6acc55c0-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_MOVEMENT = "6acc5530-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_SOUND = "6acc5570-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_LIGHT = "6acc5580-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_BIKE_STATE = "6acc5560-e631-4069-944d-b8ca7598ad50"
        const val SERVICE_BIKE_INFO = "6acc5540-e631-4069-944d-b8ca7598ad50"

        /**
         * Read without encryption by getChallengeCodeCommand; updateBikeData stores the reply as
         * data.challengeCode.
         */
        const val CHARACTERISTIC_CHALLENGE = "6acc5501-e631-4069-944d-b8ca7598ad50"
        /**
         * Target of the authorize write, which is the only command here built with appendKeyIndex
         * set.
         */
        const val CHARACTERISTIC_KEY_INDEX = "6acc5502-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BACKUP_CODE = "6acc5503-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BIKE_MESSAGE = "6acc5505-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_FIRMWARE_METADATA = "6acc5511-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_FIRMWARE_BLOCK = "6acc5512-e631-4069-944d-b8ca7598ad50"
        /**
         * Written with 2 to unlock and 1 to lock, and read back with 0 or 2 meaning unlocked; the
         * defence filter also subscribes to its notifications.
         */
        const val CHARACTERISTIC_LOCK_STATE = "6acc5521-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_UNLOCK_REQUEST = "6acc5522-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_ALARM_STATE = "6acc5523-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_ALARM_MODE = "6acc5524-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_DISTANCE = "6acc5531-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_SPEED = "6acc5532-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_UNIT_SYSTEM = "6acc5533-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_POWER_LEVEL = "6acc5534-e631-4069-944d-b8ca7598ad50"
        /**
         * Despite its name it carries the region type both ways: getChangeRegionTypeCommand writes
         * it and updateBikeData stores it as data.regionType.
         */
        const val CHARACTERISTIC_SPEED_LIMIT = "6acc5535-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_E_SHIFTER_MODE = "6acc5538-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_E_SHIFTER_GEAR = "6acc5536-e631-4069-944d-b8ca7598ad50"
        /**
         * Carries six bytes, one per shifting point, rather than the single byte the other
         * movement characteristics use.
         */
        const val CHARACTERISTIC_E_SHIFTIG_POINTS = "6acc5537-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MOTOR_BATTERY_LEVEL = "6acc5541-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MOTOR_BATTERY_STATE = "6acc5542-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MODULE_BATTERY_LEVEL = "6acc5543-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MODULE_BATTERY_STATE = "6acc5544-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BIKE_FIRMWARE_VERSION = "6acc554a-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_E_SHIFTER_FIRMWARE_VERSION = "6acc554f-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_CONTROLLER_FIRMWARE_VERSION = "6acc554c-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BATTERY_FIRMWARE_VERSION = "6acc5550-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_GSM_FIRMWARE_VERSION = "6acc554e-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BLE_CHIP_FIRMWARE_VERSION = "6acc554b-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_PCBA_HARDWARE_VERSION = "6acc554d-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_LOG_MODE = "6acc55c1-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_LOG_SIZE = "6acc55c2-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_LOG_BLOCK = "6acc55c3-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_LIGHT_MODE = "6acc5581-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MODULE_MODE = "6acc5561-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_MODULE_STATE = "6acc5562-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_ERRORS = "6acc5563-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_CLOCK = "6acc5567-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BUTTON_STATES = "6acc5568-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_WHEEL_SIZE = "6acc5564-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_PLAY_SOUND = "6acc5571-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_SOUND_VOLUME = "6acc5572-e631-4069-944d-b8ca7598ad50"
        const val CHARACTERISTIC_BELL_SOUND = "6acc5f574-e631-4069-944d-b8ca7598ad50"

        /**
         * Five filters, all marked required. Only the first, on the advertisement service, is
         * flagged as included in the advertisement, and it sets no notify characteristics. Each of
         * the other four names a service plus the characteristics whose notifications
         * getSetNotificationDataList turns on. That makes nine in total: three under defence, four
         * under movement, and one each under light and bike state.
         */
        private val bleScanFilterList: List<BleScanFilter> = listOf(
            BleScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString(SERVICE_ADVERTISEMENT))
                .setServiceUuidInAdvertisementIncluded(true)
                .setRequired(true).build(),
            BleScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_DEFENCE))
                .setServiceUuidInAdvertisementIncluded(false)
                .setRequired(true)
                .setEnableNotifyCharacteristicUuidList(
                    listOf(
                        ParcelUuid.fromString(CHARACTERISTIC_LOCK_STATE),
                        ParcelUuid.fromString(CHARACTERISTIC_ALARM_STATE),
                        ParcelUuid.fromString(CHARACTERISTIC_ALARM_MODE)
                    )
                ).build(),
            BleScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_MOVEMENT))
                .setServiceUuidInAdvertisementIncluded(false)
                .setRequired(true)
                .setEnableNotifyCharacteristicUuidList(
                    listOf(
                        ParcelUuid.fromString(CHARACTERISTIC_POWER_LEVEL),
                        ParcelUuid.fromString(CHARACTERISTIC_SPEED_LIMIT),
                        ParcelUuid.fromString(CHARACTERISTIC_E_SHIFTIG_POINTS),
                        ParcelUuid.fromString(CHARACTERISTIC_E_SHIFTER_MODE)
                    )
                ).build(),
            BleScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_LIGHT))
                .setServiceUuidInAdvertisementIncluded(false)
                .setRequired(true)
                .setEnableNotifyCharacteristicUuidList(
                    listOf(
                        ParcelUuid.fromString(CHARACTERISTIC_LIGHT_MODE)
                    )
                ).build(),
            BleScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(SERVICE_BIKE_STATE))
                .setServiceUuidInAdvertisementIncluded(false)
                .setRequired(true)
                .setEnableNotifyCharacteristicUuidList(
                    listOf(
                        ParcelUuid.fromString(CHARACTERISTIC_MODULE_STATE)
                    )
                ).build()
        )
    }

    /**
     * Returns the companion list itself, so every instance hands out the same filter objects.
     */
    override fun getBleScanFilterList(): List<BleScanFilter> {
        return Companion.bleScanFilterList
    }

    /**
     * Flattens the filters into one SetNotificationData per listed characteristic, pairing it with
     * its filter's service UUID and the enable flag true. Entries follow filter order and then
     * list order, so the last entry is bike state / module state. The list is built fresh on each
     * call, so a caller can change it without affecting the filters.
     */
    override fun getSetNotificationDataList(): List<SetNotificationData> {
        val setNotificationDataList: MutableList<SetNotificationData> = ArrayList()
        for (bleScanFilter in bleScanFilterList) {
            for (enableNotifyCharacteristicUuid in bleScanFilter.enableNotifyCharacteristicUuidList) {
                setNotificationDataList.add(
                    SetNotificationData(
                        bleScanFilter.serviceUuid,
                        enableNotifyCharacteristicUuid, true
                    )
                )
            }
        }
        return setNotificationDataList
    }

    /**
     * Maps a raw lock byte to the profile's code, where 1 means locked; any other byte is logged
     * and yields null. Example: a report of 2 returns 0, which is the same code that
     * getChangeLockStateCommand turns back into 2.
     */
    override fun translateLockStateBack(receivedLockState: Int): Int? {
        var lockState: Int? = null
        // the bike reports both 0 and 2 as unlocked
        when (receivedLockState) {
            0, 2 -> lockState = 0
            1 -> lockState = 1
            else -> LogUtil.w(TAG, "translateLockStateBack, invalid lockstate ($receivedLockState) received")
        }
        return lockState
    }

    /**
     * Identity mapping for light modes 0 to 2, the same values getChangeLightModeCommand accepts;
     * anything else is logged and gives null.
     */
    override fun translateLightModeBack(receivedLightMode: Int): Int? {
        var lightMode: Int? = null
        when (receivedLightMode) {
            0 -> lightMode = 0
            1 -> lightMode = 1
            2 -> lightMode = 2
            else -> LogUtil.w(TAG, "translateLightModeBack, invalid modelLightMode ($receivedLightMode) received")
        }
        return lightMode
    }

    /**
     * Identity mapping for power levels 0 to 5, matching getChangePowerLevelCommand; other values
     * are logged and give null.
     */
    override fun translatePowerLevelBack(receivedPowerLevel: Int): Int? {
        var profilePowerLevel: Int? = null
        when (receivedPowerLevel) {
            0 -> profilePowerLevel = 0
            1 -> profilePowerLevel = 1
            2 -> profilePowerLevel = 2
            3 -> profilePowerLevel = 3
            4 -> profilePowerLevel = 4
            5 -> profilePowerLevel = 5
            else -> LogUtil.w(TAG, "translatePowerLevelBack, invalid powerLevel ($receivedPowerLevel) received")
        }
        return profilePowerLevel
    }

    /**
     * Builds the authorization write: an empty payload to the key-index characteristic, with
     * challenge code, encryption and key index all left for VanMoofBleWriteCommand to apply.
     */
    override fun getAuthorizeCommand(deviceCommand: DeviceCommand): VanMoofBleWriteCommand {
        return VanMoofBleWriteCommand(
            SERVICE_SECURITY,
            CHARACTERISTIC_KEY_INDEX,
            ByteArray(0),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = true
        )
    }

    /**
     * Translates the profile lock code into the byte the bike expects and wraps it in a
     * challenge-protected encrypted write to the lock-state characteristic. The mapping is not
     * identity: profile 0 (unlocked) goes out as 2, while 1 stays 1. Any other input throws
     * DeviceException before a command is built.
     */
    override fun getChangeLockStateCommand(lockState: Int): VanMoofBleWriteCommand {
        val lockStateParam: Int =
            when (lockState) {
                0 -> 2 //UNLOCK
                1 -> 1 //LOCK
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid lockType for " + "bike SX3, lockState: " + lockState
                )
            }
        val deviceCommand = VanMoofBleWriteCommand(
            SERVICE_DEFENCE, CHARACTERISTIC_LOCK_STATE,
            byteArrayOf(lockStateParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
        return deviceCommand
    }

    /**
     * Reads the lock state; updateBikeData passes the reply through translateLockStateBack to set
     * data.unlocked.
     */
    override fun getLockStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_DEFENCE,
            CHARACTERISTIC_LOCK_STATE,
            useEncryption = true
        )
    }

    /**
     * Reads the module state; updateBikeData keeps values 0 to 9 and replaces any other value with
     * 0xFF.
     */
    override fun getModuleStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_STATE,
            CHARACTERISTIC_MODULE_STATE,
            useEncryption = true
        )
    }

    /**
     * Reads the module mode, which updateBikeData stores as the raw first byte.
     */
    override fun getModuleModeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_STATE,
            CHARACTERISTIC_MODULE_MODE,
            useEncryption = true
        )
    }

    /**
     * Accepts only light modes 0 to 2 and sends them unchanged as one byte to the light-mode
     * characteristic.
     */
    override fun getChangeLightModeCommand(lightMode: Int): VanMoofBleWriteCommand {
        val lightModeParam: Int =
            when (lightMode) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid lockType for " + "bike SX3, lightMode: " + lightMode
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_LIGHT, CHARACTERISTIC_LIGHT_MODE,
            byteArrayOf(lightModeParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    override fun getLightModeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_LIGHT,
            CHARACTERISTIC_LIGHT_MODE,
            useEncryption = true
        )
    }

    /**
     * Accepts power levels 0 to 5 and writes them unchanged as one byte to the movement service's
     * power-level characteristic.
     */
    override fun getChangePowerLevelCommand(powerLevel: Int): VanMoofBleWriteCommand {
        val powerLevelParam: Int =
            when (powerLevel) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                5 -> 5
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid powerLevel for bike SX3, powerLevel: $powerLevel"
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_POWER_LEVEL,
            byteArrayOf(powerLevelParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    /**
     * Writes the region type to the speed-limit characteristic. The parameter is typed Byte so
     * that 255 can be carried: 255.toByte() is -1, which is 0xFF on the wire, while 0, 1 and 2 fit
     * as they are.
     */
    override fun getChangeRegionTypeCommand(regionType: Int): VanMoofBleWriteCommand {
        var speedLimitParam: Byte
        speedLimitParam =
            when (regionType) {
                0 -> 0
                1 -> 1
                2 -> 2
                255 -> 255.toByte()
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid regionType for bike SX3 received, regionType: $regionType"
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_SPEED_LIMIT,
            byteArrayOf(speedLimitParam),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    /**
     * Packs the six shifting points into one payload in the fixed order up two, up three, up four,
     * down one, down two, down three. On the read side, updateBikeData passes bytes 0 to 5 to the
     * ShiftingPoints constructor in position order.
     */
    override fun getChangeShiftingPointsCommand(points: ShiftingPoints): VanMoofBleWriteCommand {
        return VanMoofBleWriteCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_E_SHIFTIG_POINTS,
            byteArrayOf(
                points.upTwo,
                points.upThree,
                points.upFour,
                points.downOne,
                points.downTwo,
                points.downThree
            ), useChallengeCode = true, useEncryption = true, appendKeyIndex = false
        )
    }

    /**
     * Accepts only shifting modes 0 and 1; each is written as one byte to the e-shifter mode
     * characteristic.
     */
    override fun getChangeShiftingModeCommand(shiftingMode: Int): VanMoofBleWriteCommand {
        val shiftingModeParam: Int =
            when (shiftingMode) {
                0 -> 0
                1 -> 1
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid shiftingMode for bike SX3, shiftingMode: $shiftingMode"
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_E_SHIFTER_MODE,
            byteArrayOf(shiftingModeParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    /**
     * Alarm states 0 to 4 pass through unchanged to the defence service's alarm-state
     * characteristic; any other value throws before a command exists.
     */
    override fun getChangeAlarmStateCommand(alarmState: Int): VanMoofBleWriteCommand {
        val alarmStateParam: Int =
            when (alarmState) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                4 -> 4
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid alarmState for bike SX3, alarmState: $alarmState"
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_DEFENCE, CHARACTERISTIC_ALARM_STATE,
            byteArrayOf(alarmStateParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    /**
     * Accepts module states 0 to 9, the same range updateBikeData keeps on read, and writes the
     * value as one byte. An input of 10 or a negative input throws DeviceException.
     */
    override fun getChangeModuleStateCommand(moduleState: Int): VanMoofBleWriteCommand {
        val moduleStateParam: Int =
            when (moduleState) {
                0 -> 0x00
                1 -> 0x01
                2 -> 0x02
                3 -> 0x03
                4 -> 0x04
                5 -> 0x05
                6 -> 0x06
                7 -> 0x07
                8 -> 0x08
                9 -> 0x09
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid moduleState for bike SX3, moduleState: $moduleState"
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_BIKE_STATE, CHARACTERISTIC_MODULE_STATE,
            byteArrayOf(moduleStateParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    /**
     * Reads the alarm state, which updateBikeData stores raw as data.alarmState.
     */
    override fun getAlarmStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_DEFENCE,
            CHARACTERISTIC_ALARM_STATE,
            useEncryption = true
        )
    }

    /**
     * Alarm modes 0 to 2 pass through unchanged as one byte; others throw DeviceException with
     * INVALID_PARAMETER.
     */
    override fun getChangeAlarmModeCommand(alarmMode: Int): VanMoofBleWriteCommand {
        val alarmModeParam: Int =
            when (alarmMode) {
                0 -> 0
                1 -> 1
                2 -> 2
                else -> throw DeviceException(
                    ProgressErrorType.INVALID_PARAMETER,
                    "invalid alarmMode for bike SX3, " + "alarmMode: " + alarmMode
                )
            }
        return VanMoofBleWriteCommand(
            SERVICE_DEFENCE, CHARACTERISTIC_ALARM_MODE,
            byteArrayOf(alarmModeParam.toByte()),
            useChallengeCode = true,
            useEncryption = true,
            appendKeyIndex = false
        )
    }

    override fun getAlarmModeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_DEFENCE,
            CHARACTERISTIC_ALARM_MODE,
            useEncryption = true
        )
    }

    /**
     * Reads the button states; updateBikeData needs at least two reply bytes before it updates
     * data.bellButtonPressed.
     */
    override fun getButtonStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_STATE, CHARACTERISTIC_BUTTON_STATES,
            useEncryption = true
        )
    }

    /**
     * The only read built with useEncryption false. Its reply becomes data.challengeCode, while
     * every write in this class sets useChallengeCode.
     */
    override fun getChallengeCodeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_SECURITY,
            CHARACTERISTIC_CHALLENGE,
            useEncryption = false
        )
    }

    /**
     * Reads the power level; updateBikeData stores the byte directly, without the 0 to 5 check
     * that translatePowerLevelBack applies.
     */
    override fun getPowerLevelCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_MOVEMENT,
            CHARACTERISTIC_POWER_LEVEL,
            useEncryption = true
        )
    }

    /**
     * Reads the speed-limit characteristic, whose value updateBikeData reports as data.regionType.
     */
    override fun getRegionTypeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_MOVEMENT,
            CHARACTERISTIC_SPEED_LIMIT,
            useEncryption = true
        )
    }

    /**
     * Reads the shifting points; updateBikeData only uses a reply of at least six bytes.
     */
    override fun getShiftingPointsCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_E_SHIFTIG_POINTS,
            useEncryption = true
        )
    }

    override fun getShiftingModeCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_MOVEMENT, CHARACTERISTIC_E_SHIFTER_MODE,
            useEncryption = true
        )
    }

    /**
     * The battery reads go to SERVICE_BIKE_INFO. updateBikeData keeps a level reply only when its
     * first byte lies in 0..100.
     */
    override fun getMotorBatteryValueCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_INFO,
            CHARACTERISTIC_MOTOR_BATTERY_LEVEL,
            useEncryption = true
        )
    }

    override fun getMotorBatteryStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_INFO,
            CHARACTERISTIC_MOTOR_BATTERY_STATE,
            useEncryption = true
        )
    }

    override fun getModuleBatteryValueCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_INFO,
            CHARACTERISTIC_MODULE_BATTERY_LEVEL,
            useEncryption = true
        )
    }

    override fun getModuleBatteryStateCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_INFO,
            CHARACTERISTIC_MODULE_BATTERY_STATE,
            useEncryption = true
        )
    }

    /**
     * Reads the distance, which updateBikeData decodes from every reply byte rather than only the
     * first.
     */
    override fun getDistanceCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_MOVEMENT,
            CHARACTERISTIC_DISTANCE,
            useEncryption = true
        )
    }

    /**
     * Reads the bike firmware version, which updateBikeData decodes as text.
     */
    override fun getBikeFirmwareVersionCommand(): VanMoofBleReadCommand {
        return VanMoofBleReadCommand(
            SERVICE_BIKE_INFO,
            CHARACTERISTIC_BIKE_FIRMWARE_VERSION,
            useEncryption = true
        )
    }

    /**
     * Dispatches a decrypted response by characteristic and writes the decoded value into data. It
     * returns true when the response matched a listed characteristic and was handled. It returns
     * false when the decrypted bytes are null or empty, when the characteristic is not listed, or
     * when a battery level falls outside 0..100. Most branches read only decryptedData[0]:
     * distance and firmware version use every byte, shifting points use six and button states use
     * two.
     */
    override fun updateBikeData(data: VanMoofData, bleResponse: VanMoofBleResponse): Boolean {
        val decryptedData = bleResponse.decryptedData
        // The emptiness check is what makes each unguarded decryptedData[0] access below possible.
        if (decryptedData != null && decryptedData.isNotEmpty()) {
            if (bleResponse.isSameCharacteristic(CHARACTERISTIC_CHALLENGE)) {
                data.challengeCode = decryptedData
                LogUtil.v(TAG, "updateBikeData, set challengeCode: " + BaseUtil.byteArrayToHex(data.challengeCode))
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_LOCK_STATE)) {
                LogUtil.v(TAG, "received lockState value of " + decryptedData[0])
                val lockToProfile: Int? = translateLockStateBack(decryptedData[0].toInt())
                // A null translation, which comes from any byte other than 0, 1 or 2, leaves
                // data.unlocked false, the same as a locked report.
                data.unlocked = lockToProfile != null && lockToProfile == 0
                LogUtil.v(TAG, "data.unlocked: " + data.unlocked)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MOTOR_BATTERY_LEVEL)) {
                // Bytes are signed, so 0x80 to 0xFF read as negative and fail this test along with
                // 101 to 127. Such values fall through to return false without touching
                // motorBatVal.
                if (decryptedData[0] >= 0 && decryptedData[0] <= 100) {
                    LogUtil.v(TAG, "received motor batVal of " + decryptedData[0] + " %")
                    data.motorBatVal = decryptedData[0]
                    return true
                }
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_POWER_LEVEL)) {
                // Stored without translatePowerLevelBack, so an out-of-range level reaches
                // data.powerLevel as it came.
                data.powerLevel = decryptedData[0]
                LogUtil.v(TAG, "received power-level: " + decryptedData[0])
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_SPEED_LIMIT)) {
                // Unlike the other single-byte fields, the region type goes through
                // BaseUtil.getUByte before it is stored. Because the byte arrives signed, the 255
                // written by getChangeRegionTypeCommand comes back here as -1.
                data.regionType = BaseUtil.getUByte(decryptedData[0])
                LogUtil.v(TAG, "received region-type: " + data.regionType)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_E_SHIFTIG_POINTS)) {
                // Needs at least six bytes; bytes 0 to 5 go to ShiftingPoints in order and any
                // extra bytes are ignored.
                if (decryptedData.size > 5) {
                    data.shiftingPoints = ShiftingPoints(
                        decryptedData[0], decryptedData[1], decryptedData[2],
                        decryptedData[3], decryptedData[4], decryptedData[5]
                    )
                    LogUtil.v(TAG, "received shiftingPoints: " + BaseUtil.gson.toJson(data.shiftingPoints))
                }
                // Returns true even when the reply was too short and data.shiftingPoints was left
                // unchanged.
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_E_SHIFTER_MODE)) {
                LogUtil.v(TAG, "shiftingMode value of " + decryptedData[0] + " received")
                data.shiftingMode = decryptedData[0]
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_ALARM_STATE)) {
                LogUtil.v(TAG, "received alarmState value of " + decryptedData[0])
                data.alarmState = decryptedData[0]
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_ALARM_MODE)) {
                LogUtil.v(TAG, "received alarmMode value of " + decryptedData[0])
                data.alarmMode = decryptedData[0]
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_LIGHT_MODE)) {
                LogUtil.v(TAG, "received light-mode value of " + decryptedData[0])
                data.lightMode = decryptedData[0]
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MODULE_BATTERY_LEVEL)) {
                LogUtil.v(TAG, "received module batVal value of " + decryptedData[0])
                // Uses the same signed-byte range test as the motor battery, but logs before the
                // check. Out-of-range values fall through to return false.
                if (decryptedData[0] >= 0 && decryptedData[0] <= 100) {
                    data.moduleBatVal = decryptedData[0]
                    return true
                }
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_DISTANCE)) {
                LogUtil.v(TAG, "received distance value of " + BaseUtil.byteArrayToHex(decryptedData))
                // Decoded from the whole decrypted array by VanMoofUtil.toIntLittleEndian.
                data.distance = VanMoofUtil.toIntLittleEndian(decryptedData)
                LogUtil.v(TAG, "data.distance = " + data.distance)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_BIKE_FIRMWARE_VERSION)) {
                LogUtil.v(TAG, "firmware-version value of " + BaseUtil.byteArrayToHex(decryptedData))
                // NUL characters are removed wherever they occur and surrounding whitespace is
                // trimmed, so padding in the firmware string does not reach
                // data.bikeFirmwareVersion.
                val bikeFirmwareVersion =
                    VanMoofUtil.toAsciiString(decryptedData).replace("\u0000", "")
                data.bikeFirmwareVersion = bikeFirmwareVersion.trim()
                LogUtil.v(TAG, "data.bikeFirmwareVersion = " + data.bikeFirmwareVersion)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MOTOR_BATTERY_STATE)) {
                LogUtil.v(TAG, "motor battery state of " + BaseUtil.byteArrayToHex(decryptedData))
                data.motorBatState = decryptedData[0]
                LogUtil.v(TAG, "data.motorBatState = " + data.motorBatState)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MODULE_BATTERY_STATE)) {
                LogUtil.v(TAG, "motor battery state of " + BaseUtil.byteArrayToHex(decryptedData))
                data.moduleBatState = decryptedData[0]
                LogUtil.v(TAG, "data.moduleBatState = " + data.moduleBatState)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MODULE_STATE)) {
                LogUtil.v(TAG, "module state of " + BaseUtil.byteArrayToHex(decryptedData))
                // values outside 0..9 are stored as 0xFF
                if (decryptedData[0] < 0 || decryptedData[0] > 9) {
                    // Example: the byte 0x80 is -128 as a Byte, so it fails the range check and is
                    // stored as 0xFF, which is 255 in the Int field; a byte of 9 is stored as 9.
                    data.moduleState = 0xFF
                } else {
                    data.moduleState = decryptedData[0].toInt()
                }
                LogUtil.v(TAG, "data.moduleState = " + data.moduleState)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_MODULE_MODE)) {
                LogUtil.v(TAG, "module mode of " + BaseUtil.byteArrayToHex(decryptedData))
                // Stored raw with no range check, unlike the module state above.
                data.moduleMode = decryptedData[0]
                LogUtil.v(TAG, "data.moduleMode = " + data.moduleMode)
                return true
            } else if (bleResponse.isSameCharacteristic(CHARACTERISTIC_BUTTON_STATES)) {
                LogUtil.v(TAG, "button state of " + BaseUtil.byteArrayToHex(decryptedData))
                // With fewer than two bytes the field is left unchanged, yet the branch still
                // returns true.
                if (decryptedData.size > 1) {
                    // The bell counts as pressed when either of the first two bytes equals exactly
                    // 1; other nonzero values do not count.
                    data.bellButtonPressed = decryptedData[0].toInt() == 1 || decryptedData[1].toInt() == 1
                    LogUtil.v(TAG, "data.bellButtonPressed = " + data.bellButtonPressed)
                }
                return true
            }
        }
        // Reached for null or empty data, for characteristics not listed above, and for battery
        // levels outside 0..100.
        return false
    }

    /**
     * Returns PASSCODE_LENGTH, 6, from the companion.
     */
    override fun getPasscodeLength(): Int {
        return PASSCODE_LENGTH
    }

    /**
     * Returns REQUEST_MTU_SIZE, 251, for the caller to use when requesting the MTU.
     */
    override fun getRequestMtuSize(): Int {
        return REQUEST_MTU_SIZE
    }
}
