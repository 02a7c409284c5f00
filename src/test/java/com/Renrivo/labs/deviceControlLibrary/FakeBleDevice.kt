/*
 * Simulates one BLE peripheral on top of Robolectric's Bluetooth shadows. The constructor
 * registers a GATT connection interceptor on the shadowed device. When the library connects, the
 * interceptor stores the gatt, wraps the library's callback in Recorder, and makes the services
 * discoverable with notifications allowed. advertise waits for the library's scan callback and
 * hands it a ScanResult built by scanRecord. Recorder copies each characteristic write into
 * written and pending, and runUntil drains pending into onWrite on the test thread while idling
 * the main looper, so replies sent through notify reach the library from there. A typical order is
 * advertise, runUntil { gatt != null }, acceptConnection, then runUntil on the expected progress.
 */
package com.renrivo.labs.deviceControlLibrary

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.renrivo.android.alldevices.AllDevicesModule
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceBle.DeviceConnectionReceiver
import com.renrivo.labs.extremelineheater.ElHeaterModule
import com.renrivo.labs.vanmoof.VanMoofModule
import com.renrivo.labs.vianslock.ViansLockModule
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A BLE device for tests, on Robolectric's Bluetooth shadows: it advertises, accepts the GATT connection with
 * its services, and answers each write of the app through [onWrite].
 */
class FakeBleDevice(val mac: String, private val name: String, private val advertisedService: UUID?, vararg services: BluetoothGattService) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    /**
     * Null until the library opens a connection; acceptConnection and notify need it set.
     */
    var gatt: BluetoothGatt? = null
    /**
     * Full history of writes as (characteristic UUID, bytes), in order; pending below holds only
     * those not yet answered.
     */
    val written = CopyOnWriteArrayList<Pair<UUID, ByteArray>>()
    /**
     * Defaults to ignoring every write.
     */
    var onWrite: (UUID, ByteArray) -> Unit = { _, _ -> }

    init {
        shadowOf(device).setName(name)
        // Runs when the library connects. Swapping the shadow's gattCallback for a Recorder puts
        // the fake between the shadow's events and the library's callback.
        shadowOf(device).setGattConnectionInterceptor { g -> gatt = g; shadowOf(g).gattCallback = Recorder(shadowOf(g).gattCallback); services.forEach { s ->
            shadowOf(g).addDiscoverableService(s)
            // Notification is allowed only for characteristics with PROPERTY_NOTIFY.
            s.characteristics.filter { it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0 }.forEach { shadowOf(g).allowCharacteristicNotification(it) }
        } }
    }

    fun scanRecord(extra: ByteArray = ByteArray(0)): ByteArray {
        // A complete-local-name AD structure (type 0x09) whose length byte counts the name plus
        // the type byte. extra is appended raw, so it must already consist of whole AD structures.
        var bytes = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray() + extra
        if (advertisedService != null) {
            // A 128-bit UUID is sent little-endian: the least significant long first, each long
            // byte-reversed. The length of 17 is the 0x07 type (complete list of 128-bit service
            // UUIDs) plus 16 bytes.
            val b = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN)
            b.putLong(advertisedService.leastSignificantBits).putLong(advertisedService.mostSignificantBits)
            bytes += byteArrayOf(17, 0x07) + b.array()
        }
        return bytes
    }

    /** Waits for the library's scan, then reports this device to it. */
    fun advertise(rssi: Int = -60, extra: ByteArray = ByteArray(0)) {
        // Callback type 1 is ScanSettings.CALLBACK_TYPE_ALL_MATCHES.
        scanCallback().onScanResult(ScanSettingsCallbackType, ScanResult(device, ScanRecord.parseFromBytes(scanRecord(extra)), rssi, 0))
    }

    /** Accepts the connection the library asked for; services, notifications and the first action follow. */
    fun acceptConnection() {
        // The shadow reports the connection through Recorder to the library, which then goes on to
        // discover services.
        shadowOf(gatt!!).notifyConnection(mac)
    }

    fun notify(characteristic: BluetoothGattCharacteristic, value: ByteArray) {
        // Sets the value first, because the callback passes only the characteristic and the
        // library reads the value from it.
        characteristic.value = value
        shadowOf(gatt!!).gattCallback.onCharacteristicChanged(gatt, characteristic)
    }

    /** Runs the main looper and answers new writes until the condition holds (or about 10 s of fake time pass). */
    fun runUntil(condition: () -> Boolean) {
        // the library works on its own threads too: wait for them in real time, up to ten seconds
        val deadline = System.currentTimeMillis() + 10_000
        // Returns without error when the deadline passes, so the caller's own assertions report
        // the failure.
        while (System.currentTimeMillis() < deadline) {
            if (condition()) return
            // Answers writes on the test thread in the order they were made; onWrite may call
            // notify, which feeds the library synchronously.
            while (pending.isNotEmpty()) pending.removeAt(0).let { onWrite(it.first, it.second) }
            // Each round advances 10 ms of fake main-looper time and sleeps 1 ms in real time, so
            // both looper tasks and library threads make progress.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            Thread.sleep(1)
        }
    }

    /**
     * Declared after the init block, but it is only used by Recorder callbacks, which run after
     * construction.
     */
    private val pending = CopyOnWriteArrayList<Pair<UUID, ByteArray>>()

    /** Passes the GATT events on to the library and notes each characteristic write. */
    private inner class Recorder(private val app: BluetoothGattCallback) : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, state: Int) = app.onConnectionStateChange(g, status, state)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app.onServicesDiscovered(g, status)
        override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app.onDescriptorWrite(g, d, status)
        @Deprecated("") override fun onCharacteristicRead(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) = app.onCharacteristicRead(g, c, status)
        @Deprecated("") override fun onCharacteristicChanged(g: BluetoothGatt, c: BluetoothGattCharacteristic) = app.onCharacteristicChanged(g, c)
        override fun onCharacteristicWrite(g: BluetoothGatt, c: BluetoothGattCharacteristic, status: Int) {
            // Clones the value so later changes to the characteristic do not alter the recorded
            // bytes.
            val entry = c.uuid to c.value.clone()
            written.add(entry)
            pending.add(entry)
            // The write is recorded before the library hears of it, so a reply triggered by that
            // write finds the write already in written.
            app.onCharacteristicWrite(g, c, status)
        }
    }

    companion object {
        private const val ScanSettingsCallbackType = 1
        /**
         * The standard Client Characteristic Configuration descriptor.
         */
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun characteristic(uuid: String, properties: Int, value: ByteArray? = null) =
            BluetoothGattCharacteristic(UUID.fromString(uuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0) {
                    // Notify characteristics get a CCCD, which the library can write to enable
                    // notifications.
                    addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
                }
                if (value != null) this.value = value
            }

        fun service(uuid: String, vararg characteristics: BluetoothGattCharacteristic) =
            BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                characteristics.forEach { addCharacteristic(it) }
            }

        private fun scanCallback(): ScanCallback {
            val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
            // Polls about five seconds (500 × 10 ms) for the library to register a scan callback,
            // and takes the first one registered.
            repeat(500) {
                shadowOf(scanner).scanCallbacks.firstOrNull()?.let { return it }
                Thread.sleep(10)
            }
            throw AssertionError("no scan started")
        }

        /** A fresh DeviceControlApp with Bluetooth on and its permissions granted. */
        fun newApp(progressOfReceiver: MutableList<DeviceProgress> = ArrayList()): DeviceControlApp {
            // Clears static singleton fields through reflection, so each getInstance call builds
            // fresh objects instead of reusing state from an earlier test; the field names must
            // match those classes.
            listOf(DeviceControlApp::class.java to "deviceControlApp", AllDevicesModule::class.java to "instance",
                ElHeaterModule::class.java to "instance", VanMoofModule::class.java to "vanMoofModule",
                ViansLockModule::class.java to "instance").forEach { (c, f) ->
                c.getDeclaredField(f).apply { isAccessible = true }.set(null, null)
            }
            val context = RuntimeEnvironment.getApplication()
            shadowOf(context).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
            // Every connection and data change reported to the receiver is appended to
            // progressOfReceiver.
            return DeviceControlApp.getInstance(context, object : DeviceConnectionReceiver {
                override fun onConnectionStateChanged(deviceProgress: DeviceProgress) { progressOfReceiver.add(deviceProgress) }
                override fun onDataChanged(deviceProgress: DeviceProgress) { progressOfReceiver.add(deviceProgress) }
            }, Log.asLogInstance())
        }
    }
}
