/*
 * Hosts a GATT server that setup devices reach through a service derived from their setup key. A
 * bound client must call initialize first. Each command call then creates or reuses that key's
 * service, starts advertising it, and pushes the encoded command as a notification on the command
 * characteristic. If the device has not enabled notifications yet, the command is parked until it
 * does. Device writes are decoded into BleResult, kept per device address, and routed by command
 * number to the callback of the latest request of that kind. Unbinding or destruction closes
 * everything and reports STOPPED once.
 */
package com.Renrivo.android.slitte.ble

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Service
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.ParcelUuid
import com.Renrivo.android.chayns.calls.action.general.BleServerCall
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.BleCommand
import com.Renrivo.android.chayns.calls.data.BleResult
import com.Renrivo.android.chayns.calls.data.BleServerResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.renrivo.javaLogger.Log
import java.util.UUID

/**
 * BLE server for setting up devices: the phone hosts a GATT service whose UUID ends with the
 * device's setup key (hex of its ASCII); the device connects, receives the commands
 * (BleBinaryEncrypter) by notification and writes its results (BleBinaryDecrypter) back.
 * Bound by slitte/manager/BleManager.
 */
@SuppressLint("MissingPermission")
class BleServerService : Service() {

    inner class LocalBinder : Binder() {
        fun getService(): BleServerService = this@BleServerService
    }

    private val binder = LocalBinder()
    /**
     * Set only when initialize succeeds.
     */
    private var bluetoothManager: BluetoothManager? = null
    private var gattServer: BluetoothGattServer? = null
    private var statusCallback: Callback<Any>? = null
    private var wifiScanCallback: Callback<Any>? = null
    /**
     * There is one callback per command kind. A new request replaces the earlier callback, so
     * results reach the latest caller.
     */
    private var wifiConnectCallback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>? = null
    private var lanConfigCallback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>? = null
    /**
     * Keyed by service UUID string; entries live until close.
     */
    private val services = HashMap<String, BluetoothGattService>()
    /**
     * Maps a service UUID to the device that enabled notifications on it. Every access holds the
     * pendingCommands lock.
     */
    private val subscribed = HashMap<String, BluetoothDevice>()
    /**
     * Keyed by device address. Insertion order makes sendConnectedDevices report devices in the
     * order their first result arrived.
     */
    private val lastResults = LinkedHashMap<String, BleResult>()
    /**
     * Holds at most one unsent command per service; a newer command overwrites an older unsent
     * one.
     */
    private val pendingCommands = HashMap<String, ByteArray>()
    private val advertiseCallbacks = HashMap<String, AdvertiseCallback>()

    /**
     * The per-service advertise callbacks forward their failures to this logger.
     */
    private val advertiseCallback = object : AdvertiseCallback() {
        override fun onStartFailure(errorCode: Int) {
            Log.w(TAG, "advertising failed: $errorCode")
        }
    }

    override fun onBind(intent: Intent): IBinder = binder

    override fun onUnbind(intent: Intent?): Boolean {
        // The server lives only while a client is bound.
        close()
        return super.onUnbind(intent)
    }

    override fun onDestroy() {
        close()
        super.onDestroy()
    }

    /** Opens the GATT server; false when the device has no usable Bluetooth. */
    fun initialize(activity: Activity, callback: Callback<Any>?): Boolean {
        statusCallback = callback
        val manager = activity.getSystemService(BLUETOOTH_SERVICE) as BluetoothManager?
        val server = if (manager?.adapter?.isEnabled == true) manager.openGattServer(this, gattCallback) else null
        if (server == null) {
            sendStatus(BleServerCall.BleServerStatus.FAILED.getValue())
            return false
        }
        bluetoothManager = manager
        gattServer = server
        // This flag lets close report STOPPED only after a successful start, and only once.
        SingletonServiceManager.bleServerService = true
        sendStatus(BleServerCall.BleServerStatus.STARTED.getValue())
        return true
    }

    /** Reports the devices connected to the server (their last result), or the server state if none. */
    fun sendConnectedDevices(callback: Callback<Any>?) {
        if (callback == null) return
        // The values are copied under the lock so the callbacks run without holding it.
        val results = synchronized(lastResults) { lastResults.values.toList() }
        if (results.isEmpty()) {
            // With no results yet, exactly one STARTED response is sent.
            callback.callback(BleServerResponse().apply { setBleStatus(BleServerCall.BleServerStatus.STARTED.getValue()) })
        } else {
            results.forEach { callback.callback(it) }
        }
    }

    fun startWifiScan(setupKey: String?, callback: Callback<Any>?) {
        wifiScanCallback = callback
        sendCommand(setupKey, BleCommand(CMD_WIFI_SCAN, null, null))
    }

    fun bleConnectWifi(setupKey: String?, ssid: String?, security: Int, key: String?, username: String?, password: String?,
                       callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?) {
        wifiConnectCallback = callback
        sendCommand(setupKey, BleCommand(CMD_CONNECT_WIFI, BleCommand.WifiConfiguration(security, ssid, key, username, password), null))
    }

    fun bleSetLanConfig(setupKey: String?, lanConfiguration: BleCommand.LanConfiguration,
                        callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?) {
        lanConfigCallback = callback
        sendCommand(setupKey, BleCommand(CMD_SET_LAN_CONFIG, null, lanConfiguration))
    }

    /** Sends the command to the device of setupKey at once if it listens, else when it subscribes. */
    private fun sendCommand(setupKey: String?, command: BleCommand) {
        // A null key or one that is not six characters long drops the command silently, though the
        // request's callback has already been replaced.
        val serviceUuid = serviceUuid(setupKey) ?: return
        val data = try {
            BleBinaryEncrypter.parseBleCommandToBinary(command)
        } catch (e: Exception) {
            Log.w(TAG, e, "invalid command")
            return
        }
        // The service must exist and be advertised before delivery, or the device has nothing to
        // subscribe to.
        ensureService(serviceUuid)
        synchronized(pendingCommands) {
            val device = subscribed[serviceUuid]
            // A failed notification is parked like an absent subscriber and retried on the next
            // subscription.
            if (device == null || !notify(serviceUuid, device, data)) {
                pendingCommands[serviceUuid] = data
            }
        }
    }

    private fun ensureService(serviceUuid: String) {
        // Each service, and its advertisement, is created once per key while the server is open.
        if (services.containsKey(serviceUuid)) return
        val service = BluetoothGattService(UUID.fromString(serviceUuid), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        // The device receives commands by notification on this characteristic and writes its
        // results back to it.
        val characteristic = BluetoothGattCharacteristic(COMMAND_CHARACTERISTIC,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_WRITE,
            BluetoothGattCharacteristic.PERMISSION_WRITE)
        // This is the standard client configuration descriptor; the device writes to it to enable
        // notifications, which onDescriptorWriteRequest handles.
        characteristic.addDescriptor(BluetoothGattDescriptor(CLIENT_CONFIG,
            BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(characteristic)
        gattServer?.addService(service)
        services[serviceUuid] = service
        // Each service gets its own callback object so close can stop each advertisement
        // individually.
        val callback = object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) = advertiseCallback.onStartFailure(errorCode)
        }
        advertiseCallbacks[serviceUuid] = callback
        bluetoothManager?.adapter?.bluetoothLeAdvertiser?.startAdvertising(
            AdvertiseSettings.Builder().setConnectable(true).build(),
            AdvertiseData.Builder().addServiceUuid(ParcelUuid.fromString(serviceUuid)).build(),
            callback)
    }

    private fun notify(serviceUuid: String, device: BluetoothDevice, data: ByteArray): Boolean {
        val characteristic = services[serviceUuid]?.getCharacteristic(COMMAND_CHARACTERISTIC) ?: return false
        // The deprecated value-setting API is used. Passing false below sends a notification
        // rather than an indication.
        @Suppress("DEPRECATION")
        characteristic.value = data
        @Suppress("DEPRECATION")
        return gattServer?.notifyCharacteristicChanged(device, characteristic, false) == true
    }

    private val gattCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Removes every service this device was subscribed to, under the same lock that
                // sendCommand uses.
                synchronized(pendingCommands) { subscribed.entries.removeAll { it.value.address == device.address } }
                synchronized(lastResults) { lastResults.remove(device.address) }
            }
        }

        override fun onDescriptorWriteRequest(device: BluetoothDevice, requestId: Int, descriptor: BluetoothGattDescriptor,
                                              preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?) {
            val serviceUuid = descriptor.characteristic.service.uuid.toString()
            // The written value is echoed back as a success response before it is checked.
            if (responseNeeded) gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            // Only the enable-notification value subscribes the device; any other value changes
            // nothing here.
            if (value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                synchronized(pendingCommands) {
                    subscribed[serviceUuid] = device
                    // Delivers a parked command at once; if that fails, it is parked again.
                    pendingCommands.remove(serviceUuid)?.let {
                        if (!notify(serviceUuid, device, it)) pendingCommands[serviceUuid] = it
                    }
                }
            }
        }

        override fun onCharacteristicWriteRequest(device: BluetoothDevice, requestId: Int, characteristic: BluetoothGattCharacteristic,
                                                  preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?) {
            // The response goes out before decoding, even when decoding yields nothing.
            if (responseNeeded) gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            // A null value or a null decode result ends the handling without storing or routing
            // anything.
            val result = value?.let { BleBinaryDecrypter(1).decryptBinaryToBleResult(it) } ?: return
            synchronized(lastResults) { lastResults[device.address] = result }
            handleResult(result)
        }
    }

    private fun handleResult(result: BleResult) {
        when (result.command) {
            CMD_WIFI_SCAN -> wifiScanCallback?.callback(result)
            // Success means a result code equal to RESULT_OK. For example, result 0 gives (true,
            // 0) and result 5 gives (false, 5).
            CMD_CONNECT_WIFI -> wifiConnectCallback?.callback(BleWifiConnectCall.BleConnectWifiCallResponse(result.result == RESULT_OK, result.result))
            CMD_SET_LAN_CONFIG -> lanConfigCallback?.callback(SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse(result.result == RESULT_OK, result.result))
            else -> statusCallback?.callback(result)
        }
    }

    private fun sendStatus(status: Int) {
        statusCallback?.callback(BleServerResponse().apply { setBleStatus(status) })
    }

    private fun close() {
        // Stops the shared callback and then each per-service advertisement.
        bluetoothManager?.adapter?.bluetoothLeAdvertiser?.stopAdvertising(advertiseCallback)
        advertiseCallbacks.values.forEach { bluetoothManager?.adapter?.bluetoothLeAdvertiser?.stopAdvertising(it) }
        advertiseCallbacks.clear()
        gattServer?.close()
        gattServer = null
        services.clear()
        // Subscriptions and pending commands are cleared together under their shared lock.
        synchronized(pendingCommands) {
            subscribed.clear()
            pendingCommands.clear()
        }
        synchronized(lastResults) { lastResults.clear() }
        if (SingletonServiceManager.bleServerService) {
            SingletonServiceManager.bleServerService = false
            sendStatus(BleServerCall.BleServerStatus.STOPPED.getValue())
        }
    }

    companion object {
        val TAG: String = BleServerService::class.java.simpleName
        private const val SERVICE_UUID_PREFIX = "7a3e7a72-5bdb-405c-bc19-"
        private val COMMAND_CHARACTERISTIC: UUID = UUID.fromString("7a3e7a72-5bdb-405c-bc19-000000000001")
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        private const val CMD_WIFI_SCAN = 1
        private const val CMD_CONNECT_WIFI = 2
        private const val CMD_SET_LAN_CONFIG = 3
        private const val RESULT_OK = 0

        /** Service UUID of the device with this 6-character setup key (as SlitteApp.bleServiceUuid). */
        private fun serviceUuid(setupKey: String?): String? {
            // Any other length yields no service, so the command is dropped.
            if (setupKey == null || setupKey.length != 6) return null
            // Each character becomes the hex of its code. For example, "ABC123" gives 41 42 43 31
            // 32 33, which is twelve hex digits and fills the last group of the UUID. Characters
            // with codes below 0x10 or above 0xFF give a different number of digits.
            return SERVICE_UUID_PREFIX + setupKey.map { Integer.toHexString(it.code) }.joinToString("")
        }
    }
}
