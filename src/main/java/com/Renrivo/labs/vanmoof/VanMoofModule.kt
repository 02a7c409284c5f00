/*
 * Drives a VanMoof bike over BLE for the device-control framework, turning queued commands into
 * BLE reads and writes and tracking bike state in the bundle's VanMoofData. On every connect it
 * reads a challenge code, writes the auth command built with it and enables the profile's
 * notifications. The connection is reported ready once notification setup is confirmed and the
 * first unlocked, lightMode and powerLevel values have arrived, in either order. After that,
 * executeCurrentAction inserts state-read or wake-up actions as needed, refreshes the challenge
 * code before each encrypted write, and leaves completion to the two ExecuteCurrentAction
 * callbacks and onCharacteristicChanged. Shared state lives in currentCmdBundle, and two lock
 * objects serialise auth bookkeeping and notification handling.
 */
package com.renrivo.labs.vanmoof

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleErrorCallback
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.CharacteristicActionCallback
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.interfaces.SetNotificationsCallback
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionState
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vanmoof.VanMoofCmd.Enum.VanMoofActionType
import com.renrivo.labs.vanmoof.VanMoofCmd.VanMoofBleCommand
import com.renrivo.labs.vanmoof.VanMoofProfiles.ElectrifiedSX3
import com.renrivo.labs.vanmoof.VanMoofProfiles.VanMoofBikeProfile
import com.renrivo.labs.vanmoof.VanMoofResponse.OnChallengeCodeRefreshed
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofBleResponse
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData

/**
 * The constructor is private, so instances come only from getInstance in the companion.
 */
class VanMoofModule private constructor(deviceControlApp: DeviceControlApp,
                                        appSettings: VanMoofAppSettings?,
                                        defaultCommandSettings: DeviceCommandSettings?
) : DeviceControlModule(ModuleType.VanMoof, deviceControlApp, appSettings, defaultCommandSettings) {
    /**
     * This is the profile used for scan filters, command building, data updates and fallbacks. The
     * setter is private and this class never reassigns it, so it stays an ElectrifiedSX3.
     */
    var bikeType: ElectrifiedSX3 = ElectrifiedSX3()
        private set
    /**
     * Lock shared by the DISCONNECTED auth check and sendAuthCommandToBike, so the check cannot
     * run between issuing the auth write and recording it as executed.
     */
    private val syncBleAuth = Object()
    /**
     * Held for the whole of each notification, so data merges and completion checks of successive
     * notifications do not interleave.
     */
    private val syncConnectionChanges = Object()

    init {
        VanMoofUtil.registerGsonTypeAdapters()
        LogUtil.v(TAG, "VanMoofModule initialized")
    }

    override fun isSupportedActionType(actionType: Int): Boolean {
        return VanMoofActionType(actionType).isSupported
    }

    /**
     * This cast relies on the device data being a VanMoofData, as getEmptyDeviceData returns; data
     * of any other type makes it throw ClassCastException.
     */
    private val currentVanMoofData: VanMoofData
        get() = currentCmdBundle.device.data as VanMoofData

    /**
     * Read anew on every access, so it returns whatever updateData last stored, such as the code
     * fetched by refreshChallengeCode.
     */
    val currentChallengeCode: ByteArray
        get() = currentVanMoofData.challengeCode

    override fun destroy() {
        super.destroy()
    }

    override fun onAddedScanResult(device: Device?) {}

    override fun onConnectionStateChanged(deviceProgress: DeviceProgress?) {
        super.onConnectionStateChanged(deviceProgress)

        // Auth restarts on every CONNECTED event. The challenge code is read first, and the auth
        // write is sent from its callback because the write is built with the fresh code.
        when (deviceProgress?.device?.connectionState) {
            DeviceConnectionState.CONNECTED -> {
                try {
                    LogUtil.v(TAG, "connected, read challenge code...")
                    // always read new challengeCode after connected
                    refreshChallengeCode(true, object : OnChallengeCodeRefreshed {
                        override fun onCodeRefreshed(challengeCode: ByteArray) {
                            sendAuthCommandToBike(bikeType, currentCmdBundle.command)
                        }
                    })

                } catch (e: DeviceException) {
                    currentCmdBundle.finishProgress(e)
                } catch (e: Exception) {
                    currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
                }
            }

            DeviceConnectionState.DISCONNECTED -> {
                try {
                    // A disconnect after the auth write was issued but before auth completed ends
                    // the command with BLE_AUTH_FAILED. resetFinished() runs before the throw, so
                    // the auth flags are cleared even though the progress ends.
                    synchronized(syncBleAuth) {
                        // check auth finished successfully
                        if (currentCmdBundle.defaultAuthAction.isExecuted() &&
                                !currentCmdBundle.defaultAuthAction.isCompletelyFinished()) {
                            currentCmdBundle.defaultAuthAction.resetFinished()
                            throw DeviceException(ProgressErrorType.BLE_AUTH_FAILED, "ble auth failed.")
                        }
                    }
                } catch (e: DeviceException) {
                    currentCmdBundle.finishProgress(e)
                } catch (e: Exception) {
                    currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
                }
            }

            else -> {}
        }
    }

    /**
     * With doRefresh false, the callback gets the cached code straight away on the calling thread.
     * Otherwise the profile's challenge-code command is sent with no BleErrorCallback, and the
     * callback fires only for a response from that same characteristic.
     */
    private fun refreshChallengeCode(doRefresh: Boolean, callback: OnChallengeCodeRefreshed) {
        if (!doRefresh) {
            LogUtil.v(TAG, "refreshChallengeCode not necessary")
            callback.onCodeRefreshed(currentChallengeCode)
            return
        }

        LogUtil.v(TAG, "refreshChallengeCode...")

        val challengeCodeCommand = bikeType.challengeCodeCommand
        executeAction(currentCmdBundle.bleDevice, challengeCodeCommand,
                object : CharacteristicActionCallback {
                    override fun onCharacteristicAction(bleActionType: Int, gatt: BluetoothGatt?,
                                                        characteristic: BluetoothGattCharacteristic, status: Int
                    ) {
                        try {
                            LogUtil.v(TAG, "read challenge code response, uuid: " + characteristic.toString() +
                                    ", value: " + BaseUtil.byteArrayToHex(characteristic.value))

                            // The characteristic UUID is turned into a ParcelUuid for the
                            // isSameCharacteristic comparison and the response.
                            val uuid = ParcelUuid.fromString(characteristic.uuid.toString())

                            if (challengeCodeCommand.isSameCharacteristic(uuid)) {
                                val bleResponse = VanMoofBleResponse(uuid,
                                        characteristic.value,
                                        currentCmdBundle.command,
                                        challengeCodeCommand.useEncryption)
                                // updateData stores the code in VanMoofData, where
                                // currentChallengeCode reads it back. If decryption yields
                                // nothing, updateData returns false and the previously stored code
                                // is passed on.
                                updateData(bikeType, bleResponse)
                                LogUtil.v(TAG, "challengeCode refreshed: " +
                                        BaseUtil.byteArrayToHex(currentChallengeCode))

                                callback.onCodeRefreshed(currentChallengeCode)

                            } else {
                                // A response from another characteristic is only logged, so the
                                // callback never runs and the auth or action waiting on it does
                                // not start from here.
                                LogUtil.w(TAG, "read characteristic uuid is unknown, uuid: " +
                                        uuid.uuid.toString())
                            }
                        } catch (e: DeviceException) {
                            currentCmdBundle.finishProgress(e)
                        } catch (e: Exception) {
                            currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
                        }
                    }
                }
        )
    }

    override fun onExecuteNextCommand(nextCmdBundle: DeviceCommandBundle?, deviceChanged: Boolean) {}

    override fun getDefaultOnlineAuthorizationActions(): List<Int> {
        return ArrayList()
    }

    override fun getEmptyDeviceData(): DeviceData? {
        return VanMoofData()
    }

    override fun onProgressChanged(progressType: ProgressType?, deviceException: DeviceException?) {
        when (progressType) {
            // Only single-device searches copy the scan record, its parsed form and the MAC into
            // the device data; multi-device searches leave the data unchanged.
            ProgressType.ON_DEVICE_FOUND -> {
                // update device data from the scan record of the found device
                if (!currentCmdBundle.command.isMultipleDeviceSearch()) {
                    val currentDevice = currentCmdBundle.device
                    currentDevice.data.updateByScanRecord(currentDevice.scanRecord,
                            currentDevice.scanRecordObj,
                            currentDevice.mac)
                }
            }

            else -> {}
        }
    }

    /**
     * A retry re-runs executeCurrentAction from the start, including the wake-up checks and a new
     * challenge code for writes.
     */
    override fun onRetryAction(currentAction: DeviceAction?) {
        currentCmdBundle.executeCurrentAction()
    }

    /**
     * A booking deviceId is moved into deviceName with its colons stripped, for example AA:BB:CC
     * becomes AABBCC, and device-name prefix matching is turned on. Because deviceId is set to
     * null before it is copied, the current device's mac is set to null.
     */
    override fun onNewCommandEnqueued(cmdBundle: DeviceCommandBundle?) {
        cmdBundle?.run {
            // check, if booking has deviceId, then this deviceId should be used as deviceName prefix
            // and no specific mac address check should be done during new ble connection establish.
            if (this.command.booking.hasDeviceId()) {
                this.command.booking.deviceName = this.command.booking.deviceId?.replace(":", "")
                this.command.booking.deviceId = null
                this.currentDevice.name = this.command.booking.deviceName
                this.currentDevice.mac = this.command.booking.deviceId
                this.command.booking.useDeviceNamePrefix = true
            }
        }
    }

    override fun getNecessaryBleCommandIds(deviceAction: DeviceAction?): List<Int> {
        return deviceAction?.run {
            // This return exits the function with the action type's list; the empty list after ?:
            // is used only when deviceAction is null.
            return VanMoofActionType(this.type).getNecessaryBleCommandIds(this, 0)
        } ?: ArrayList()
    }

    /**
     * Every notification is decoded with encryption on and merged into the bike data, and
     * ON_DATA_CHANGED is reported when updateData says data changed. Before auth is completely
     * finished, notifications are used to gather the auth values. After that, a notification may
     * finish the current action.
     */
    override fun onCharacteristicChanged(bleDevice: BleDevice, readCharacteristic: BluetoothGattCharacteristic, rawData: ByteArray) {
        try {
            synchronized(syncConnectionChanges) {
                val uuid = ParcelUuid.fromString(readCharacteristic.uuid.toString())
                LogUtil.v(TAG, "onCharacteristicChanged",
                        LogUtil.createLogData("\n-----------onCharacteristicChanged--------------" +
                                "\nread characteristic: " + readCharacteristic.uuid.toString() +
                                "\n(hex): " + BaseUtil.byteArrayToHex(rawData) +
                                "\n--------------------------------"))

                val bleResponse = VanMoofBleResponse(uuid, rawData,
                        currentCmdBundle.command, true)
                val dataChanged = updateData(bikeType, bleResponse)

                if (dataChanged) {
                    super.onDataChanged(currentCmdBundle.getCurrentProgress(ProgressType.ON_DATA_CHANGED,
                            null))
                }

                // Auth state decides how the notification is read: once auth has completed, it may
                // be the response the current action is waiting for.
                if (currentCmdBundle.defaultAuthAction.isCompletelyFinished) {
                    if (bleResponse.isFinishingAction(currentCmdBundle.command.currentAction, currentVanMoofData)) {
                        currentCmdBundle.command.currentAction.setActionResponseReceived(true, false)

                        // The action finishes only if its execute callback was also received.
                        // Otherwise ExecuteCurrentActionCharacteristicCallback advances when that
                        // callback arrives.
                        if (currentCmdBundle.command.currentAction.isCompletelyFinished) {
                            LogUtil.v(TAG, "expected response received, action completely finished (actionType: " +
                                    currentCmdBundle.command.currentAction.type.toString() +
                                    ", actionValue: " +
                                    currentCmdBundle.command.currentAction.value
                                    + "), switch to next action...")

                            currentCmdBundle.switchToNextAction()

                        } else {
                            LogUtil.v(TAG, "expected response received, BUT ACTION CALLBACK NOT RECEIVED YET")
                        }
                    }

                } else {
                    // check characteristic for auth finished data
                    LogUtil.v(TAG, "check characteristic for auth..., " +
                            "unlocked: " + currentVanMoofData.unlocked +
                            "\nlightMode: " + currentVanMoofData.lightMode +
                            "\npowerLevel: " + currentVanMoofData.powerLevel)

                    // Each value is kept in the shared data, so the three can arrive across
                    // several notifications; the check passes on the first notification after
                    // which none is null.
                    if (currentVanMoofData.unlocked != null &&
                            currentVanMoofData.lightMode != null &&
                            currentVanMoofData.powerLevel != null) {

                        // bleAuthOk is set and the timeout cleared as soon as the auth data is
                        // complete, even if notification setup has not been confirmed yet.
                        currentVanMoofData.bleAuthOk = true

                        // clear timeout
                        currentCmdBundle.clearResponseTimeout()

                        // Whichever of this path and onSetNotification records the second half of
                        // the auth action stops the fallback and reports ON_CONNECTION_READY.
                        if (currentCmdBundle.defaultAuthAction
                                        .setActionResponseReceivedAndCheckCompletelyFinished(true, false)) {
                            // response completely finished -> onConnectionReady!
                            LogUtil.v(TAG, "AUTH completely finished, connection is ready!")
                            // stop fallback
                            currentCmdBundle.stopNotificationSimulator()
                            onBleConnectionUpdate(ProgressType.ON_CONNECTION_READY,
                                    bleDevice)
                        } else {
                            LogUtil.v(TAG, "all auth notification received successfully, but writeCallback not received yet...")
                        }
                    }
                }
            }
        } catch (e: DeviceException) {
            currentCmdBundle.finishProgress(e)
        } catch (e: Exception) {
            currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION,
                    "unhandled exception in onCharacteristicChanged", e))
        }
    }

    override fun verifyDeviceFound(bleDevice: BleDevice?): Boolean {
        // Every scanned device is accepted; only the profile's scan filters passed in startBleScan
        // narrow the results.
        return true
    }

    override fun startBleScan(command: DeviceCommand?) {
        val filters = bikeType.bleScanFilterList
        // Auth flags are reset before each scan, so completion left over from an earlier
        // connection cannot count for the next one.
        currentCmdBundle.defaultAuthAction.resetFinished()
        bleHandler.startScan(command?.settings,
                filters,
                bikeType.requestMtuSize,
                true)
    }

    /**
     * Type 300, which sendAuthCommandToBike builds itself after connect, is skipped here. Another
     * action that needs a wake-up first gets a state-read action run ahead of it. If moduleState
     * is then non-zero, a wake-up action is inserted once; if that was already tried, execution
     * goes on anyway. Writes are then encrypted with a freshly read challenge code, while reads
     * use a plain read command.
     */
    override fun executeCurrentAction(currentAction: DeviceAction) {
        val command = this.currentCmdBundle.command
        val actionType = VanMoofActionType(currentAction.type)

        // The action type is built before this check, but nothing is sent and no action advances
        // without a command.
        if (command == null) {
            return
        }

        if (currentAction.type == 300) {
            // auth action is sent by sendAuthCommandToBike after connect
            this.currentCmdBundle.switchToNextAction()

        } else {
            val isReadAction = actionType.isReadAction(currentAction)
            if (actionType.isWakeUpRequired(currentAction)) {
                // make sure bike is waked up before next action is executed
                if (!command.wasActionAlreadyExecutedByValue(VanMoofUtil.readModuleStateAction)) {
                    LogUtil.v(TAG, "execute check WakeUpBikeAction()")
                    executeCheckBikeWakedUpAction()
                    return

                } else if (currentVanMoofData.moduleState != 0) {
                    if (!command.wasActionAlreadyExecutedByValue(VanMoofUtil.wakeUpAction)) {
                        LogUtil.v(TAG, "WAKE UP bike")
                        executeWakeUpBikeAction()
                        return

                    } else {
                        LogUtil.w(TAG, "wake up bike failed, continue with actions (fallback)")
                    }

                } else {
                    LogUtil.v(TAG, "bike is already waked up")
                }
            }

            // Only writes refresh the challenge code from the bike. Reads pass the cached code,
            // which getReadCommand never receives.
            val useEncryption = !isReadAction
            refreshChallengeCode(useEncryption, object : OnChallengeCodeRefreshed {
                override fun onCodeRefreshed(challengeCode: ByteArray) {
                    // build the ble command for the current action and send it to the bike
                    val bleCmd: VanMoofBleCommand = if (useEncryption) {
                        bikeType.getWriteCommand(command, currentAction, challengeCode)
                    } else {
                        bikeType.getReadCommand(command, currentAction)
                    }
                    val waitForNotificationChanged = actionType.isWaitForNotificationChanged(currentAction)

                    // Both callbacks share one DeviceAction, so retry flags and completion halves
                    // are tracked on the same object.
                    executeAction(currentCmdBundle.bleDevice,
                            bleCmd,
                            ExecuteCurrentActionCharacteristicCallback(currentAction,
                                    waitForNotificationChanged,
                                    bleCmd,
                                    command,
                                    this@VanMoofModule),
                            ExecuteCurrentActionBleErrorCallback(currentAction,
                                    command,
                                    this@VanMoofModule))
                }
            })
        }
    }

    /**
     * Returns false without touching bike data when decryption yields null or an empty array.
     * Otherwise the profile merges the response into the current VanMoofData and returns its own
     * result.
     */
    fun updateData(bikeProfile: VanMoofBikeProfile,
                   bleResponse: VanMoofBleResponse): Boolean {
        val decryptedData = bleResponse.decryptedData
        return if (decryptedData != null && decryptedData.isNotEmpty()) {
            bikeProfile.updateBikeData(currentCmdBundle.device.data as VanMoofData, bleResponse)
        } else {
            false
        }
    }

    /**
     * Overload without an error callback, used for the challenge-code read and the auth write.
     */
    private fun executeAction(device: BleDevice,
                              command: VanMoofBleCommand,
                              characteristicActionCallback: CharacteristicActionCallback
    ): Boolean {
        return executeAction(device, command, characteristicActionCallback, null)
    }

    fun executeAction(device: BleDevice,
                      command: VanMoofBleCommand,
                      characteristicActionCallback: CharacteristicActionCallback,
                      bleErrorCallback: BleErrorCallback?
    ): Boolean {
        // A null encrypted payload is sent as an empty array, and the timeout is the command's
        // actionTimeoutMs. The handler's boolean result tells sendAuthCommandToBike whether to
        // mark auth as executed.
        return bleHandler.executeAction(command.bleActionType, device, command.serviceUuid,
                command.characteristicUuid, command.encryptedData ?: ByteArray(0),
                this.currentCmdBundle.command.settings.actionTimeoutMs,
                characteristicActionCallback, bleErrorCallback)
    }

    /**
     * Sends the auth write built with the current challenge code. On its callback the profile's
     * notifications are enabled, and each enabled result records the auth action's execute half.
     * Every stage clears and re-arms the response timeout, so each gets a full actionTimeoutMs.
     */
    private fun sendAuthCommandToBike(bikeProfile: VanMoofBikeProfile,
                                      deviceCommand: DeviceCommand
    ) {
        try {
            currentCmdBundle.defaultAuthAction.resetFinished()
            val command = bikeProfile.getWriteCommand(deviceCommand,
                    DeviceAction(300, 1), currentChallengeCode)
            currentCmdBundle.activateResponseHandler(currentCmdBundle
                    .command.settings.actionTimeoutMs)

            LogUtil.v(TAG, "sendAuthCommandToBike...")
            synchronized(syncBleAuth) {
                if (executeAction(currentCmdBundle.bleDevice, command, object : CharacteristicActionCallback {
                            override fun onCharacteristicAction(bleActionType: Int, gatt: BluetoothGatt?,
                                                                characteristic: BluetoothGattCharacteristic, status: Int
                            ) {
                                try {
                                    LogUtil.v(TAG, "AUTH write callback, status: " + status +
                                            ", characteristic: " + characteristic.toString() + ", bleActionType: " +
                                            bleActionType)
                                    val setNotificationDataList = bikeProfile.setNotificationDataList
                                    currentCmdBundle.clearResponseTimeout()
                                    currentCmdBundle.activateResponseHandler(currentCmdBundle
                                            .command.settings.actionTimeoutMs)
                                    bleHandler.setNotifications(
                                            currentCmdBundle.bleDevice,
                                            setNotificationDataList,
                                            this@VanMoofModule.currentCmdBundle
                                                    .command.settings.actionTimeoutMs,
                                            true,
                                            object : SetNotificationsCallback {
                                                override fun onSetNotification(bleActionType: Int,
                                                                               enabled: Boolean,
                                                                               gatt: BluetoothGatt?,
                                                                               characteristic: BluetoothGattCharacteristic?,
                                                                               status: Int
                                                ) {
                                                    // clear timeout
                                                    currentCmdBundle.clearResponseTimeout()
                                                    currentCmdBundle.activateResponseHandler(currentCmdBundle
                                                            .command.settings.actionTimeoutMs)

                                                    // wait for data notify
                                                    if (enabled) {
                                                        if (currentCmdBundle.defaultAuthAction
                                                                        .setActionExecuteCallbackReceivedAndCheckCompletelyFinished(true)) {
                                                            // all notifications received and response already finished -> connection ready.
                                                            LogUtil.v(TAG, "all notifications received, isCompletelyFinished -> ON_CONNECTION_READY")

                                                            // stop auth fallback
                                                            currentCmdBundle.stopNotificationSimulator()
                                                            onBleConnectionUpdate(ProgressType.ON_CONNECTION_READY,
                                                                    currentCmdBundle.bleDevice)

                                                        } else {
                                                            // No auth data has arrived yet, so the profile's
                                                            // fallbacks for types 100, 101 and 102 are handed to
                                                            // the bundle's notification simulator with the fixed
                                                            // arguments 1000, 2000 and 3.
                                                            LogUtil.v(TAG, "all notifications received, NOT " +
                                                                    "completelyFinished yet (no notify data received yet), start polling fallback")
                                                            // start auth fallback
                                                            currentCmdBundle.startNotificationSimulator(
                                                                    arrayListOf(
                                                                            bikeProfile.getNotificationFallback(100),
                                                                            bikeProfile.getNotificationFallback(101),
                                                                            bikeProfile.getNotificationFallback(102)),
                                                                    1000,
                                                                    2000,
                                                                    3)
                                                        }
                                                    }
                                                }
                                            })
                                } catch (e: DeviceException) {
                                    currentCmdBundle.finishProgress(e)
                                } catch (e: Exception) {
                                    currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
                                }
                            }
                        })) {
                    // The action is marked executed only when the handler accepted the write, so a
                    // rejected write is never later reported as BLE_AUTH_FAILED on disconnect.
                    currentCmdBundle.defaultAuthAction.setIsExecuted()
                }
            }
        } catch (e: DeviceException) {
            currentCmdBundle.finishProgress(e)
        } catch (e: Exception) {
            currentCmdBundle.finishProgress(DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, e))
        }
    }

    override fun onCommandFinished(command: DeviceCommand?,
                                   progress: DeviceProgress?,
                                   e: DeviceException?) {
    }

    override fun resetDataAfterDeviceDisconnected(): Boolean {
        return true
    }

    /**
     * Inserts a new action built from the shared state-read template's type and value, so the
     * template itself is never placed in the command, then runs the bundle's current action.
     */
    private fun executeCheckBikeWakedUpAction() {
        this.currentCmdBundle.command.insertBeforeCurrentAction(
                DeviceAction(VanMoofUtil.readModuleStateAction.type,
                        VanMoofUtil.readModuleStateAction.value))
        this.currentCmdBundle.executeCurrentAction()
    }

    /**
     * Same pattern as the state read, using the wake-up template.
     */
    private fun executeWakeUpBikeAction() {
        this.currentCmdBundle.command.insertBeforeCurrentAction(
                DeviceAction(VanMoofUtil.wakeUpAction.type,
                        VanMoofUtil.wakeUpAction.value))
        this.currentCmdBundle.executeCurrentAction()
    }

    companion object {
        private var vanMoofModule: VanMoofModule? = null
        @JvmField
        val TAG = BaseUtil.createTag(VanMoofModule::class.java)
        @Synchronized
        fun getInstance(deviceControlApp: DeviceControlApp,
                        appSettings: VanMoofAppSettings?,
                        defaultCommandSettings: DeviceCommandSettings?
        ): VanMoofModule {

            if (vanMoofModule == null) {
                vanMoofModule = VanMoofModule(deviceControlApp, appSettings, defaultCommandSettings)
            }
            return vanMoofModule!!
        }

        val versionCode: Int
            get() = 31

        val versionName: String
            get() = "0.3.1"
    }
}
