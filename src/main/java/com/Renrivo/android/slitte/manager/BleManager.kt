/*
 * Gives an activity two Bluetooth LE paths. Scanning goes through a lazily built DeviceControlApp
 * with an AllDevicesModule: scanAllBleDevices runs a fixed scan command and turns the finished
 * scan result into Blescan.BleDevice messages for the caller. The server path binds
 * BleServerService, and once onServiceConnected stores the service and sets the bound flag, the
 * Wi-Fi scan, Wi-Fi connect and LAN config calls are forwarded to it. Before that they silently do
 * nothing, so bleServer(true) must run and its connection complete first; bleServer(false) unbinds
 * and reports a stopped status.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.webkit.ValueCallback
import com.Renrivo.android.chayns.calls.action.general.BleServerCall
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.BleCommand
import com.Renrivo.android.chayns.calls.data.BleServerResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.ble.BleServerService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.renrivo.android.alldevices.AllDevicesAppSettings
import com.renrivo.android.alldevices.AllDevicesCMD.AllDevicesState.AllDevicesData
import com.renrivo.android.alldevices.AllDevicesModule
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Device
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleMatchMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.BleCommunication.enums.BleScanMode
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandSettings
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceControlApp
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.loggerInterface.LogData
import java.util.ConcurrentModificationException
import unnamed.Blescan

class BleManager(private val activity: Activity) {
    /**
     * Set only in onServiceConnected from the local binder; cleared on disconnect or by
     * bleServer(false).
     */
    private var mBluetoothLeService: BleServerService? = null
    /**
     * Guards every service call and stops a second bind; true from onServiceConnected until unbind
     * or disconnect.
     */
    private var bleServiceBounded = false
    /**
     * Holds the callback last given to bleServer, because binding is asynchronous and
     * onServiceConnected needs it later for initialize.
     */
    private var bleServerCallback: Callback<Any>? = null
    private var deviceControlApp: DeviceControlApp? = null

    /**
     * Both handlers are empty; DeviceControlApp.getInstance requires a receiver, while scan
     * progress arrives through the executeCommand callback instead.
     */
    private val deviceConnectionReceiver: DeviceConnectionReceiver = object : DeviceConnectionReceiver {
        override fun onDataChanged(deviceProgress: DeviceProgress) {}

        override fun onConnectionStateChanged(deviceProgress: DeviceProgress) {}
    }

    /**
     * Builds the DeviceControlApp on the first call and reuses it afterwards; the non-null
     * assertion on SlitteApp.appContext throws if the app context has not been set yet.
     */
    private fun getDeviceControlAppInstance(): DeviceControlApp? {
        if (null == deviceControlApp) {
            val context = SlitteApp.appContext!!
            deviceControlApp = DeviceControlApp.getInstance(context, deviceConnectionReceiver, Log.asLogInstance())

            deviceControlApp?.addModule(
                    AllDevicesModule.getInstance(
                            deviceControlApp!!, AllDevicesAppSettings(30000, ""),
                            DeviceCommandSettings(15000, 10000, 10000, 5000, 5, BleScanMode.LOW_LATENCY, BleMatchMode.AGGRESSIVE, 5, false, 50)
                    )
            )

            deviceControlApp?.setTresholdRestartDeviceHint(0)

            deviceControlApp?.setGlobalCommandFinishedCallback(ChaynsBleDevicesFactory.commandFinishedCallback)
        }
        return deviceControlApp
    }

    /**
     * Returns without ever calling the callback when Bluetooth permission is missing or an
     * exception escapes setup; it receives null only when no DeviceControlApp is available.
     */
    fun scanAllBleDevices(callback: ValueCallback<ArrayList<Blescan.BleDevice>?>) {
        try {
            if (!ProminentDisclosureUtil.wasBluetoothPermissionGranted()) {
                return
            }
            // DeviceCommand.parseString turns this fixed text into the scan command; the embedded
            // newline characters are only whitespace between JSON tokens and do not change the
            // parsed values.
            val JSON_ALL_DEVICES_SCAN_COMMAND = "{" +
                    "    \"actions\": [" +
                    "      {" +
                    "        \"type\": 0," +
                    "        \"value\": 0" +
                    "      }" +
                    "    ]," +
                    "    \"booking\": {" +
                    "      \"beginTimestampMs\": 1," +
                    "      \"deviceId\": \"\"," +
                    "      \"deviceName\": \"\"," +
                    "      \"endTimestampMs\": 1," +
                    "      \"id\": \"0\"\n" +
                    "    },\n" +
                    "    \"currentActionIndex\": 0," +
                    "    \"executedBleReadCommandIds\": []," +
                    "    \"finished\": false," +
                    "    \"moduleType\": \"10\"," +
                    "    \"settings\": {" +
                    "      \"actionPauseMs\": 5," +
                    "      \"actionTimeoutMs\": 5000," +
                    "\n      \"authenticateTimeoutMs\": 15000," +
                    "      \"connectTimeoutMs\": 1000," +
                    "      \"forceAuthentificationRequest\": false," +
                    "      \"matchMode\": 0," +
                    "      \"maxCommandQueueSize\": 5," +
                    "      \"scanMode\": 2," +
                    "      \"scanTimeoutMs\": 5000" +
                    "    }" +
                    "  }"
            val allDevicesScanCommand: DeviceCommand = DeviceCommand.parseString(JSON_ALL_DEVICES_SCAN_COMMAND)
            val deviceControlApp = getDeviceControlAppInstance()
            if (deviceControlApp == null) {
                Log.e(TAG, "ScanAllBleDevices. No DeviceControlApp")
                callback.onReceiveValue(null)
                return
            }
            // Lives outside the progress callback, so devices converted in that callback collect
            // here and the same list is handed to the caller.
            val deviceList = ArrayList<Blescan.BleDevice>()
            // Progress can arrive several times; only the finished or error events trigger
            // conversion, and an error still delivers whatever scanResult holds.
            deviceControlApp.executeCommand(allDevicesScanCommand) { response: DeviceProgress? ->
                try {
                    if (response?.progressType == ProgressType.ON_COMMAND_FINISHED ||
                            response?.progressType == ProgressType.ON_COMMAND_ERROR) {
                        // toMutableList iterates a new copy instead of the library's own
                        // scanResult list.
                        val result: MutableList<Device> = response!!.scanResult.toMutableList()
                        for (device in result) {
                            // Per-device try, so a device that fails to convert is logged and
                            // skipped while the rest are still added.
                            try {
                                val bleDeviceBuilder = Blescan.BleDevice.newBuilder()
                                device.name?.let { bleDeviceBuilder.setDisplayName(it) }
                                device.mac?.let { bleDeviceBuilder.setMacAddress(it) }
                                // Manufacturer and txPower are read only when the device data is
                                // AllDevicesData; otherwise those fields stay unset.
                                val data = if (device.data is AllDevicesData) (device.data as AllDevicesData) else null
                                data?.manufacturer?.let { bleDeviceBuilder.setManufacturerName(it) }
                                // Created only when rssi or txPower exists. Example: rssi -60 with
                                // no txPower gives signalStrength -60 and no measuredPower; with
                                // neither, no BleDeviceScan is attached.
                                var scanPropertiesBuilder: Blescan.BleDeviceScan.Builder? = null
                                device.rssi?.let {
                                    scanPropertiesBuilder = Blescan.BleDeviceScan.newBuilder()
                                    scanPropertiesBuilder!!.signalStrength = it.toInt()
                                }
                                val txPower = if (device.data is AllDevicesData) (device.data as AllDevicesData).txPower else null
                                txPower?.let {
                                    if (null == scanPropertiesBuilder) {
                                        scanPropertiesBuilder = Blescan.BleDeviceScan.newBuilder()
                                    }
                                    scanPropertiesBuilder!!.measuredPower = it.toInt()
                                }
                                if (scanPropertiesBuilder != null) {
                                    bleDeviceBuilder.setBleDeviceScan(scanPropertiesBuilder!!.build())
                                }
                                deviceList.add(bleDeviceBuilder.build())
                            } catch (e: ConcurrentModificationException) {
                                e.printStackTrace()
                                Log.e(TAG, e, "ScanAllBleDevices, Could not add device (ConcurrentModificationException)")
                            } catch (e: Exception) {
                                e.printStackTrace()
                                Log.e(TAG, e, "ScanAllBleDevices. Could not add device")
                            }
                        }
                        // Logs the size of the raw scan result, which can exceed deviceList when
                        // some devices failed to convert.
                        Log.v(TAG, "ScanAllBleDevices. Device result", LogData().add("size", result.size))
                        // The list may be empty if the scan found nothing.
                        callback.onReceiveValue(deviceList)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e, "ScanAllBleDevices. Failed to handle scanResult")
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "ScanAllBleDevices. Failed to scan")
        }
    }

    /**
     * Stores the callback before anything else so an asynchronous connection still uses it. When
     * enabling while SingletonServiceManager.bleServerService is true, it asks the service for
     * connected devices, which does nothing while mBluetoothLeService is null; otherwise it binds
     * once. Disabling always reports STOPPED to a non-null callback, even if nothing was bound.
     */
    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {
        val intent = Intent(activity, BleServerService::class.java)
        bleServerCallback = callback
        if (enabled) {
            if (SingletonServiceManager.bleServerService) {
                mBluetoothLeService?.sendConnectedDevices(callback)
            } else if (!bleServiceBounded) {
                // BIND_AUTO_CREATE starts the service if needed, and the result arrives later in
                // onServiceConnected.
                activity.bindService(intent, mBleServiceConnection, Context.BIND_AUTO_CREATE)
            }
        } else {
            if (bleServiceBounded) {
                // State is cleared here because onServiceDisconnected is not called for a normal
                // unbindService.
                mBluetoothLeService = null
                bleServiceBounded = false
                activity.unbindService(mBleServiceConnection)
            }
            if (callback != null) {
                val bleServerResponse = BleServerResponse()
                bleServerResponse.setBleStatus(BleServerCall.BleServerStatus.STOPPED.getValue())
                callback.callback(bleServerResponse)
            }
        }
    }

    /**
     * When not bound it returns silently and the callback is never called; bleConnectWifi and
     * bleSetLanConfig follow the same rule.
     */
    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) {
        if (!bleServiceBounded) return
        mBluetoothLeService?.startWifiScan(setupKey, callback)
    }

    fun bleConnectWifi(setupKey: String?, ssid: String?, security: Int, key: String?,
                       username: String?, password: String?,
                       callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?) {
        if (bleServiceBounded) {
            mBluetoothLeService?.bleConnectWifi(setupKey, ssid, security, key, username, password, callback)
        }
    }

    fun bleSetLanConfig(setupKey: String?, activeDhcp: Boolean, ipAddress: String?, defaultGateway: String?,
                        dnsServer: String?, subnetMask: String?, callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?) {
        if (bleServiceBounded) {
            // Bundles the DHCP flag and static addresses into the form the service expects.
            val lanConfiguration = BleCommand.LanConfiguration(activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask)
            mBluetoothLeService?.bleSetLanConfig(setupKey, lanConfiguration, callback)
        }
    }

    private val mBleServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, service: IBinder) {
            // The flag is set even when the binder is not a LocalBinder, so later calls pass the
            // guard but do nothing through the null service.
            bleServiceBounded = true
            mBluetoothLeService = if (service is BleServerService.LocalBinder) {
                service.getService()
            } else {
                null
            }
            // Initialization gets the activity and the stored server callback; a null service or a
            // failed initialize is only logged, and a non-null service stays assigned.
            if (mBluetoothLeService == null || !mBluetoothLeService!!.initialize(activity, bleServerCallback)) {
                Log.w("BleScanService", "Unable to initialize Bluetooth")
            }
        }

        // Runs when the connection to the service is lost; clearing both fields makes later calls
        // do nothing until bleServer binds again.
        override fun onServiceDisconnected(componentName: ComponentName) {
            mBluetoothLeService = null
            bleServiceBounded = false
        }
    }

    companion object {
        val TAG = BleManager::class.java.simpleName
    }
}
