/*
 * Drives one command bundle at a time through the shared device module. executeCurrentAction
 * writes the action and starts a response timer. onCharacteristicChanged gathers the lock's answer
 * into the device's ViansLockData and advances once the action reports itself completely finished.
 * Across bundles, a per-lock cache keeps the next free fingerprint index, fed by fingerprint lists
 * and by completed learnings. The module itself signals that a connection is ready, right after
 * connecting.
 */
package com.renrivo.labs.vianslock

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.le.ScanRecord
import android.os.Handler
import android.os.Looper
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice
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
import com.renrivo.labs.vianslock.ViansLockCmd.Enum.ViansLockActionType
import com.renrivo.labs.vianslock.ViansLockCmd.ViansLockBleWriteCommand
import com.renrivo.labs.vianslock.ViansLockState.ViansLockData

/**
 * Vians locks: found by their advertising (ViansLockUtil.parseDeviceInfo); each action writes one scrambled
 * command (ViansLockBleWriteCommand) to the write characteristic, and the lock's answer, which may come in
 * several notifications, is gathered and parsed by ViansLockData.updateByDeviceAction.
 * Password (300) and key (301, 302, 303) actions only carry values for the other actions and send nothing.
 */
class ViansLockModule private constructor(
    deviceControlApp: DeviceControlApp,
    appSettings: DeviceAppSettings?,
    defaultCommandSettings: DeviceCommandSettings?
) : DeviceControlModule(ModuleType.ViansLock, deviceControlApp, appSettings, defaultCommandSettings) {

    companion object {
        private val TAG = BaseUtil.createTag(ViansLockModule::class.java)
        private const val FINGERPRINT_INDEX_CACHE_S = 300
        private var instance: ViansLockModule? = null

        @JvmStatic
        @Synchronized
        fun getInstance(deviceControlApp: DeviceControlApp, appSettings: DeviceAppSettings?,
                        defaultCommandSettings: DeviceCommandSettings?): ViansLockModule {
            // The first call creates the module; later calls return that same module and ignore
            // their arguments.
            return instance ?: ViansLockModule(deviceControlApp, appSettings, defaultCommandSettings).also { instance = it }
        }
    }

    /**
     * Lives as long as the singleton, so an index learned in one command is reused by later
     * commands for the same lock.
     */
    private val cache = ViansLockCache(FINGERPRINT_INDEX_CACHE_S)
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        // Runs once with the singleton, before this module handles any lock answer.
        ViansLockUtil.registerGsonTypeAdapters()
    }

    override fun isSupportedActionType(actionType: Int): Boolean = ViansLockActionType(actionType).isSupported

    /**
     * Only the raw advertising bytes are checked: a device is taken whenever parseDeviceInfo can
     * read them.
     */
    override fun verifyScanRecord(device: BluetoothDevice?, scanRecord: ScanRecord?, scanRecordBytes: ByteArray?): Boolean =
        scanRecordBytes != null && ViansLockUtil.parseDeviceInfo(scanRecordBytes) != null

    override fun onAddedScanResult(device: Device?) {}

    override fun onExecuteNextCommand(nextCmdBundle: DeviceCommandBundle?, deviceChanged: Boolean) {}

    override fun getDefaultOnlineAuthorizationActions(): List<Int> = ArrayList()

    override fun getEmptyDeviceData(): DeviceData = ViansLockData()

    /** The password action makes the connection one that needs a BLE login; the lock has none, so it is ready once connected. */
    override fun onProgressChanged(progressType: ProgressType?, deviceException: DeviceException?) {
        // Only a plain connect matters here; every other progress type is ignored.
        if (progressType != ProgressType.ON_CONNECTED) return
        val bundle = currentCmdBundle ?: return
        // Posted to the main thread and skipped if another bundle has become current meanwhile, so
        // a late post never reports readiness for a bundle that is no longer running.
        mainHandler.post { if (currentCmdBundle === bundle) onBleConnectionUpdate(ProgressType.ON_CONNECTION_READY, bundle.bleDevice) }
    }

    override fun getNecessaryBleCommandIds(deviceAction: DeviceAction): List<Int> =
        ViansLockActionType(deviceAction.type).getNecessaryBleCommandIds(deviceAction, 0)

    override fun verifyDeviceFound(bleDevice: BleDevice?): Boolean = true

    override fun startBleScan(command: DeviceCommand) {
        bleHandler.startScan(command.settings, ViansLockUtil.serviceUuidDevice, true, ViansLockUtil.notifyCharacteristics)
    }

    override fun executeCurrentAction(currentAction: DeviceAction) {
        val bundle = currentCmdBundle
        val data = bundle.device.data as ViansLockData
        // Cleared first, so nothing from the previous action's answer is read as this action's.
        data.resetResponseProperties()
        // Must run before the write is built, because it fixes the index that the write and the
        // later name update use.
        if (currentAction.type == ViansLockActionType.SAVE_FINGERPRINT) setFingerprintIndex(bundle, currentAction, data)
        val cmd = ViansLockBleWriteCommand.getWriteCommand(bundle.command, currentAction, ViansLockActionType(currentAction.type), bundle)
        // With nothing written there is nothing to wait for, so the bundle moves on at once
        // without a timer.
        if (cmd == null) {
            bundle.switchToNextAction()
            return
        }
        val timeout = bundle.command.settings.actionTimeoutMs
        bundle.activateResponseHandler(timeout)
        // The bundle advances from this callback only if the action then counts as completely
        // finished, for example when its answer already came.
        bleHandler.executeAction(1, bundle.bleDevice, cmd.characteristicUuid, cmd.rawData, timeout) { _, _, _, _ ->
            bundle.progressCallback(ProgressType.ON_ACTION_SENT, null)
            if (currentAction.setActionExecuteCallbackReceivedAndCheckCompletelyFinished(true)) bundle.switchToNextAction()
        }
    }

    /** A fingerprint to add (index < 0) takes the lock's next free index, known from its fingerprint list. */
    private fun setFingerprintIndex(bundle: DeviceCommandBundle, action: DeviceAction, data: ViansLockData) {
        // A missing value counts as -1, so it also asks for a new index.
        var index = action.value ?: -1
        if (index < 0) {
            // The cached index for this lock comes first; if it is negative, the index last parsed
            // into data is used instead.
            index = cache.getNextFreeFingerprintIndex(ViansLockUtil.getLockId(bundle))
            if (index < 0) index = data.nextFreeFingerprintIndex
            ViansLockUtil.validateKeyIndex(index)
            action.value = index
        }
        // Runs for given and chosen indices alike, so the name update in the same command targets
        // this fingerprint.
        ViansLockUtil.replaceIndexInUpdateFingerprintNameCommand(bundle.command, index)
        // Kept so the cache can move past this index once learning succeeds.
        data.addedFingerprintIndex = index
    }

    override fun onCharacteristicChanged(bleDevice: BleDevice, characteristic: BluetoothGattCharacteristic, rawData: ByteArray) {
        val bundle = currentCmdBundle ?: return
        try {
            val action = bundle.command.currentAction ?: return
            if (action.type == null || !ViansLockActionType(action.type).isSupported) return
            val data = bundle.device.data as ViansLockData
            val payload = data.updateResponseStream(rawData)
            // Each chunk adds to the answer gathered so far. A false result from the parse means
            // no update for the action yet, so the bundle keeps waiting.
            if (!data.updateByDeviceAction(action, payload, bundle)) return
            onDataChanged(bundle.getCurrentProgress(ProgressType.ON_DATA_CHANGED, null))
            // Only an explicit false fails the bundle; a null status lets the action go on.
            if (data.operationSuccessful == false) {
                bundle.finishProgress(DeviceException(ProgressErrorType.BLE_EXECUTE_ACTION_FAILED,
                    "lock error ${data.vendorErrorCode}: ${data.vendorErrorMessage}"))
                return
            }
            val lockId = ViansLockUtil.getLockId(bundle)
            when (action.type) {
                // A fresh list resets this lock's cached next free index.
                ViansLockActionType.GET_SAVED_FINGERPRINT_LIST -> cache.setNextFreeFingerprintIndex(lockId, data.nextFreeFingerprintIndex)
                ViansLockActionType.SAVE_FINGERPRINT -> {
                    // the finger is laid on several times; the action is done when the lock has learned it
                    if ((data.learnedFingerprintCount ?: 0) < ViansLockUtil.requiredFingerprintLearningCount) {
                        // Each learning step restarts the timer, so the wait for the next answer
                        // begins anew; a null count is taken as 0.
                        bundle.activateResponseHandler(bundle.command.settings.actionTimeoutMs)
                        return
                    }
                    // After learning, the cache holds the index following the added one, so the
                    // next save picks another slot without a new list read.
                    cache.setNextFreeFingerprintIndex(lockId, ViansLockUtil.increaseFingerprintIndex(data.addedFingerprintIndex))
                }
            }
            // Cleared before completion, so the timer cannot end an action that has already
            // finished.
            bundle.clearResponseTimeout()
            if (action.setActionResponseReceivedAndCheckCompletelyFinished(true, false)) bundle.switchToNextAction()
        } catch (e: DeviceException) {
            bundle.finishProgress(e)
        } catch (e: Exception) {
            LogUtil.w(TAG, e, "onCharacteristicChanged failed")
            bundle.finishProgress(DeviceException(ProgressErrorType.PARSE_DATA_ERROR, e))
        }
    }

    override fun onCommandFinished(command: DeviceCommand?, progress: DeviceProgress?, e: DeviceException?) {}

    override fun resetDataAfterDeviceDisconnected(): Boolean = true
}
