/*
 * Drives Extreme-line heaters over BLE for the shared device-control framework, through one
 * instance per process. A scan filters on the heater service; executeCurrentAction writes one
 * command per action and arms a response timeout. Each notification updates the device's
 * ElHeaterData, and when it matches the current action the timeout is cleared; whichever of the
 * write callback and the response reports the action finished moves the bundle to the next action.
 * Most framework hooks are empty.
 */
package com.renrivo.labs.extremelineheater

import android.bluetooth.BluetoothGattCharacteristic
import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.BleDevice
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceData
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceAppSettings
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleReadCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleWriteCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterState.ElHeaterData

/**
 * Extreme-line heaters: a UART-like BLE service; each action writes one ASCII command and is done when the
 * heater's notification shows the expected data (ElHeaterData.checkIfExpectedDataWasSet).
 */
class ElHeaterModule private constructor(
    deviceControlApp: DeviceControlApp,
    appSettings: DeviceAppSettings?,
    defaultCommandSettings: DeviceCommandSettings?
) : DeviceControlModule(ModuleType.ExtremeLineHeater, deviceControlApp, appSettings, defaultCommandSettings) {

    companion object {
        private val TAG = BaseUtil.createTag(ElHeaterModule::class.java)
        /**
         * The scan looks for this service and is given notifyCharacteristicUuid; writes go to
         * whatever characteristic the write command names.
         */
        val serviceUuid: ParcelUuid = ParcelUuid.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e")
        val notifyCharacteristicUuid: ParcelUuid = ParcelUuid.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e")
        private var instance: ElHeaterModule? = null

        @JvmStatic
        @Synchronized
        fun getInstance(deviceControlApp: DeviceControlApp, appSettings: DeviceAppSettings?,
                        defaultCommandSettings: DeviceCommandSettings?): ElHeaterModule {
            // Only the first call's arguments are used; later calls return the same module and
            // ignore theirs.
            return instance ?: ElHeaterModule(deviceControlApp, appSettings, defaultCommandSettings).also { instance = it }
        }
    }

    override fun isSupportedActionType(actionType: Int): Boolean = ElHeaterActionType(actionType).isSupported

    override fun onAddedScanResult(device: Device?) {}

    override fun onExecuteNextCommand(nextCmdBundle: DeviceCommandBundle?, deviceChanged: Boolean) {}

    override fun getDefaultOnlineAuthorizationActions(): List<Int> = ArrayList()

    override fun getEmptyDeviceData(): DeviceData = ElHeaterData()

    override fun onProgressChanged(progressType: ProgressType?, deviceException: DeviceException?) {}

    override fun getNecessaryBleCommandIds(deviceAction: DeviceAction): List<Int> =
        ElHeaterActionType(deviceAction.type).getNecessaryBleCommandIds(deviceAction, 0)

    /**
     * Any device the filtered scan reports is accepted without further checks.
     */
    override fun verifyDeviceFound(bleDevice: BleDevice?): Boolean = true

    override fun startBleScan(command: DeviceCommand) {
        bleHandler.startScan(command.settings, serviceUuid, true, listOf(notifyCharacteristicUuid))
    }

    override fun executeCurrentAction(currentAction: DeviceAction) {
        // Read once into a local so the write callback below keeps using this bundle even if
        // currentCmdBundle changes meanwhile.
        val bundle = currentCmdBundle
        val cmd = ElHeaterBleWriteCommand.getWriteCommand(currentAction, ElHeaterActionType(currentAction.type))
        val timeout = bundle.command.settings.actionTimeoutMs
        // Armed with the same timeout the write uses; onCharacteristicChanged clears it once the
        // expected data arrives.
        bundle.activateResponseHandler(timeout)
        // The callback ignores its four arguments; it reports ON_ACTION_SENT and marks the write
        // done, switching actions only if that completes the action.
        bleHandler.executeAction(1, bundle.bleDevice, cmd.characteristicUuid, cmd.rawData, timeout) { _, _, _, _ ->
            bundle.progressCallback(ProgressType.ON_ACTION_SENT, null)
            if (currentAction.setActionExecuteCallbackReceivedAndCheckCompletelyFinished(true)) bundle.switchToNextAction()
        }
    }

    override fun onCharacteristicChanged(bleDevice: BleDevice, characteristic: BluetoothGattCharacteristic, rawData: ByteArray) {
        // A notification with no command running is ignored.
        val bundle = currentCmdBundle ?: return
        try {
            val readCmd = ElHeaterBleReadCommand(ParcelUuid(characteristic.uuid), rawData)
            // The cast throws if the device data isn't ElHeaterData; that lands in the generic
            // catch and ends the command with PARSE_DATA_ERROR.
            val data = bundle.device.data as ElHeaterData
            if (data.update(readCmd)) onDataChanged(bundle.getCurrentProgress(ProgressType.ON_DATA_CHANGED, null))
            val action = bundle.command.currentAction ?: return
            // Actions without a type or with a code the heater doesn't support are never completed
            // here.
            if (action.type == null || !ElHeaterActionType(action.type).isSupported) return
            if (data.checkIfExpectedDataWasSet(action, ElHeaterActionType(action.type), readCmd)) {
                // Cleared before marking the response so the timeout cannot fail an action whose
                // data has already arrived.
                bundle.clearResponseTimeout()
                if (action.setActionResponseReceivedAndCheckCompletelyFinished(true, false)) bundle.switchToNextAction()
            }
        } catch (e: DeviceException) {
            // A DeviceException from parsing or checking ends the command as it is; any other
            // exception is logged and wrapped as PARSE_DATA_ERROR.
            bundle.finishProgress(e)
        } catch (e: Exception) {
            LogUtil.w(TAG, e, "onCharacteristicChanged failed")
            bundle.finishProgress(DeviceException(ProgressErrorType.PARSE_DATA_ERROR, e))
        }
    }

    override fun onCommandFinished(command: DeviceCommand?, progress: DeviceProgress?, e: DeviceException?) {}

    override fun resetDataAfterDeviceDisconnected(): Boolean = true
}
