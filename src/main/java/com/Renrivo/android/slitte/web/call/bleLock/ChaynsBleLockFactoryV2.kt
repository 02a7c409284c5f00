/*
 * Turns a web page's BLE lock request into a device-control command, runs it, and reports each
 * progress step back through one callback. The v1 entry repackages its booking and actions as a v2
 * call and passes the keys in directly. The v2 entry otherwise asks the auth handler for the keys
 * and device type. Once those are known, the device type picks a module, a per-module action list
 * is built in a fixed order, and the command runs. Progress events become page-level progress
 * types carrying parsed lock infos, while validation failures and caught exceptions go through
 * returnErrorCallback.
 */
package com.Renrivo.android.slitte.web.call.bleLock

import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockActionResult
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockActionResult.BleLockException
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockActions
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockBooking
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.BleLockInfos
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.OpenedHistoryEntry
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.RfidCardInfo
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall.SavedFingerprint
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCallV2
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.RemoteLockAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.omnilibrary.OmniState.OmniData
import com.renrivo.labs.pslocklibrary.PsLockState.PsLockData
import com.renrivo.labs.vianslock.ViansLockState.ViansLockData

class ChaynsBleLockFactoryV2(private val chaynsBleDevicesFactory: ChaynsBleDevicesFactory) {

    companion object {
        private const val TAG = "ChaynsBleLockFactoryV2"

        /**
         * Device types as the backend reports them: the three Omni variants all map to the same
         * Omni module, so only the module differs between 0–2 and 3 or 4.
         */
        const val DEVICE_TYPE__OMNI_CABINET_LOCK = 0
        const val DEVICE_TYPE__OMNI_BICYCLE_CABLE_LOCK = 1
        const val DEVICE_TYPE__OMNI_BICYCLE_FRAME_LOCK = 2
        const val DEVICE_TYPE__PSLOCK = 3
        const val DEVICE_TYPE__VIANS_LOCK = 4

        /**
         * Multi search types used only when no single lock is named; they pick the module to scan
         * with instead of a backend device type.
         */
        private const val MULTI_SEARCH_TYPE__OMNI = 0
        private const val MULTI_SEARCH_TYPE__PSLOCK = 1
        private const val MULTI_SEARCH_TYPE__VIANS_LOCK = 2

        private const val LOCK_TYPE__BOTH = 0
        private const val LOCK_TYPE__UAC = 1
        private const val LOCK_TYPE__SHARING = 2

        private fun isNullOrEmpty(s: String?): Boolean {
            return s == null || s.isEmpty()
        }

        /**
         * A request with neither a lock id nor a lock name is treated as a scan for any lock of
         * one module type rather than an action on one lock.
         */
        fun isMultiDeviceSearch(lockId: String?, lockName: String?): Boolean {
            return isNullOrEmpty(lockId) && isNullOrEmpty(lockName)
        }

        /**
         * Picks the QA or the production prefix of the remote lock backend's lock endpoint by the
         * single flag.
         */
        fun getRemoteLockBackendUrlPrefix(qa: Boolean): String {
            return if (qa) {
                "https://qa.remotelock.example/RemoteLockBackend/v1.0/lock"
            } else {
                "https://api.remotelock.example/RemoteLockBackend/v1.0/lock"
            }
        }
    }

    /**
     * Fetches keys and the device type from the backend when the caller passes no keys; one
     * handler serves every call on this factory.
     */
    private val bleLockAuthHandler: ChaynsBleLockAuthHandler = ChaynsBleLockAuthHandler()
    /**
     * Fixed command settings shared by every Omni and PsLock command this factory sends; ViansLock
     * commands use the module's own defaults instead (chosen just before the DeviceCommand is
     * built).
     */
    private val moduleCommandSettings = DeviceCommandSettings(
        15000,
        10000,
        10000,
        15000,
        5,
        BleScanMode.LOW_LATENCY,
        BleMatchMode.AGGRESSIVE,
        5,
        false
    )

    /** A v1 lock action: the page names the lock's device type and gives its keys, so no online authorization is asked. */
    fun sendBleLockAction(booking: BleLockBooking, actions: BleLockActions, callback: Callback<BleLockActionResult?>?) {
        // Builds the v2 call by serializing a map to JSON and parsing it back with Gson, so only
        // these four keys reach the v2 call; any other field is left as Gson leaves a field that
        // is absent from the JSON.
        val callData = Gson().fromJson(Gson().toJson(mapOf("lockId" to booking.lockId, "lockName" to booking.lockName,
            "unlock" to actions.unlock, "disconnect" to actions.disconnect)), BleLockActionCallV2::class.java)
        // A missing lockType becomes -1, which matches no DEVICE_TYPE constant, so the module
        // lookup yields null and the call ends with "invalid device type." before any BLE work
        // starts.
        sendBleLockAction(callData, callback, RemoteLockAuthResponse(booking.lockType ?: -1, actions.bleAuthPassword, actions.newBleAuthPassword, actions.bleAdminKey))
    }

    /** With [keys] (a v1 action) the lock is driven with them; else the remote lock backend gives the keys. */
    @JvmOverloads
    fun sendBleLockAction(
        callData: BleLockActionCallV2,
        callback: Callback<BleLockActionResult?>?,
        keys: RemoteLockAuthResponse? = null
    ) {
        // Without a callback nothing can be reported, so the call returns silently and no command
        // is run.
        callback ?: return

        try {
            // Rejects the call when both identifiers are non-empty; when both are empty the call
            // can still run as a multi device search.
            if (!isNullOrEmpty(callData.lockId) && !isNullOrEmpty(callData.lockName)) {
                returnErrorCallback(
                    callback,
                    BleLockException(
                        ProgressErrorType.INVALID_PARAMETER.numVal,
                        "either lockId or lockName must be set."
                    ),
                    null,
                    callData.lockId,
                    callData.lockName
                )
                return
            }

            // Bundles what the auth handler needs to ask the backend for keys, including the
            // current user id; it is only used when no keys were passed in.
            val bleLockActionBundle = BleLockActionBundle(
                callData.lockId,
                callData.lockName,
                callData.lockType,
                callData.setUnlockKey,
                callData.requestBody,
                callData.qa,
                ChaynsBleLockAuthHandler.getTobitUserId()
            )

            // Continuation run once the keys are known: it runs directly for v1 calls or is handed
            // to the auth handler, and it performs validation, builds the command and streams
            // progress.
            val onAuthorized = object : RemoteLockAuthResponse.Callback {
                    override fun onError(e: BleLockException?) {
                        returnErrorCallback(callback, e, null, callData.lockId, callData.lockName)
                    }

                    override fun onResponseReceived(
                        isMultiSearch: Boolean,
                        remoteLockAuthResponse: RemoteLockAuthResponse?
                    ) {
                        // Keys stay null on a multi search, so the action builder gets none and
                        // only the scan action is produced.
                        var moduleType: ModuleType? = null
                        var unlockKey: String? = null
                        var newUnlockKey: String? = null
                        var authKey: String? = null
                        // For a single lock the response must exist, because the module type comes
                        // only from its deviceType.
                        if (!isMultiSearch) {
                            if (remoteLockAuthResponse == null) {
                                returnErrorCallback(
                                    callback,
                                    BleLockException(
                                        ProgressErrorType.INVALID_DATA_RECEIVED.numVal,
                                        "no 'deviceType' received."
                                    ),
                                    null,
                                    callData.lockId,
                                    callData.lockName
                                )
                                return
                            }
                            unlockKey = remoteLockAuthResponse.unlockKey
                            newUnlockKey = remoteLockAuthResponse.newUnlockKey
                            authKey = remoteLockAuthResponse.authKey
                            moduleType = getModuleTypeByDeviceType(remoteLockAuthResponse.deviceType)

                            // A key-change request is refused before connecting when the backend
                            // sent no new key, so the lock is never left half-updated by this
                            // path.
                            if (callData.setUnlockKey && isNullOrEmpty(newUnlockKey)) {
                                returnErrorCallback(
                                    callback,
                                    BleLockException(
                                        ProgressErrorType.INVALID_ADMIN_KEY.numVal,
                                        "no 'newUnlockKey' received."
                                    ),
                                    moduleType,
                                    callData.lockId,
                                    callData.lockName
                                )
                                return
                            }
                        } else {
                            // On a multi search the module comes from the caller's
                            // multiSearchType; for example 1 selects PsLock and 5 yields null,
                            // which the next check rejects.
                            moduleType = getModuleTypeByMultiSearchType(callData.multiSearchType)
                        }

                        // Catches both an unknown device type and an unknown multi search type,
                        // since both map to null.
                        if (!isBleLockModule(moduleType)) {
                            returnErrorCallback(
                                callback,
                                BleLockException(
                                    ProgressErrorType.INVALID_PARAMETER.numVal,
                                    "invalid device type."
                                ),
                                moduleType,
                                callData.lockId,
                                callData.lockName
                            )
                            return
                        }

                        // The device-control instance is held by the devices factory; if it is
                        // absent the call ends here with UNHANDLED_EXCEPTION before any command is
                        // built.
                        val deviceControlAppInstance =
                            chaynsBleDevicesFactory.deviceControlAppInstance ?: run {
                                returnErrorCallback(
                                    callback,
                                    BleLockException(
                                        ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                        "device control instance not available."
                                    ),
                                    moduleType,
                                    callData.lockId,
                                    callData.lockName
                                )
                                return
                            }
                        // Overwrites the module's booking validation URL on every call, before the
                        // command is built and executed.
                        deviceControlAppInstance.getModule(moduleType).settings.validateBookingUrl = ""

                        // The booking carries the requested id or name plus the current login
                        // token.
                        val deviceBooking = getBleLockModuleBooking(callData.lockId, callData.lockName)
                        val deviceActions: Array<DeviceAction?>? = getDeviceActions(
                            callData,
                            unlockKey,
                            newUnlockKey,
                            authKey,
                            isMultiSearch,
                            moduleType
                        )

                        // Covers both null (unknown module) and an empty list, e.g. a PsLock call
                        // with no key and no disconnect.
                        if (deviceActions.isNullOrEmpty()) {
                            returnErrorCallback(
                                callback,
                                BleLockException(
                                    ProgressErrorType.INVALID_PARAMETER.numVal,
                                    "no valid action."
                                ),
                                moduleType,
                                callData.lockId,
                                callData.lockName
                            )
                            return
                        }

                        // ViansLock commands take the module's own default settings; the other
                        // modules use the shared moduleCommandSettings.
                        val defaultCommandSettings =
                            if (moduleType == ModuleType.ViansLock)
                                deviceControlAppInstance.getModule(moduleType).defaultCommandSettings
                            else
                                moduleCommandSettings

                        val deviceCommand = DeviceCommand(
                            moduleType,
                            deviceBooking,
                            defaultCommandSettings,
                            deviceActions
                        )

                        // Single-element arrays act as mutable holders captured by the progress
                        // lambda and shared by every progress event of this one command. The
                        // Boolean keeps the early "unlocked" report to one per command, and the
                        // infos slot keeps the last parsed state for the final report.
                        val cachedLockInfosSent = booleanArrayOf(false)
                        val cachedLockInfos = arrayOfNulls<BleLockInfos?>(1)
                        deviceControlAppInstance.executeCommand(
                            deviceCommand
                        ) { deviceProgress ->
                            deviceProgress ?: return@executeCommand

                            // Any exception while mapping progress is reported as an error without
                            // the extra log entry (logKibana false), so one bad progress event
                            // does not stop later ones from being handled.
                            try {
                                Log.d(TAG, "executeCommand (module: $moduleType), progressType: ${deviceProgress.progressType}")
                                // Maps each device progress type to a page progress type; branches
                                // that return from the lambda drop the event, so the page sees no
                                // update for it.
                                val resultProgressType = when (deviceProgress.progressType) {
                                    ProgressType.ON_COMMAND_ERROR -> BleLockActionResult.ProgressType.ERROR
                                    ProgressType.ON_CONNECTING -> BleLockActionResult.ProgressType.CONNECTING
                                    ProgressType.ON_CONNECTED,
                                    ProgressType.ON_CONNECTION_READY -> BleLockActionResult.ProgressType.CONNECTED
                                    // Data changes are forwarded only for ViansLock and only when
                                    // the learned fingerprint flag is true; all other data changes
                                    // are dropped.
                                    ProgressType.ON_DATA_CHANGED -> {
                                        val updatedDevice = deviceProgress.device ?: return@executeCommand
                                        if (moduleType != ModuleType.ViansLock) return@executeCommand

                                        // The cast throws if the device data is of another type,
                                        // which ends in the catch below as an error callback.
                                        val vianslockData = updatedDevice.data as ViansLockData? ?: return@executeCommand
                                        if (vianslockData.learnedFingerprintUpdated != true) return@executeCommand
                                        BleLockActionResult.ProgressType.CONNECTED
                                    }
                                    // When the caller asked for a disconnect, each finished
                                    // non-disconnect action caches the parsed lock state. The
                                    // first one that shows the lock unlocked is reported early as
                                    // CONNECTED, since the final report arrives only after the
                                    // disconnect action.
                                    ProgressType.ON_ACTION_FINISHED -> {
                                        // action type 2 is the disconnect action
                                        if (callData.disconnect && !isMultiSearch && deviceProgress.currentAction != null && deviceProgress.currentAction.type != 2) {
                                            // A finished action without a device is dropped and
                                            // leaves the cache untouched.
                                            val device = deviceProgress.device ?: return@executeCommand
                                            cachedLockInfos[0] = parseDeviceData(deviceProgress.moduleType, device)
                                            // Example: actions unlock, status and disconnect.
                                            // After unlock finishes, unlocked is true, so
                                            // CONNECTED is sent once. After status finishes the
                                            // cache is refreshed but the flag blocks a second
                                            // report, and the disconnect action goes to the else
                                            // branch.
                                            if (cachedLockInfosSent[0] || cachedLockInfos[0] == null || cachedLockInfos[0]?.unlocked != true) return@executeCommand

                                            cachedLockInfosSent[0] = true
                                            BleLockActionResult.ProgressType.CONNECTED
                                        } else {
                                            return@executeCommand
                                        }
                                    }
                                    // COMMAND_EXECUTED is the final report; it passes through to
                                    // the infos building below like the other mapped types.
                                    ProgressType.ON_COMMAND_FINISHED -> BleLockActionResult.ProgressType.COMMAND_EXECUTED
                                    ProgressType.ON_DEVICE_FOUND,
                                    ProgressType.ON_DEVICE_UPDATED -> BleLockActionResult.ProgressType.FOUND
                                    ProgressType.ON_SCAN_STARTED -> BleLockActionResult.ProgressType.SEARCHING
                                    else -> {
                                        return@executeCommand
                                    }
                                }

                                // A multi search reports every scanned device; a single lock
                                // reports only the progress device, which may be null and is
                                // skipped in the loop.
                                val devices: List<Device?> = if (isMultiSearch) {
                                    deviceProgress.scanResult
                                } else {
                                    listOf(deviceProgress.device)
                                }

                                val lockInfos = ArrayList<BleLockInfos>()
                                // On the final report of a disconnecting single-lock command, the
                                // cached state from the last finished action is sent instead of
                                // parsing the device afresh after the disconnect.
                                val readLastDeviceCache =
                                    deviceProgress.progressType == ProgressType.ON_COMMAND_FINISHED &&
                                            callData.disconnect &&
                                            !isMultiSearch &&
                                            devices.size == 1 &&
                                            cachedLockInfos[0] != null

                                for (device in devices) {
                                    if (device == null) continue

                                    // A null parse result (unknown module or no device data) is
                                    // left out, so lockInfos can be empty even when devices were
                                    // found.
                                    val bleLockInfos = if (readLastDeviceCache) cachedLockInfos[0] else parseDeviceData(deviceProgress.moduleType, device)
                                    bleLockInfos?.let { lockInfos.add(it) }
                                }

                                // True only when the progress device is CONNECTED or
                                // CONNECTION_READY; a null device or null state counts as not
                                // connected.
                                val hasActiveConnection = deviceProgress.device?.connectionState != null &&
                                        (deviceProgress.device?.connectionState == DeviceConnectionState.CONNECTED ||
                                                deviceProgress.device?.connectionState == DeviceConnectionState.CONNECTION_READY)

                                var bleLockException: BleLockException? = null

                                // The device exception is attached only to ERROR results; its
                                // message falls back to the exception type's name when null.
                                if (resultProgressType == BleLockActionResult.ProgressType.ERROR) {
                                    deviceProgress.deviceException?.let {
                                        bleLockException = BleLockException(it.exceptionType.numVal, it.message ?: it.exceptionType.toString())
                                    }
                                }

                                // Each mapped progress event produces one callback, so the page
                                // receives many results per call and the last one is
                                // COMMAND_EXECUTED or ERROR.
                                callback.callback(
                                    BleLockActionResult(lockInfos, hasActiveConnection, resultProgressType, bleLockException)
                                )
                            } catch (e: Exception) {
                                // Passes false so this error is not logged through the devices
                                // factory.
                                returnErrorCallback(
                                    callback,
                                    BleLockException(
                                        ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                                        "exception in chaynsCall progress update: ${e.message}"
                                    ),
                                    moduleType,
                                    callData.lockId,
                                    callData.lockName,
                                    false
                                )
                            }
                        }
                    }
                }
            // With keys (the v1 path) the continuation runs at once with isMultiSearch false.
            // Otherwise the auth handler decides whether this is a multi search and supplies the
            // backend's keys.
            if (keys != null) onAuthorized.onResponseReceived(false, keys) else bleLockAuthHandler.requestUnlockKey(bleLockActionBundle, onAuthorized)
        } catch (e: Exception) {
            // Catches exceptions thrown while validating the call, building the bundle or starting
            // authorization; the module type is still unknown here, so null is reported.
            returnErrorCallback(
                callback,
                BleLockException(
                    ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                    "exception in chaynsCall: ${e.message}"
                ),
                null,
                callData.lockId,
                callData.lockName
            )
        }
    }

    /**
     * Example: 2 gives Omni, 3 gives PsLock, 4 gives ViansLock, and -1 or any other value gives
     * null.
     */
    private fun getModuleTypeByDeviceType(deviceType: Int): ModuleType? = when (deviceType) {

        DEVICE_TYPE__OMNI_CABINET_LOCK,
        DEVICE_TYPE__OMNI_BICYCLE_CABLE_LOCK,
        DEVICE_TYPE__OMNI_BICYCLE_FRAME_LOCK -> ModuleType.Omni

        DEVICE_TYPE__PSLOCK -> ModuleType.PsLock

        DEVICE_TYPE__VIANS_LOCK -> ModuleType.ViansLock

        else -> null

    }

    /** Maps a multi search type to its module type. */
    private fun getModuleTypeByMultiSearchType(multiSearchType: Int): ModuleType? = when (multiSearchType) {
        MULTI_SEARCH_TYPE__OMNI -> ModuleType.Omni
        MULTI_SEARCH_TYPE__PSLOCK -> ModuleType.PsLock
        MULTI_SEARCH_TYPE__VIANS_LOCK -> ModuleType.ViansLock
        else -> null
    }

    /**
     * Null counts as not a lock module, so this check also covers a failed type lookup.
     */
    private fun isBleLockModule(moduleType: ModuleType?): Boolean {
        return moduleType != null && (moduleType == ModuleType.PsLock || moduleType == ModuleType.Omni || moduleType == ModuleType.ViansLock)
    }

    @JvmOverloads
    fun returnErrorCallback(
        callback: Callback<BleLockActionResult?>?,
        lockException: BleLockException?,
        moduleType: ModuleType?,
        deviceId: String?,
        deviceName: String?,
        logKibana: Boolean = true
    ) {
        callback?.callback(BleLockActionResult(null, null, BleLockActionResult.ProgressType.ERROR, lockException))

        // The failure is logged as a command error; a null exception is logged as
        // UNHANDLED_EXCEPTION.
        if (logKibana) {
            ChaynsBleDevicesFactory.logBleProgressResult(
                ProgressType.ON_COMMAND_ERROR.numVal,
                moduleType,
                deviceId,
                deviceName,
                lockException?.exceptionType ?: ProgressErrorType.UNHANDLED_EXCEPTION.numVal,
                null,
                null
            )
        }
    }

    /**
     * The booking takes the current login token from the LoginManager singleton at the time of the
     * call; the other values are fixed.
     */
    private fun getBleLockModuleBooking(lockId: String?, lockName: String?): DeviceBooking {
        return DeviceBooking(
            "1",
            lockId,
            lockName,
            LoginManager.getInstance().currentToken,
            1L,
            2L
        )
    }

    /**
     * Chooses the action list for the module; a null result means the module has no builder here
     * and the caller reports "no valid action."
     */
    private fun getDeviceActions(
        callData: BleLockActionCallV2,
        unlockKey: String?,
        newUnlockKey: String?,
        authKey: String?,
        isMultiDeviceSearch: Boolean,
        moduleType: ModuleType?
    ): Array<DeviceAction?>? {
        // A multi search always sends exactly one action of type 0 with a null parameter, whatever
        // else the call asks for.
        if (isMultiDeviceSearch) {
            return arrayOf(DeviceAction(0, null as String?))
        }

        val actions = when {
            moduleType == ModuleType.PsLock -> getPsLockModuleActions(
                unlockKey,
                newUnlockKey,
                callData.unlock,
                callData.disconnect
            )

            moduleType == ModuleType.Omni -> getOmniLockModuleActions(
                callData,
                unlockKey,
                newUnlockKey
            )

            moduleType == ModuleType.ViansLock -> getViansLockModuleActions(
                callData,
                unlockKey,
                authKey,
                newUnlockKey
            )

            else -> null
        }

        // Converts the list to the array DeviceCommand expects; an empty list gives an empty
        // array, which the caller rejects.
        return actions?.toTypedArray()
    }

    /**
     * Builds at most two PsLock actions: a key action only when both the key and the unlock flag
     * are set, then an optional disconnect.
     */
    private fun getPsLockModuleActions(
        unlockKey: String?,
        newUnlockKey: String?,
        unlock: Boolean?,
        disconnect: Boolean?
    ): List<DeviceAction> {
        val actions = ArrayList<DeviceAction>()

        // The unlock flag becomes the parameter: true gives 0 and false gives 1, sent with the
        // unlock key.
        if (unlockKey != null && unlock != null) {
            actions.add(
                DeviceAction(
                    300,
                    if (!unlock) 1 else 0,
                    unlockKey
                )
            )
        }

        // The disconnect action is added last so it runs after the key action.
        if (disconnect != null && disconnect) {
            actions.add(DeviceAction(2, 1))
        }

        return actions
    }

    /**
     * Omni actions run in this fixed order: key, low-battery setting, unlock, new key, status,
     * disconnect. For example a key "k" with unlock and disconnect gives [301 "k", 300 0, 2 1].
     */
    private fun getOmniLockModuleActions(
        callData: BleLockActionCallV2,
        unlockKey: String?,
        newUnlockKey: String?
    ): List<DeviceAction?> {
        val actions = ArrayList<DeviceAction?>()

        // The key action comes first so the later actions run after it.
        if (unlockKey != null) {
            actions.add(
                DeviceAction(
                    301,
                    unlockKey
                )
            )
        }

        // The low-battery setting is sent only when the caller set it, as 1 for true and 0 for
        // false.
        if (callData.autoUnlockOnLowBattery != null) {
            actions.add(
                DeviceAction(
                    305,
                    if (callData.autoUnlockOnLowBattery!!) 1 else 0
                )
            )
        }

        if (callData.unlock) {
            actions.add(
                DeviceAction(
                    300,
                    0
                )
            )
        }


        // The new key is added after the unlock, so an unlock in the same call comes before the
        // key change.
        if (newUnlockKey != null) {
            actions.add(
                DeviceAction(
                    302,
                    newUnlockKey
                )
            )
        }

        if (callData.getStatus) {
            actions.add(
                DeviceAction(
                    200,
                    -1
                )
            )
        }

        if (callData.disconnect) {
            actions.add(
                DeviceAction(
                    2,
                    1
                )
            )
        }

        return actions
    }

    /**
     * ViansLock actions are appended in a fixed order, starting with the password and auth key;
     * every action the caller requests is added, and a disconnect, when present, always comes
     * last.
     */
    private fun getViansLockModuleActions(
        callData: BleLockActionCallV2,
        password: String?,
        authKey: String?,
        newPassword: String?
    ): List<DeviceAction?> {

        // Local copy, because asking for the opened history forces a disconnect even when the
        // caller did not request one.
        var disconnect = callData.disconnect
        val actions = ArrayList<DeviceAction?>()

        if (password != null) {
            actions.add(
                DeviceAction(
                    300,
                    password
                )
            )
        }

        if (authKey != null) {
            actions.add(
                DeviceAction(
                    301,
                    authKey
                )
            )
        }

        if (callData.unlock) {
            actions.add(
                DeviceAction(
                    100,
                    0
                )
            )
        }

        if (callData.getCardList == true) {
            actions.add(
                DeviceAction(
                    200,
                    -1
                )
            )
        }

        if (callData.startCardPairing == true) {
            actions.add(
                DeviceAction(
                    307,
                    1
                )
            )
        }

        // Updating a card sends its index and name together as one action.
        if (callData.updateCard != null) {
            actions.add(
                DeviceAction(
                    309,
                    callData.updateCard!!.index,
                    callData.updateCard!!.name
                )
            )
        }

        if (callData.deleteCardIndex != null) {
            actions.add(
                DeviceAction(
                    310,
                    callData.deleteCardIndex
                )
            )
        }

        if (callData.deleteAllCards == true) {
            actions.add(
                DeviceAction(
                    308,
                    1
                )
            )
        }

        // A new password adds two actions in a row, the password change and a 305 action with
        // parameter 1.
        if (newPassword != null) {
            actions.add(
                DeviceAction(
                    302,
                    newPassword
                )
            )
            actions.add(
                DeviceAction(
                    305,
                    1
                )
            )
        }

        // requests at most 50 history entries
        if (callData.getOpenedHistory != null && callData.getOpenedHistory!! > 0) {
            // Example: 120 requested entries sends 50, 7 sends 7; 0 or a negative count adds no
            // history action and does not force a disconnect.
            actions.add(
                DeviceAction(
                    201,
                    if (callData.getOpenedHistory!! < 50) callData.getOpenedHistory else 50
                )
            )

            // Forcing the disconnect here means every history request ends the connection when the
            // command finishes.
            disconnect = true
        }

        // Any non-null addFingerprint value starts learning with index -1. An empty string adds
        // only that action, while a non-empty one also adds a 314 action carrying the name.
        if (callData.addFingerprint != null) {
            actions.add(
                DeviceAction(
                    311,
                    -1
                )
            )
            if (callData.addFingerprint!!.isNotEmpty()) {
                actions.add(
                    DeviceAction(
                        314,
                        callData.addFingerprint
                    )
                )
            }
        }

        // A replacement needs an index; without one nothing is added even if a name is given, and
        // the name action is optional.
        if (callData.replaceFingerprint != null) {
            if (callData.replaceFingerprint!!.index != null) {
                actions.add(
                    DeviceAction(
                        311,
                        callData.replaceFingerprint!!.index
                    )
                )
                if (!callData.replaceFingerprint!!.name.isNullOrEmpty()) {
                    actions.add(
                        DeviceAction(
                            314,
                            callData.replaceFingerprint!!.name
                        )
                    )
                }
            }
        }

        // A rename needs both an index and a non-empty name, and both travel in one action.
        if (callData.updateFingerprintName != null) {
            if (callData.updateFingerprintName!!.index != null) {
                if (!callData.updateFingerprintName!!.name.isNullOrEmpty()) {
                    actions.add(
                        DeviceAction(
                            314,
                            callData.updateFingerprintName!!.index,
                            callData.updateFingerprintName!!.name
                        )
                    )
                }
            }
        }

        // Deleting all fingerprints takes precedence, so a single deleteFingerprint index is
        // ignored when both are set; a negative single index adds nothing.
        if (callData.deleteAllFingerprints) {
            actions.add(
                DeviceAction(
                    312,
                    1
                )
            )
        } else if (callData.deleteFingerprint != null) {
            if (callData.deleteFingerprint!! >= 0) {
                actions.add(
                    DeviceAction(
                        313,
                        callData.deleteFingerprint
                    )
                )
            }
        }

        if (callData.getFingerprintList) {
            actions.add(
                DeviceAction(
                    202,
                    -1
                )
            )
        }


        // Appended after every other action so the connection is closed only once the requested
        // work has been queued.
        if (disconnect) {
            actions.add(
                DeviceAction(
                    2,
                    1
                )
            )
        }

        return actions
    }

    /**
     * Copies the module-specific device data into the page's lock infos, with the device MAC as
     * the lock id. It returns null when the device, its data or the module is not one of the three
     * handled cases.
     */
    private fun parseDeviceData(moduleType: ModuleType, device: Device?): BleLockInfos? {
        if (device == null) {
            return null
        }

        val lockInfos = BleLockInfos()
        lockInfos.setLockName(device.name)
        lockInfos.setLockId(device.mac)

        if (moduleType == ModuleType.PsLock) {
            val psLockData = device.data as PsLockData?
            if (psLockData != null) {
                lockInfos.unlocked = psLockData.isUnlocked
                lockInfos.batVal = psLockData.batVal
                lockInfos.unlockDuration = psLockData.unlockDuration

                // The lock's locked state is the inverse of the door-open flag: an opened door
                // gives false. A null flag leaves the field unset.
                if (psLockData.isDoorOpened != null) {
                    lockInfos.thingLocked = !psLockData.isDoorOpened
                }

                return lockInfos
            }
        } else if (moduleType == ModuleType.Omni) {
            val omniData = device.data as OmniData?
            if (omniData != null) {
                lockInfos.authOk = omniData.isAuthOk
                lockInfos.unlocked = omniData.isUnlocked
                lockInfos.batVal = omniData.batVal
                lockInfos.batVoltage = omniData.batVoltage
                lockInfos.vendorLockType = omniData.deviceType

                // The Omni error code is passed on as an Int only when the device reported one.
                if (omniData.errorCode != null) {
                    lockInfos.setErrorCode(omniData.errorCode!!.toInt())
                }

                lockInfos.autoUnlockOnLowBattery = omniData.autoUnlockOnLowBattery
                lockInfos.firmwareVersion = omniData.version
                lockInfos.revision = omniData.revision
                lockInfos.unlockModeBleOnly = omniData.unlockModeBleOnly
                lockInfos.antiTheftModeAuto = omniData.antiTheftModeAuto
                return lockInfos
            }
        } else if (moduleType == ModuleType.ViansLock) {
            val viansLockData = device.data as ViansLockData?
            if (viansLockData != null) {
                // A missing battery value is written as null explicitly, overwriting whatever the
                // new BleLockInfos holds.
                if (viansLockData.batVal != null) {
                    lockInfos.batVal = viansLockData.batVal!!.toByte()
                } else {
                    lockInfos.batVal = null
                }
                if (viansLockData.unlocked != null) {
                    lockInfos.unlocked = viansLockData.unlocked
                }
                lockInfos.pairingMode =
                    viansLockData.pairingMode
                lockInfos.errorCode =
                    viansLockData.vendorErrorCode

                // The card, history and fingerprint lists are copied entry by entry into the
                // page's own types, and each list is set only when the device reported it.
                if (viansLockData.cardList != null) {
                    val cardList = ArrayList<RfidCardInfo?>()
                    for (rfidCard in viansLockData.cardList!!) {
                        cardList.add(
                            RfidCardInfo(
                                rfidCard.index,
                                rfidCard.cardNo,
                                rfidCard.name,
                                rfidCard.state
                            )
                        )
                    }

                    lockInfos.cardList = cardList
                }

                if (viansLockData.historyEntries != null) {
                    val historyEntries = viansLockData.historyEntries!!
                    val openedHistory = ArrayList<OpenedHistoryEntry?>()

                    for (historyEntry in historyEntries) {
                        openedHistory.add(
                            OpenedHistoryEntry(
                                historyEntry.ts,
                                historyEntry.tsStr,
                                historyEntry.entryType,
                                historyEntry.name
                            )
                        )
                    }

                    lockInfos.openedHistory = openedHistory
                }

                if (viansLockData.fingerprintLearningStarted != null) {
                    lockInfos.learnedFingerprintStarted =
                        viansLockData.fingerprintLearningStarted!!
                }

                if (viansLockData.addedFingerprintIndex != null) {
                    lockInfos.addedFingerprintIndex =
                        viansLockData.addedFingerprintIndex!!
                }

                if (viansLockData.fingerprintList != null) {
                    val fingerprintList = ArrayList<SavedFingerprint?>()
                    for (fingerprintEntry in viansLockData.fingerprintList!!) {
                        fingerprintList.add(
                            SavedFingerprint(
                                fingerprintEntry.index,
                                fingerprintEntry.name
                            )
                        )
                    }

                    lockInfos.fingerprintList = fingerprintList
                }

                if (viansLockData.learnedFingerprintCount != null) {
                    lockInfos.learnedFingerprintCount =
                        viansLockData.learnedFingerprintCount!!
                }

                return lockInfos
            }
        }

        // Reached when the module is unknown or the device carries no data of the expected kind.
        return null
    }
}
