/*
 * Serves a bike-control request over Bluetooth: it checks location permission, gets online
 * authorization, then runs a device command and reports its progress back through the caller's
 * callback. bikeControl drives the flow. The location check's lambda builds a BikeActionBundle and
 * hands it to BikeOnlineAuthFactory. That factory's response selects the module type, and
 * getDeviceActions turns the call's fields into an ordered action list. The progress listener then
 * maps each device progress event to a call result, built by parseDeviceData. The caller's
 * callback can be invoked several times per request, and every failure is reported as an ERROR
 * result through returnErrorCallback.
 */
package com.Renrivo.android.slitte.web.call.bike

import android.app.Activity
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall.BikeControlCallResult.BikeInfo
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.google.gson.Gson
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
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData
import com.renrivo.labs.vanmoof.VanMoofUtil
import org.json.JSONObject

class BikeControlFactory(val bleDevicesFactory: ChaynsBleDevicesFactory) {

    private val TAG = "BikeControlFactory"
    /**
     * One auth factory is created per BikeControlFactory and reused for every bikeControl call it
     * serves.
     */
    private val onlineAuthFactory = BikeOnlineAuthFactory()
    private val gson = Gson()
    companion object {
        // The !! throws a NullPointerException if LoginManager.getInstance() returns null, so
        // reading this needs a logged-in manager.
        val tobitUserId: Int
            get() = LoginManager.getInstance()!!.currentTobitUserId

        fun isOffline(): Boolean {
            return !NetworkUtils.isNetworkAvailable()
        }
    }

    /**
     * Results arrive only through callback, possibly many times: once per mapped progress event,
     * or once as an ERROR result for permission, auth, setup or exception failures.
     */
    fun bikeControl(call: BikeControlCall, callback: Callback<BikeControlCall.BikeControlCallResult?>?, activity: Activity) {
        // With no callback nothing could be reported, so the request is not started at all.
        if (callback == null) return

        try {
            // Everything after the permission check runs inside its lambda, so authorization and
            // the Bluetooth command only start once location access is confirmed.
            PermissionManager.checkPermission(activity,PermissionManager.PERMISSIONS.LOCATION) { hasLocationPermission: Boolean ->
                if (!hasLocationPermission) {
                    returnErrorCallback(
                        callback,
                        BikeControlCall.BikeControlCallResult.BikeException(
                            ProgressErrorType.PERMISSION_NOT_GRANTED.numVal,
                            "location permission not granted"
                        )
                    )
                    // Stops here so no auth request or command is sent without location
                    // permission.
                    return@checkPermission
                }

                // A null or empty bikeId switches the whole flow to scanning for several bikes
                // instead of acting on one.
                val multiDeviceSearch = isMultiDeviceSearch(call.bikeId)

                var requestBodyJson: JSONObject? = null
                if (call.requestBody != null) {
                    try {
                        // The body is serialized with Gson and parsed back into a JSONObject; if
                        // it does not serialize to a JSON object, for example a list, the
                        // exception is swallowed and the bundle gets null.
                        requestBodyJson = JSONObject(gson.toJson(call.requestBody))
                    } catch (e: Exception) {
                        Log.w(TAG, "bikeControl, failed to parse requestBody to json")
                    }
                }

                // The bundle carries the current user id, which reads LoginManager and can throw;
                // that is caught by the surrounding try only if this lambda runs before
                // checkPermission returns.
                val bikeActionBundle = BikeActionBundle(
                    call.bikeId,
                    Companion.tobitUserId,
                    multiDeviceSearch,
                    call.authType,
                    requestBodyJson,
                    call.qa
                )

                onlineAuthFactory.executeAuth(bikeActionBundle, object : BikeControlAuthResponse.Callback {
                    override fun onError(exception: BikeControlCall.BikeControlCallResult.BikeException) {
                        // Auth failures are passed through unchanged as an ERROR result, with the
                        // connection state left null.
                        returnErrorCallback(callback, exception, null)
                    }

                    override fun onResponseReceived(authResponse: BikeControlAuthResponse?) {
                        try {
                            // The module type comes from the auth response for a single bike but
                            // from the call itself in a multi-device search. For example, bikeId
                            // "" with multiSearchBikeType 1 gives VanMoof whatever bikeType the
                            // response holds. Any other value leaves it null.
                            val moduleType = if ((!multiDeviceSearch && authResponse?.bikeType == 1) || (multiDeviceSearch && call.multiSearchBikeType == 1))
                                ModuleType.VanMoof
                            else
                                null

                            // A null module type is reported as "invalid device type." before any
                            // device work starts.
                            if (moduleType == null || !isSupportedBikeModule(moduleType)) {
                                returnErrorCallback(
                                    callback,
                                    BikeControlCall.BikeControlCallResult.BikeException(
                                        ProgressErrorType.INVALID_PARAMETER.numVal,
                                        "invalid device type."
                                    )
                                )
                                return
                            }

                            // The device control instance is owned by bleDevicesFactory; without
                            // it no command can run, so the request ends with an
                            // UNHANDLED_EXCEPTION error.
                            val deviceControlAppInstance =
                                bleDevicesFactory.deviceControlAppInstance ?: run {
                                    returnErrorCallback(
                                        callback,
                                        BikeControlCall.BikeControlCallResult.BikeException(
                                            ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                            "device control not initialized."
                                        )
                                    )
                                    return
                                }

                            deviceControlAppInstance.getModule(moduleType).settings.validateBookingUrl = ""

                            // The booking is built for the requested bikeId with no bike name.
                            val booking = getBikeModuleBooking(call.bikeId, null)
                            val deviceActions =
                                getDeviceActions(moduleType, multiDeviceSearch, authResponse, call)
                            // An empty list happens only on the single-bike path, when the call
                            // asks for no auth, no write, no read and no disconnect.
                            if (deviceActions.isEmpty()) {
                                returnErrorCallback(
                                    callback,
                                    BikeControlCall.BikeControlCallResult.BikeException(
                                        ProgressErrorType.INVALID_PARAMETER.numVal,
                                        "no valid action."
                                    )
                                )
                                return
                            }

                            val deviceSettings =
                                deviceControlAppInstance.getModule(moduleType).defaultCommandSettings
                            val command = DeviceCommand(
                                moduleType,
                                booking,
                                deviceSettings,
                                deviceActions
                            )

                            // bike data read before the disconnect action, reported when the command finishes
                            val disconnectBikeInfo = arrayOfNulls<BikeInfo?>(1)

                            // The listener below is called for each progress event of the command.
                            // It shares disconnectBikeInfo across those calls, so a snapshot saved
                            // on one action can be reported when the command finishes.
                            deviceControlAppInstance.executeCommand(
                                command
                            ) { progress: DeviceProgress? ->
                                if (progress == null) return@executeCommand

                                // Exceptions in one progress event are turned into an ERROR result
                                // for that event and do not reach executeCommand.
                                try {
                                    Log.d(TAG, "executeCommand (module: " + moduleType + "), progressType: " + progress.progressType)

                                    val callResultProgressType: BikeControlCall.BikeControlCallResult.ProgressType
                                    val deviceProgressType = progress.progressType

                                    // Only the listed progress types reach the caller.
                                    // ON_ACTION_FINISHED is used only internally, and every other
                                    // type is dropped by the else branch.
                                    callResultProgressType = when (deviceProgressType) {
                                        ProgressType.ON_COMMAND_ERROR ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.ERROR

                                        ProgressType.ON_COMMAND_FINISHED ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.COMMAND_EXECUTED

                                        ProgressType.ON_SCAN_STARTED ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.SEARCHING

                                        ProgressType.ON_DEVICE_FOUND,
                                        ProgressType.ON_DEVICE_UPDATED ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.FOUND

                                        ProgressType.ON_CONNECTING ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.CONNECTING

                                        ProgressType.ON_ACTION_FINISHED -> {
                                            // save data of the device if we need the bikeInfo after disconnecting
                                            // the disconnect action itself (type 2) is skipped
                                            if (call.disconnect && !multiDeviceSearch && progress.currentAction != null && (progress.currentAction.type == null || progress.currentAction.type != 2)) {
                                                // The snapshot is overwritten after each qualifying
                                                // action, so it holds the state from the last
                                                // finished action before the disconnect.
                                                if (progress.device != null) {
                                                    disconnectBikeInfo[0] = parseDeviceData(
                                                        progress.moduleType,
                                                        progress.device
                                                    )
                                                }
                                            }
                                            // Action completions are never forwarded to the
                                            // caller, even when no snapshot is taken.
                                            return@executeCommand
                                        }

                                        ProgressType.ON_CONNECTED,
                                        ProgressType.ON_CONNECTION_READY ->
                                            BikeControlCall.BikeControlCallResult.ProgressType.CONNECTED

                                        else -> return@executeCommand
                                    }

                                    val devices: MutableList<Device?>
                                    // A multi-device search reports the scan result list. A
                                    // single-bike request wraps progress.device in a one-element
                                    // list, which may hold null and is then skipped.
                                    if (multiDeviceSearch) {
                                        devices = progress.scanResult
                                    } else {
                                        devices = ArrayList<Device?>(listOf<Device?>(progress.device))
                                    }

                                    val foundBikes: MutableList<BikeInfo?> =
                                        ArrayList<BikeInfo?>()

                                    // On the single-bike path the list always has one element, so
                                    // this is true only when the command finishes with disconnect
                                    // requested and a snapshot was saved. The bike then is
                                    // reported as read before disconnecting rather than as it is
                                    // after disconnecting.
                                    val useDisconnectBikeInfo: Boolean =
                                        (deviceProgressType == ProgressType.ON_COMMAND_FINISHED &&
                                                call.disconnect && !multiDeviceSearch && devices.size == 1 && disconnectBikeInfo[0] != null)

                                    for (device in devices) {
                                        if (device == null) continue

                                        // Devices whose data yields no BikeInfo, such as a
                                        // non-VanMoof module, are left out of foundBikes.
                                        val bikeInfo: BikeInfo? =
                                            if (useDisconnectBikeInfo) disconnectBikeInfo[0] else parseDeviceData(
                                                progress.moduleType,
                                                device
                                            )

                                        if (bikeInfo != null) foundBikes.add(bikeInfo)
                                    }

                                    // Connection state is read from progress.device only, also
                                    // during a multi-device search. Only CONNECTED and
                                    // CONNECTION_READY count as connected.
                                    val isConnected =
                                        progress.device?.connectionState != null && (progress.device?.connectionState == DeviceConnectionState.CONNECTED || progress.device?.connectionState == DeviceConnectionState.CONNECTION_READY)

                                    // An exception object is attached only for ERROR results that
                                    // carry a deviceException. Its message falls back to the
                                    // exception type's name when the device gives none.
                                    val result = BikeControlCall.BikeControlCallResult(
                                        foundBikes,
                                        isConnected,
                                        callResultProgressType,
                                        if (callResultProgressType == BikeControlCall.BikeControlCallResult.ProgressType.ERROR && progress.deviceException != null) BikeControlCall.BikeControlCallResult.BikeException(
                                            progress.deviceException.exceptionType.numVal,
                                            if (progress.deviceException.message != null) progress.deviceException.message else progress.deviceException.exceptionType.toString()
                                        ) else null
                                    )

                                    callback.callback(result)
                                } catch (e: Exception) {
                                    // This reuses the caller's callback, so one bad event produces
                                    // an extra ERROR result while later events may still arrive.
                                    returnErrorCallback(
                                        callback, BikeControlCall.BikeControlCallResult.BikeException(
                                            ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                            "exception in chaynsCall progress update: " + e.message
                                        )
                                    )
                                }
                            }
                        } catch (e: Exception) {
                            // Catches failures while building and starting the command, such as
                            // errors from getModule or DeviceCommand.
                            returnErrorCallback(
                                callback,
                                BikeControlCall.BikeControlCallResult.BikeException(
                                    ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                    "exception in chaynsCall progress update: " + e.message
                                )
                            )
                        }
                    }
                })
            }
        } catch (e: Exception) {
            // Catches exceptions thrown while checkPermission itself runs. The error text differs
            // from the inner handlers, which tells the two stages apart.
            returnErrorCallback(
                callback, BikeControlCall.BikeControlCallResult.BikeException(
                    ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                    "exception in chaynsCall: " + e.message
                )
            )
        }
    }

    /**
     * The token is read with a safe call, so a missing LoginManager gives a null token here
     * instead of an exception.
     */
    private fun getBikeModuleBooking(bikeId: String?, bikeName: String?): DeviceBooking {
        return DeviceBooking(
            "1",
            bikeId,
            bikeName,
            LoginManager.getInstance()?.currentToken,
            1,
            2
        )
    }

    /**
     * Builds the actions in the order they are added. For one bike, the auth action comes first
     * when there is an auth response, then writes, then reads, then the disconnect action last
     * when it is asked for.
     */
    private fun getDeviceActions(moduleType: ModuleType?, isMultiSearch: Boolean, authResponse: BikeControlAuthResponse?, call: BikeControlCall): Array<DeviceAction?> {
        // A multi-device search returns one type-0 action without a parameter and returns early,
        // so no auth, read or disconnect action is added even if the call asks for them.
        if (isMultiSearch) {
            return arrayOf(DeviceAction(0, null as String?))
        }

        val deviceActions = ArrayList<DeviceAction?>()

        // Any other module type adds nothing here, which leaves only a possible disconnect action.
        if (moduleType == ModuleType.VanMoof) {
            // VALIDATE
            if (authResponse != null) deviceActions.add(
                DeviceAction(
                    300,
                    authResponse.bikeUserKeyId,
                    authResponse.bikeKey
                )
            )

            // Code 105 is written from setSleepMode, true as 1 and false as 0, and is also what
            // getModuleState reads.
            if (call.setSleepMode != null) deviceActions.add(
                DeviceAction(105, if (call.setSleepMode!!) 1 else 0)
            )

            if (call.getModuleState) deviceActions.add(getReadAction(105))

            // UNLOCK / LOCK
            if (call.unlock != null) deviceActions.add(
                DeviceAction(
                    100,
                    if (!call.unlock!!) 1 else 0
                )
            )

            // LIGHT
            if (call.lightMode != null) deviceActions.add(
                DeviceAction(
                    101,
                    call.lightMode
                )
            )

            // SUPPORT
            if (call.powerMode != null) deviceActions.add(
                DeviceAction(
                    102,
                    call.powerMode
                )
            )

            // REGION
            if (call.region != null) deviceActions.add(
                DeviceAction(
                    106,
                    call.region
                )
            )

            // GEARS
            if (call.shiftingMode != null) deviceActions.add(
                DeviceAction(
                    108,
                    call.shiftingMode
                )
            )

            if (call.shiftingPoints != null) {
                // Each point is narrowed with Kotlin's toByte, which keeps only the low 8 bits of
                // an integer, so a value of 200 would be sent as -56.
                val shiftingPoints: ShiftingPoints = ShiftingPoints(
                    call.shiftingPoints!!.upTwo.toByte(),
                    call.shiftingPoints!!.upThree.toByte(),
                    call.shiftingPoints!!.upFour.toByte(),
                    call.shiftingPoints!!.downOne.toByte(),
                    call.shiftingPoints!!.downTwo.toByte(),
                    call.shiftingPoints!!.downThree.toByte()
                )

                // The shifting-point update action is built by VanMoofUtil from the narrowed
                // values, not by a plain DeviceAction as for the other writes.
                deviceActions.add(VanMoofUtil.getShiftingPointsUpdateAction(shiftingPoints))
            }

            // ALARM
            if (call.alarmEnabled != null) deviceActions.add(
                DeviceAction(
                    104,
                    if (call.alarmEnabled!!) 1 else 0
                )
            )

            // READ

            if (call.getUnlocked) deviceActions.add(getReadAction(100))

            if (call.getLightMode) deviceActions.add(getReadAction(101))

            if (call.getPowerMode) deviceActions.add(getReadAction(102))

            if (call.getRegion) deviceActions.add(getReadAction(106))

            if (call.getShiftingPoints) deviceActions.add(getReadAction(107))

            if (call.getShiftingMode) deviceActions.add(getReadAction(108))

            // Main and sub battery reads each add two actions, 200 and 204 for main and 201 and
            // 205 for sub, so one flag can request two values.
            if (call.getMainBatteryInfo) {
                deviceActions.add(getReadAction(200))

                deviceActions.add(getReadAction(204))
            }

            if (call.getSubBatteryInfo) {
                deviceActions.add(getReadAction(201))

                deviceActions.add(getReadAction(205))
            }

            if (call.getDistance) deviceActions.add(getReadAction(202))

            if (call.getFirmwareInfo) deviceActions.add(getReadAction(203))

            // Alarm info reads both 103 and 104; 104 is also the code that alarmEnabled writes.
            if (call.getAlarmInfo) {
                deviceActions.add(getReadAction(103))

                deviceActions.add(getReadAction(104))
            }
        }

        // DISCONNECT
        if (call.disconnect) deviceActions.add(DeviceAction(2, 1))

        return deviceActions.toTypedArray<DeviceAction?>()
    }

    /**
     * A read reuses the write action's type code with the value -1. For example,
     * getReadAction(100) reads the same code that unlock writes.
     */
    private fun getReadAction(actionType: Int): DeviceAction {
        return DeviceAction(actionType, -1)
    }

    /**
     * Returns null for a null device or any module other than VanMoof. For VanMoof it copies each
     * field from the device's VanMoofData, keeping nulls.
     */
    private fun parseDeviceData(moduleType: ModuleType, device: Device?): BikeInfo? {
        if (device == null) return null

        val bikeInfo = BikeInfo()
        bikeInfo.bikeName = device.name
        // The reported bikeId is the device's MAC address, not the id the call was made with.
        bikeInfo.bikeId = device.mac

        if (moduleType == ModuleType.VanMoof) {
            // The cast throws if the device data is null or of another type; in bikeControl that
            // exception becomes an UNHANDLED_EXCEPTION error result.
            val data = device.data as VanMoofData

            bikeInfo.bleAuthOk = data.bleAuthOk
            bikeInfo.unlocked = data.unlocked
            // Nullable numeric fields are widened with toInt only when present, so a missing value
            // stays null instead of becoming 0.
            bikeInfo.lightMode =
                if (data.lightMode != null) data.lightMode!!.toInt() else null
            bikeInfo.powerMode =
                if (data.powerLevel != null) data.powerLevel!!.toInt() else null
            bikeInfo.region = data.regionType
            bikeInfo.batVal =
                if (data.motorBatVal != null) data.motorBatVal!!.toInt() else null
            bikeInfo.subBatVal =
                if (data.moduleBatVal != null) data.moduleBatVal!!.toInt() else null
            bikeInfo.distance = data.distance
            bikeInfo.batState =
                if (data.motorBatState != null) data.motorBatState!!.toInt() else null
            bikeInfo.subBatState =
                if (data.moduleBatState != null) data.moduleBatState!!.toInt() else null
            bikeInfo.alarmState =
                if (data.alarmState != null) data.alarmState!!.toInt() else null
            bikeInfo.alarmMode =
                if (data.alarmMode != null) data.alarmMode!!.toInt() else null
            bikeInfo.moduleState = data.moduleState
            bikeInfo.shiftingMode =
                if (data.shiftingMode != null) data.shiftingMode!!.toInt() else null
            // The read-back values are passed to BikeControlCall.ShiftingPoints in the order up
            // two, up three, up four, down three, down two, down one, while getDeviceActions
            // builds the write from the call's fields as up two, up three, up four, down one, down
            // two, down three.
            if (data.shiftingPoints != null) bikeInfo.shiftingPoints =
                BikeControlCall.ShiftingPoints(
                    data.shiftingPoints!!.upTwo,
                    data.shiftingPoints!!.upThree,
                    data.shiftingPoints!!.upFour,
                    data.shiftingPoints!!.downThree,
                    data.shiftingPoints!!.downTwo,
                    data.shiftingPoints!!.downOne
                )

            // Only the bike firmware version is filled in; with no version the firmware object
            // stays unset.
            if (data.bikeFirmwareVersion != null) {
                val firmware = BikeInfo.Firmware()
                firmware.bike = data.bikeFirmwareVersion
                bikeInfo.firmware = firmware
            }
            return bikeInfo
        }

        return null
    }

    /**
     * The null check and the equality test leave VanMoof as the only accepted module.
     */
    private fun isSupportedBikeModule(moduleType: ModuleType?): Boolean {
        return moduleType != null && moduleType == ModuleType.VanMoof
    }

    /**
     * A null or empty bike id counts as a multi-device search.
     */
    private fun isMultiDeviceSearch(bikeId: String?): Boolean {
        return bikeId == null || bikeId.isEmpty()
    }

    /**
     * Error results always carry an empty bike list and the ERROR progress type. bleConnected
     * defaults to null, and a null callback is ignored.
     */
    private fun returnErrorCallback(callback: Callback<BikeControlCall.BikeControlCallResult?>?, exception: BikeControlCall.BikeControlCallResult.BikeException?, bleConnected: Boolean? = null) {
        if (callback != null) callback.callback(
            BikeControlCall.BikeControlCallResult(
                ArrayList(),
                bleConnected,
                BikeControlCall.BikeControlCallResult.ProgressType.ERROR,
                exception
            )
        )
    }
}
