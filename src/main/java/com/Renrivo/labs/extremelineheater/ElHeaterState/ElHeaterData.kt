/*
 * Holds heater settings parsed from BLE read responses and decides whether a pending action has
 * been answered. update takes each ElHeaterBleReadCommand and tries its parsers in a fixed order.
 * It stores the first value found, or hands the command to the shared tempSensor, and returns true
 * once something was stored. checkIfExpectedDataWasSet is then asked about the action. Read
 * actions succeed once the matching field is non-null, while most write actions ask readCmd for an
 * acknowledgement flag and throw DeviceException when the device reports a rejection. The fields
 * can only be assigned inside this class and stay null until a response fills them.
 */
package com.renrivo.labs.extremelineheater.ElHeaterState

import android.bluetooth.le.ScanRecord

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.BleReadCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleReadCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType

/**
 * this class holds / represents all settings read from extreme-line device, 
 * which can not be derived from the initial broadcast-scan-record
 */
class ElHeaterData : DeviceData() {
    companion object {
        private val TAG = BaseUtil.createTag(ElHeaterData::class.java)
    }

    var heatLevel: Int? = null
        private set
    /**
     * Holds the numVal of the parsed heat mode; update only assigns it in the same response that
     * carried a heat level.
     */
    var heatMode: Int? = null
        private set
    var firmwareVersion: String? = null
        private set
    var maxHeatTime: Int? = null
        private set
    var serialNumber: String? = null
        private set
    /**
     * Stays null while antiFreezeActivated is false, because the raw deactivated value clears it.
     */
    var antiFreezeTemp: Double? = null
        private set
    var antiFreezeActivated: Boolean? = null
        private set
    var maxRoomTemp: Double? = null
        private set
    /**
     * Updated by update as the last parser, and its connected field is what
     * checkIfExpectedDataWasSet uses to tell that sensor data has arrived.
     */
    val tempSensor = ElHeaterTempSensor()

    /**
     * Returns true when the response for this action is present, and false when the caller should
     * keep waiting. It throws DeviceException when the device explicitly rejects a write. Action
     * types not matched below always give false.
     */
    fun checkIfExpectedDataWasSet(action: DeviceAction, actionType: ElHeaterActionType, readCmd: ElHeaterBleReadCommand): Boolean {

        // CHECK IF DATA IS SET
        if (actionType.numVal == ElHeaterActionType.HEAT_LEVEL) {
            if (actionType.isReadAction(action)) {
                if (heatLevel != null) {
                    return true
                }
            } else {
                // A heat-level write has no acknowledgement flag; it counts as done only when the
                // stored level equals the requested one. For example, a request of 3 while
                // heatLevel is 2 returns false, and a null action.value never matches.
                if (action.value != null && action.value == heatLevel) {
                    return true
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.VALIDATE_PASSWORD) {
            // A null flag means this response carried no password answer yet, so control falls
            // through to return false.
            val passwordValidated = readCmd.isPasswordValidated()
            if (passwordValidated != null) {
                if (!passwordValidated) {
                    throw DeviceException(ProgressErrorType.INVALID_PASSWORD,
                        "invalid password provided.")
                } else {
                    return true
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.CHANGE_PASSWORD) {
            val changePasswordOk = readCmd.isChangePasswordOk()
            if (changePasswordOk != null) {
                if (!changePasswordOk) {
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                        "invalid new-password provided.")
                } else {
                    return true
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.MAX_HEAT_TIME) {
            if (actionType.isReadAction(action)) {
                if (maxHeatTime != null) {
                    return true
                }
            } else {
                val setMaxTimeOk = readCmd.isSetMaxTimeOk()
                if (setMaxTimeOk != null) {
                    if (!setMaxTimeOk) {
                        throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                            "invalid heat-time provided.")
                    } else {
                        return true
                    }
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.GET_FIRMWARE_VERSION) {
            if (firmwareVersion != null) {
                return true
            }

        } else if (actionType.numVal == ElHeaterActionType.GET_SERIAL_NUMBER) {
            if (serialNumber != null) {
                return true
            }

        } else if (actionType.numVal == ElHeaterActionType.ANTI_FREEZE) {
            // Read versus write is decided by the ElHeaterBleCommand helper here, not by
            // actionType.isReadAction. Either field being non-null counts, since a deactivated
            // reading sets only antiFreezeActivated.
            if (ElHeaterBleCommand.Companion.isReadAntiFreezeValueAction(action)) {
                if (antiFreezeTemp != null || antiFreezeActivated != null) {
                    return true
                }
            } else {
                // The acknowledgement check receives the Boolean result of action.value == 1.
                val setAntiFreezeTempOk = readCmd.isSetAntiFreezeTempOk(action.value == 1)
                if (setAntiFreezeTempOk != null) {
                    if (!setAntiFreezeTempOk) {
                        throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                            "invalid antiFreezeTemperature provided.")
                    } else {
                        return true
                    }
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.MAX_ROOM_TEMP) {
            if (actionType.isReadAction(action)) {
                if (maxRoomTemp != null) {
                    return true
                }
            } else {
                val setMaxRoomTempOk = readCmd.isSetMaxRoomTempOk()
                if (setMaxRoomTempOk != null) {
                    if (!setMaxRoomTempOk) {
                        throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                            "invalid maxRoomTemperature provided.")
                    } else {
                        return true
                    }
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.GET_TEMP_SENSOR_DATA) {
            // connected is assigned on every parsed temp-sensor response, so non-null means at
            // least one such response arrived.
            if (tempSensor.connected != null) {
                return true
            }

        } else if (actionType.numVal == ElHeaterActionType.DEACTIVATE_TEMP_SENSOR) {
            val deactivatedTempSensorOk = readCmd.isDeactivatedTempSensorOk()
            if (deactivatedTempSensorOk != null) {
                if (!deactivatedTempSensorOk) {
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                        "invalid value provided.")
                } else {
                    return true
                }
            }

        } else if (actionType.numVal == ElHeaterActionType.TIME_MODE_ACTIVATION) {
            val setTimeModeOk = readCmd.isSetTimeModeOk()
            if (setTimeModeOk != null) {
                if (!setTimeModeOk) {
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER,
                        "invalid value provided.")
                } else {
                    return true
                }
            }
        }
        // Reached for unmatched action types or when the relevant data or flag is still missing.
        return false
    }


    /*
    *   READ-OUT BLE-DATA (doOn-cmd-read-dataReceived) 
    *******************************************************/
    /**
     * @return true, if state was changed due to parsed data, else false
     */
    public override fun update(readCmd: BleReadCommand): Boolean {
        // readCmd must be an ElHeaterBleReadCommand: a non-null command of another type makes this
        // cast throw, and a null one fails at the !! on the next use.
        val heatReadCmd = readCmd as ElHeaterBleReadCommand?

        /*
        *   heat-state from read bytes
        *******************************************************/
        val heatLevelNum = heatReadCmd!!.parseHeatLevel()
        // Each block returns after its first match, so one response updates at most one category.
        // If a heat level parses but the mode does not, heatLevel is still stored and the
        // remaining parsers run, which may end in false.
        if (heatLevelNum != null) {
            val _heatLevel = heatLevelNum.toInt()
            LogUtil.d(TAG, "received HEAT level: " + _heatLevel)
            heatLevel = _heatLevel
            val heatModeNum = heatReadCmd.parseHeatMode()
            if (heatModeNum != null) {
                LogUtil.d(TAG, "received HEAT mode: " + heatModeNum)
                heatMode = heatModeNum.numVal
                return true
            }
        }

        /*
        *   maxHeatTime
        *******************************************************/
        val heatTimeRawVal = heatReadCmd.parseMaxHeatTime()
        if (heatTimeRawVal != null) {
            val _maxHeatTime = heatTimeRawVal.toInt()
            LogUtil.d(TAG, "received MAX HEAT TIME: " + _maxHeatTime)
            maxHeatTime = _maxHeatTime
            return true
        }

        /*
        *   serialNumber
        *******************************************************/
        val _serialNumber = heatReadCmd.parseSerialNumber() 
        if (_serialNumber != null) {
            LogUtil.d(TAG, "received serialNumber: " + _serialNumber)
            serialNumber = _serialNumber
            return true
        }

        /*
        *   firmwareVersion
        *******************************************************/
        val _firmwareVersion = heatReadCmd.parseFirmwareVersion() 
        if (_firmwareVersion != null) {
            LogUtil.d(TAG, "received firmware-version: " + _firmwareVersion)
            firmwareVersion = _firmwareVersion
            return true
        }

        /*
        *   Anti-Freeze
        *******************************************************/
        val antiFreezeRawVal = heatReadCmd.parseAntiFreezeRawTemp()
        if (antiFreezeRawVal != null) {
            val _antiFreezeRawVal = antiFreezeRawVal.toInt()
            LogUtil.d(TAG, "received raw antiFreezeTemp: " + _antiFreezeRawVal)
            // The raw value 0xFF marks anti-freeze as off: the flag becomes false and the
            // temperature is cleared. Any other raw value is converted with parseRawHexTemp.
            if (_antiFreezeRawVal == 0xFF) {
                antiFreezeActivated = false
                antiFreezeTemp = null
            } else {
                antiFreezeActivated = true
                antiFreezeTemp = heatReadCmd.parseRawHexTemp(_antiFreezeRawVal)
                LogUtil.d(TAG, "parsed antiFreezeTemp: " + antiFreezeTemp)
            }
            return true
        }

        /*
        *   MAX ROOM TEMP
        *******************************************************/
        val maxRoomTemRawVal = heatReadCmd.parseMaxRoomRawTemp()
        if (maxRoomTemRawVal != null) {
            val _maxRoomTemRawVal = maxRoomTemRawVal.toInt()
            LogUtil.d(TAG, "received raw max room temp: " + _maxRoomTemRawVal)
            // Unlike anti-freeze there is no sentinel check here; every raw value goes through
            // parseRawHexTemp.
            maxRoomTemp = heatReadCmd.parseRawHexTemp(_maxRoomTemRawVal)
            LogUtil.d(TAG, "parsed maxRoomTemp: " + maxRoomTemp)
            return true
        }

        /*
         *   TEMP SENSOR
         *******************************************************/
        if (tempSensor.update(heatReadCmd)) {
            return true
        }

        // False means no parser matched, apart from the case where heatLevel was stored without a
        // heat mode.
        return false
    }



    /* ##############################################################################################
    ##############################################################################################
** 
** BROADCAST-DATA (construct with scanRecord)
**/
    public override fun updateByScanRecord(scanRecord: ByteArray?, scanRecordObj: ScanRecord, mac: String) {
        // Not used for El-Heater.
    }

}
