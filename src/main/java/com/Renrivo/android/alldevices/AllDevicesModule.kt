package com.renrivo.android.alldevices

import android.bluetooth.BluetoothGattCharacteristic
import com.Renrivo.android.helpers.StaticMethods
import com.renrivo.android.alldevices.AllDevicesCMD.AllDevicesState.AllDevicesData
import com.renrivo.android.alldevices.AllDevicesCMD.Enum.AllDevicesActionType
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
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil

/**
 * Handles general BLE scanning for all nearby devices.
 */
class AllDevicesModule private constructor(
    deviceControlApp: DeviceControlApp?,
    appSettings: AllDevicesAppSettings?,
    defaultCommandSettings: DeviceCommandSettings?
) : DeviceControlModule(
    ModuleType.AllDevices,
    deviceControlApp,
    appSettings,
    defaultCommandSettings
) {

    companion object {
        @Synchronized
        fun getInstance(
            deviceControlApp: DeviceControlApp?,
            appSettings: AllDevicesAppSettings?,
            defaultCommandSettings: DeviceCommandSettings?
        ): AllDevicesModule? {
            if (null == instance) {
                instance = AllDevicesModule(
                    deviceControlApp,
                    appSettings,
                    defaultCommandSettings
                )
            }
            return instance
        }
        private val TAG = BaseUtil.createTag(
            AllDevicesModule::class.java
        )
        private var instance: AllDevicesModule? = null
    }


    override fun startBleScan(command: DeviceCommand) {
        val settings = command.settings
        settings.isRefreshFoundDevices = false
        bleHandler.startScan(
            settings,
            null,
            false,
            null
        )
    }

    override fun getEmptyDeviceData(): DeviceData? {
        return AllDevicesData()
    }



    /**
     * Check if a [DeviceAction] type is supported by this module.
     *
     * @param actionType is the [DeviceAction] type.
     * @return whether the [DeviceAction] type is or is not supported.
     * @see DeviceActionType
     */
    override fun isSupportedActionType(actionType: Int): Boolean {
        return AllDevicesActionType(actionType).isSupported
    }

    /**
     * Returns a list of BLE command IDs which are necessary for the given [DeviceAction].
     *
     * @return ArrayList of BLE command IDs.
     */
    override fun getNecessaryBleCommandIds(deviceAction: DeviceAction): List<Int> {
        return AllDevicesActionType(deviceAction.type!!).getNecessaryBleCommandIds(
            deviceAction,
            0
        )
    }

    /**
     * Verifies if the found device meets the requirements of that module.
     *
     * @param bleDevice is the [BleDevice] wrapping the found BLE device, which shall be used for the execution.
     * @return whether the found device meets the requirements or not.
     */
    override fun verifyDeviceFound(bleDevice: BleDevice?): Boolean {
        return true
    }

    /** @see DeviceControlModule.onAddedScanResult
     */
    override fun onAddedScanResult(device: Device?) {
    }

    override fun executeCurrentAction(currentAction: DeviceAction) {
    }

    /** @see DeviceControlModule.resetDataAfterDeviceDisconnected
     */
    override fun resetDataAfterDeviceDisconnected(): Boolean {
        return true
    }

    /** @see DeviceControlModule.onCharacteristicChanged
     */
    override fun onCharacteristicChanged(
        hwBleDevice: BleDevice?,
        readCharacteristic: BluetoothGattCharacteristic,
        rawData: ByteArray
    ) {
    }


    /**
     * Get a default list of [DeviceAction] types, with which an online authorization should be performed.
     *
     * @return a List of [DeviceAction] types.
     */
    override fun getDefaultOnlineAuthorizationActions(): List<Int>? {
        return ArrayList()
    }

    /**
     * When the current [DeviceAction] gets executed, start or continue the next command.
     *
     * @param nextCmdBundle The managed subsequent [DeviceCommand]s which should now be executed.
     * @param deviceChanged Whether the next command runs on another device than the last one.
     */
    override fun onExecuteNextCommand(nextCmdBundle: DeviceCommandBundle?, deviceChanged: Boolean) {
    }




    override fun onCommandFinished(command: DeviceCommand?, progress: DeviceProgress?, e: DeviceException?) {
        try {
            //check if something was found
            val nearbyBleDevices = progress?.scanResult
            if(nearbyBleDevices.isNullOrEmpty()) {
                //no ble device found
                if (!currentCmdBundle!!.isBleScanWasStarted) {
                    //ble scan wasn't even started
                    LogUtil.v(
                        TAG,
                        "no ble device found, but ble scan was not started"
                    )
                    return
                }
                if (progress?.progressType === ProgressType.ON_COMMAND_FINISHED
                    || (null != progress && null != progress.deviceException
                            && progress.deviceException?.exceptionType == ProgressErrorType.DEVICE_NOT_FOUND)
                ) {
                    if (StaticMethods.isLocationEnabled(context)) {
                        //no ble device found (location is enabled)
                        val deviceControlApp = DeviceControlApp.getInstanceIfExists()
                        deviceControlApp?.increaseBleDevicesNotFound()
                        LogUtil.w(TAG, e, "no ble device found")
                    } else {
                        //no ble device found (location is disabled)
                        LogUtil.w(
                            TAG,
                            e,
                            "no ble device found (location is disabled)"
                        )
                    }
                    return
                }
            }
        } catch (ex: Exception) {
            LogUtil.w(
                TAG,
                ex,
                "error in onCommandFinished()"
            )
        }
    }

    /** @see DeviceControlModule.onProgressChanged
     */
    override fun onProgressChanged(
        progressType: ProgressType?,
        deviceException: DeviceException?
    ) {
    }


}
