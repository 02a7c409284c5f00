/*
 * Drives an Extreme Line heater over BLE for one HeaterControlCall and reports each stage through
 * a single callback, which can fire many times per call. heaterControl first checks location
 * permission, then runs the online auth, then builds a DeviceCommand from a placeholder booking
 * and the actions derived from the call. It hands that command to the device control app instance.
 * Each library progress update is mapped to a HeaterControlResult with parsed heater data, and
 * caught failures at every stage are reported as an ERROR result through returnErrorCallback.
 */
package com.Renrivo.android.slitte.web.call.heater

import android.app.Activity
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult.HeaterException
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterData
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.data.model.HeaterControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterState.ElHeaterData

/**
 * The device control app instance is read from bleDevicesFactory only when an auth response
 * arrives, so a missing instance is detected at that point and not at construction.
 */
class ChaynsHeaterControlFactory(val bleDevicesFactory: ChaynsBleDevicesFactory) {
    internal val TAG = "ChaynsHeaterControlFactory"
    /**
     * One auth factory is created per instance and reused by every heaterControl call.
     */
    private val onlineAuthFactory = ChaynsHeaterOnlineAuthFactory()

    /**
     * The outer try covers only the synchronous permission check. Work done later inside the
     * permission, auth and progress callbacks is guarded by its own try blocks, so any exception
     * there still ends in an ERROR result on the callback.
     */
    fun heaterControl(activity: Activity, call: HeaterControlCall, callback: Callback<HeaterControlResult>) {

        try {
            PermissionManager.checkPermission(
                    activity,
                    PermissionManager.PERMISSIONS.LOCATION
            ) { permissionGranted ->
                if (!permissionGranted) {
                    // A denied permission ends the call here, and the auth request and device
                    // command never run.
                    returnErrorCallback(callback, HeaterException(ProgressErrorType.PERMISSION_NOT_GRANTED.numVal, "location permission not granted"))
                    return@checkPermission
                }
                // Auth runs only after permission is granted. Its errors are forwarded to the
                // caller unchanged.
                onlineAuthFactory.executeAuth(call, object : HeaterControlAuthResponse.Callback {
                    override fun onError(e: HeaterException) {
                        returnErrorCallback(callback, e)
                    }

                    // authResponse may be null. getDeviceActions then uses only the call's own
                    // values.
                    override fun onResponseReceived(authResponse: HeaterControlAuthResponse?) {
                        try {
                            val moduleType = ModuleType.ExtremeLineHeater
                            // returnErrorCallback returns Unit, so this elvis reports the error
                            // and leaves onResponseReceived in one step.
                            val bleAppInstance = bleDevicesFactory.deviceControlAppInstance
                                    ?: return returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "device control app instance not available")
                            bleAppInstance.getModule(moduleType).settings.setValidateBookingUrl("")

                            val dummyBooking = getDummyBooking(call.deviceId)

                            val deviceActions = getDeviceActions(call, authResponse)
                            // The list is empty only for a non-multiSearch call with no flags set,
                            // because multiSearch always yields one action. Such a call never
                            // reaches the device.
                            if (deviceActions.isEmpty()) {
                                returnErrorCallback(callback, HeaterException(ProgressErrorType.INVALID_PARAMETER.numVal, "no valid action."))
                                return
                            }

                            val deviceCmdSettings = bleAppInstance.getModule(moduleType).defaultCommandSettings

                            val cmd = DeviceCommand(
                                    moduleType,
                                    dummyBooking,
                                    deviceCmdSettings,
                                    deviceActions
                            )

                            // This single-element array is a mutable holder the progress lambda
                            // can write to. It keeps the data parsed when the most recent
                            // non-disconnect action finished, for use in the final result.
                            val heaterDataHolder = arrayOf<HeaterData?>(null)
                            bleAppInstance.executeCommand(cmd) { progress: DeviceProgress? ->
                                try {
                                    // Null progress updates are ignored without notifying the
                                    // caller.
                                    if (progress == null)
                                        return@executeCommand

                                    Log.d(TAG, "executeCommand (module: " + moduleType + "), progressType: " + progress.progressType)

                                    // Library progress types not listed here are dropped, and
                                    // ON_ACTION_FINISHED only updates the cache, so neither
                                    // reaches the caller.
                                    val progressType = when (progress.progressType) {
                                        ProgressType.ON_DEVICE_FOUND, ProgressType.ON_DEVICE_UPDATED -> HeaterControlResult.ProgressType.FOUND
                                        ProgressType.ON_CONNECTING -> HeaterControlResult.ProgressType.CONNECTING
                                        ProgressType.ON_CONNECTION_READY, ProgressType.ON_CONNECTED -> HeaterControlResult.ProgressType.CONNECTED
                                        ProgressType.ON_COMMAND_FINISHED -> HeaterControlResult.ProgressType.COMMAND_EXECUTED
                                        ProgressType.ON_ACTION_FINISHED -> {
                                            // cache the device data of actions other than disconnect (type 2) for the final result
                                            if (call.disconnect && !call.multiSearch
                                                    && progress.currentAction != null && progress.currentAction.type != 2
                                                    && progress.device != null) {
                                                // Each qualifying finished action overwrites the
                                                // cache, so the last one wins.
                                                heaterDataHolder[0] = parseDeviceData(progress.device)
                                            }
                                            return@executeCommand
                                        }
                                        ProgressType.ON_COMMAND_ERROR -> HeaterControlResult.ProgressType.ERROR
                                        ProgressType.ON_SCAN_STARTED -> HeaterControlResult.ProgressType.SEARCHING
                                        else -> {
                                            return@executeCommand
                                        }
                                    }
                                    // In single mode the one-element list may hold a null device.
                                    // The loop below skips it, giving an empty heater data list.
                                    val foundDevices = if (call.multiSearch) progress.scanResult else ArrayList(listOf(progress.device))
                                    val heaterDataList = ArrayList<HeaterData>()
                                    // Example: a call with getHeatLevel and disconnect yields
                                    // [read HEAT_LEVEL, disconnect]. The read caches data, the
                                    // disconnect (type 2) does not, and the ON_COMMAND_FINISHED
                                    // result reports the cached read instead of parsing
                                    // progress.device again.
                                    val useHeaterDataHolder = progress.progressType == ProgressType.ON_COMMAND_FINISHED && call.disconnect && !call.multiSearch && foundDevices.size == 1 && heaterDataHolder[0] != null

                                    for (device in foundDevices) {
                                        // Devices whose parse returns null, because the device has
                                        // no data, are left out of the list.
                                        val data = if (device == null) null else if (useHeaterDataHolder) heaterDataHolder[0] else parseDeviceData(device)
                                        if (data == null)
                                            continue
                                        heaterDataList.add(data)
                                    }

                                    // The result is false when progress.device is null or in any
                                    // state other than CONNECTED or CONNECTION_READY.
                                    val deviceBleConnected = progress.device?.connectionState == DeviceConnectionState.CONNECTED || progress.device?.connectionState == DeviceConnectionState.CONNECTION_READY

                                    var exception: HeaterException? = null

                                    // An ERROR result without a deviceException is delivered with
                                    // a null exception.
                                    if (progressType == HeaterControlResult.ProgressType.ERROR && progress.deviceException != null)
                                        // When the library gives no message, the exception type's
                                        // name is used as the message.
                                        exception = HeaterException(progress.deviceException.exceptionType.numVal, progress.deviceException.message ?: progress.deviceException.exceptionType.toString())

                                    callback.callback(HeaterControlResult(heaterDataList, deviceBleConnected, progressType, exception))

                                } catch (ex: Exception) {
                                    returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall progress update: " + ex.message)
                                }
                            }
                        } catch (ex: Exception) {
                            // This catch covers failures while building or submitting the command,
                            // such as module lookup or action creation.
                            returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall progress update: " + ex.message)
                        }
                    }
                })
            }
        } catch (ex: Exception) {
            // Only exceptions thrown synchronously while requesting the permission check land
            // here.
            returnErrorCallback(callback, ProgressErrorType.UNHANDLED_EXCEPTION.numVal, "exception in chaynsCall: " + ex.message)
        }
    }

    /**
     * Builds a booking with fixed values in which only the heater id and the current login token
     * vary. The token is null when LoginManager.getInstance() returns null.
     */
    internal fun getDummyBooking(elHeaterId: String?): DeviceBooking {
        val loginManager = LoginManager.getInstance()
        return DeviceBooking("1", elHeaterId, null, loginManager?.currentToken, 1, 2)
    }

    /**
     * Wraps a numeric error type and message into a HeaterException, then delegates to the
     * overload below.
     */
    private fun returnErrorCallback(callback: Callback<HeaterControlResult>?, exType: Int, exMessage: String? = null, bleConnected: Boolean? = null) {
        returnErrorCallback(callback, HeaterException(exType, exMessage), bleConnected)
    }

    /**
     * Error results carry a null data list and ERROR progress. bleConnected stays null unless a
     * caller passes it, and a null callback makes this a no-op.
     */
    private fun returnErrorCallback(callback: Callback<HeaterControlResult>?, exception: HeaterException, bleConnected: Boolean? = null) {
        callback?.callback(HeaterControlResult(null, bleConnected, HeaterControlResult.ProgressType.ERROR, exception))
    }

    /**
     * Write actions come first, then reads, and disconnect always comes last so it runs after
     * every other action. multiSearch ignores all other flags. Example: setHeatLevel=3 with
     * getSerialNumber and disconnect yields [HEAT_LEVEL 3, read GET_SERIAL_NUMBER, action 2].
     */
    internal fun getDeviceActions(call: HeaterControlCall, authResponse: HeaterControlAuthResponse?): Array<DeviceAction> {
        if (call.multiSearch)
            // A scan-only command is one action of type 0 with no payload.
            return arrayOf(DeviceAction(0, null as String?))

        val deviceActions = ArrayList<DeviceAction>()

        if (call.setPassword) {
            // The new password comes from the auth response and is null when that response is
            // null.
            deviceActions.add(DeviceAction(ElHeaterActionType.CHANGE_PASSWORD, authResponse?.newPassword))
        }

        if (call.setAntiFreezeActivated != null) {
            // Anti-freeze is sent as a 1 or 0 flag together with the temperature as a library
            // string.
            deviceActions.add(DeviceAction(ElHeaterActionType.ANTI_FREEZE, if (call.setAntiFreezeActivated == true) 1 else 0, toLibString(call.setAntiFreezeTemperature)))
        }

        if (call.setMaxRoomTemperature != null) {
            deviceActions.add(DeviceAction(ElHeaterActionType.MAX_ROOM_TEMP, toLibString(call.setMaxRoomTemperature)))
        }

        if (call.deactivateTemperatureSensor) {
            deviceActions.add(DeviceAction(ElHeaterActionType.DEACTIVATE_TEMP_SENSOR, 1))
        }

        if (call.setTimeModeActivated != null) {
            deviceActions.add(DeviceAction(ElHeaterActionType.TIME_MODE_ACTIVATION, if (call.setTimeModeActivated == true) 1 else 0))
        }

        if (call.setHeatLevel != null) {
            deviceActions.add(DeviceAction(ElHeaterActionType.HEAT_LEVEL, call.setHeatLevel))
        }

        // A maxHeatTime from the auth response takes precedence over the value in the call.
        val setMaxHeatTime = authResponse?.maxHeatTime ?: call.setMaxHeatTime
        if (setMaxHeatTime != null) {
            deviceActions.add(DeviceAction(ElHeaterActionType.MAX_HEAT_TIME, setMaxHeatTime))
        }

        // Each read request reuses its write action type, turned into a read by getReadAction.
        if (call.getHeatLevel) {
            deviceActions.add(getReadAction(ElHeaterActionType.HEAT_LEVEL))
        }

        if (call.getMaxHeatTime) {
            deviceActions.add(getReadAction(ElHeaterActionType.MAX_HEAT_TIME))
        }

        if (call.getSerialNumber) {
            deviceActions.add(getReadAction(ElHeaterActionType.GET_SERIAL_NUMBER))
        }

        if (call.getFirmwareVersion) {
            deviceActions.add(getReadAction(ElHeaterActionType.GET_FIRMWARE_VERSION))
        }

        if (call.getTempSensorData) {
            deviceActions.add(getReadAction(ElHeaterActionType.GET_TEMP_SENSOR_DATA))
        }

        if (call.getAntiFreezeInfo) {
            deviceActions.add(getReadAction(ElHeaterActionType.ANTI_FREEZE))
        }

        if (call.getMaxRoomTemperature) {
            deviceActions.add(getReadAction(ElHeaterActionType.MAX_ROOM_TEMP))
        }

        if (call.disconnect) {
            // Action type 2 is the same type the progress handler excludes from the data cache.
            deviceActions.add(DeviceAction(2, 1))
        }

        return deviceActions.toTypedArray()
    }

    /**
     * Returns null for a null device or a device without data. The cast to ElHeaterData throws for
     * any other data type, and the callers' try blocks turn that into an ERROR result.
     */
    internal fun parseDeviceData(device: Device?): HeaterData? {
        if (device == null)
            return null

        val heaterData = HeaterData()
        heaterData.deviceName = device.name
        heaterData.deviceId = device.mac
        // This check runs after name and id are set, so a device without data is dropped entirely
        // instead of being returned half filled.
        if (device.data == null)
            return null

        val elHeaterData = device.data as ElHeaterData
        heaterData.heatLevel = elHeaterData.heatLevel
        heaterData.heatMode = elHeaterData.heatMode
        heaterData.maxHeatTime = elHeaterData.maxHeatTime
        heaterData.maxRoomTemp = elHeaterData.maxRoomTemp
        heaterData.serialNumber = elHeaterData.serialNumber
        heaterData.firmwareVersion = elHeaterData.firmwareVersion
        heaterData.antiFreezeActivated = elHeaterData.antiFreezeActivated
        heaterData.antiFreezeTemp = elHeaterData.antiFreezeTemp

        // Copies the library's sensor readings field by field into the call's own TempSensorData
        // type.
        val tempSensor = HeaterControlCall.TempSensorData()
        tempSensor.activated = elHeaterData.tempSensor.activated
        tempSensor.batVal = elHeaterData.tempSensor.batVal
        tempSensor.connected = elHeaterData.tempSensor.connected
        tempSensor.currentTemp = elHeaterData.tempSensor.currentTemp
        tempSensor.currentHumidity = elHeaterData.tempSensor.currentHumidity
        tempSensor.macAddress = elHeaterData.tempSensor.macAddress
        heaterData.tempSensor = tempSensor

        return heaterData
    }

    private fun getReadAction(actionType: Int): DeviceAction {
        // Every read action uses the value -1 for its action type.
        return DeviceAction(actionType, -1)
    }

    private fun toLibString(value: Double?): String? {
        // A null value stays null. For example, 21.5 becomes "21.5".
        return value?.toString()?.replace(",", ".")
    }
}
