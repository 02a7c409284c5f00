package com.renrivo.android.utilities.ble

import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.messages.BleSignal
import com.google.android.gms.nearby.messages.Distance
import com.google.android.gms.nearby.messages.MessageListener
import com.google.android.gms.nearby.messages.SubscribeCallback
import com.google.android.gms.nearby.messages.SubscribeOptions
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.android.utilities.ble.models.AirdentifyBeacon
import com.renrivo.android.utilities.ble.models.isType
import com.renrivo.loggerInterface.LogInstance
import com.renrivo.utilities.helper.crypto.Scramble
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.pow

/**
 * Airdentify: finds the iBeacons around the phone (chayns beacons and the person-id beacons of other phones),
 * keeps them with a smoothed signal, and reports them to the subscriptions: found, updated, lost, and every
 * second the whole list. Nearby foreground scanning goes through Google Nearby Messages.
 */
class BleManager private constructor(context: Context) {
    private val appContext: Context = context.applicationContext ?: context
    private val handler = Handler(Looper.getMainLooper())
    private val devices = LinkedHashMap<String, AirdentifyBase>()
    private val subscriptions = CopyOnWriteArrayList<AirdentifySubscriptionHolder>()
    private var scanning = false

    fun isBluetoothEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    fun isScanning(): Boolean = scanning

    /** Time without advertising after which a device counts as lost. */
    fun setDeviceLostTimeout(timeoutMs: Int) {
        nearbyDeviceTimeout = timeoutMs
    }

    fun getCurrentDevices(filter: Int): Array<Airdentify> = synchronized(devices) {
        devices.values.filter { it.type.isType(filter) && !it.hasExpired() }.map { it.getCbType(DiscoveryType.SignalChanged) }.toTypedArray()
    }

    fun subscribeAirdentify(subscription: AirdentifySubscription, startScanning: Boolean, filter: Int) {
        val holder = AirdentifySubscriptionHolder(subscription, filter)
        if (!subscriptions.contains(holder)) subscriptions.add(holder)
        if (startScanning) startAirdentifyScanning()
    }

    fun unsubscribeAirdentify(subscription: AirdentifySubscription, stopScanning: Boolean) {
        subscriptions.removeAll { it.subscription == subscription }
        if (stopScanning && subscriptions.isEmpty()) stopAirdentifyScanning(false, false)
    }

    @SuppressLint("MissingPermission")
    private fun startAirdentifyScanning() {
        if (scanning) return
        val adapter = BluetoothAdapter.getDefaultAdapter()
        if (adapter == null || !adapter.isEnabled) {
            subscriptions.forEach { it.onError("Bluetooth is disabled", true, true) }
            return
        }
        try {
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            adapter.bluetoothLeScanner.startScan(null, settings, scanCallback)
            scanning = true
            handler.postDelayed(tick, TICK_MS)
        } catch (e: SecurityException) {
            subscriptions.forEach { it.onError("Bluetooth permission missing", false, false) }
        } catch (e: Exception) {
            log?.w(TAG, e, "startScan failed")
            subscriptions.forEach { it.onError(e.message ?: "scan failed", false, true) }
        }
    }

    /** Stops the scan; optionally forgets the devices, telling the subscriptions they are lost. */
    @SuppressLint("MissingPermission")
    fun stopAirdentifyScanning(clearDevices: Boolean, notifyLost: Boolean) {
        handler.removeCallbacks(tick)
        if (scanning) {
            try {
                BluetoothAdapter.getDefaultAdapter()?.bluetoothLeScanner?.stopScan(scanCallback)
            } catch (e: Exception) {
                log?.w(TAG, e, "stopScan failed")
            }
        }
        scanning = false
        if (clearDevices) {
            val lost = synchronized(devices) { devices.values.toList().also { devices.clear() } }
            if (notifyLost) lost.forEach { d -> subscriptions.forEach { it.onAirdentifyLost(d.id, d.type) } }
        }
    }

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val data = result.scanRecord?.getManufacturerSpecificData(APPLE_COMPANY_ID) ?: return
            if (data.size < 23 || data[0].toInt() != 0x02 || data[1].toInt() != 0x15) return
            val b = ByteBuffer.wrap(data, 2, 21)
            onBeacon(result.device.address, UUID(b.long, b.long), b.short.toInt() and 0xFFFF, b.short.toInt() and 0xFFFF, b.get().toInt(), result.rssi)
        }

        override fun onScanFailed(errorCode: Int) {
            scanning = false
            subscriptions.forEach { it.onError("scan failed: $errorCode", false, true) }
        }
    }

    internal fun onBeacon(mac: String, uuid: UUID, major: Int, minor: Int, txPower: Int, rssi: Int) {
        val device: AirdentifyBase = when (uuid) {
            UUIDs.ChaynsBeaconProximityUUID -> AirdentifyBeacon(mac, "n/a", major, minor, mac, rssi, txPower)
            UUIDs.AirdentifyPersonIdBeaconProximityUUID_iOS -> PersonIdDevice(mac, major, minor, "ios", rssi, txPower)
            UUIDs.AirdentifyPersonIdBeaconProximityUUID_android -> PersonIdDevice(mac, major, minor, "android", rssi, txPower)
            else -> return
        }
        val key = device.type.name + device.id
        val existing = synchronized(devices) { devices[key] ?: null.also { devices[key] = device } }
        if (existing == null) {
            val signal = calculateRssiPercentage(rssi)
            subscriptions.forEach { it.onAirdentifyDiscovered(device.id, signal, device.type) }
        } else {
            existing.update(rssi, -1)
            if (existing.hasChanged()) {
                subscriptions.forEach { it.onAirdentifyUpdated(existing.id, calculateRssiPercentage(rssi), existing.type, existing.batteryPercent) }
            }
        }
    }

    /** Once a second: lost devices are reported and dropped, and every subscription gets the list. */
    private val tick = object : Runnable {
        override fun run() {
            val list = ArrayList<Airdentify>()
            synchronized(devices) {
                val it = devices.values.iterator()
                while (it.hasNext()) {
                    val d = it.next()
                    when {
                        d.outOfTimeRange() -> { d.markExpired(); it.remove() }
                        d.hasExpired() -> if (!d.lostDevice) {
                            d.lostDevice = true
                            list.add(d.getCbType(DiscoveryType.Lost))
                        }
                        d.newDevice -> { d.newDevice = false; list.add(d.getCbType(DiscoveryType.Discovered)) }
                        else -> list.add(d.getCbType(DiscoveryType.SignalChanged))
                    }
                }
            }
            list.filter { it.dType == DiscoveryType.Lost }.forEach { a -> subscriptions.forEach { it.onAirdentifyLost(a.id, a.type) } }
            subscriptions.forEach { it.onAirdentifyListUpdated(list.toTypedArray()) }
            if (scanning) handler.postDelayed(this, TICK_MS)
        }
    }

    /** A phone advertising its user's person id. */
    private class PersonIdDevice(mac: String, major: Int, minor: Int, os: String, rssi: Int, txPower: Int) :
        AirdentifyBase(AirdentifyBase.Type.PersonId, mac, Scramble.unscramblePersonId(major.toShort(), minor.toShort()), os, rssi, txPower)

    companion object {
        private const val TAG = "com.renrivo.android.utilities.ble.BleManager"
        private const val TICK_MS = 1000L
        private const val APPLE_COMPANY_ID = 0x004C
        private const val DEFAULT_TX_POWER = -59

        @JvmStatic
        var log: LogInstance? = null
            private set

        @JvmStatic
        var nearbyHistoryTimeout: Int = 10_000

        @JvmStatic
        var nearbyDeviceTimeout: Int = 10_000

        private var instance: BleManager? = null
        private val foregroundListeners = HashMap<Activity, MessageListener>()

        @JvmStatic
        fun setLogger(logger: LogInstance?) {
            log = logger
        }

        /** The manager, or null if the phone has no Bluetooth. */
        @JvmStatic
        fun tryGet(context: Context, logger: LogInstance?): BleManager? = synchronized(this) {
            if (logger != null) log = logger
            if (BluetoothAdapter.getDefaultAdapter() == null) return null
            instance ?: BleManager(context).also { instance = it }
        }

        /** Meters from the signal: log-distance path loss with exponent 2, txPower being the signal at 1 m. */
        @JvmStatic
        fun calculateDistance(rssi: Int, txPower: Int): Double {
            if (rssi == 0) return -1.0
            val measured = if (txPower == 0) DEFAULT_TX_POWER else txPower
            return 10.0.pow((measured - rssi) / 20.0)
        }

        /** Signal strength in percent: -100 dBm and weaker 0, -40 dBm and stronger 100. */
        @JvmStatic
        fun calculateRssiPercentage(rssi: Int): Int = ((rssi + 100) * 100 / 60).coerceIn(0, 100)

        @JvmStatic
        fun formatDeviceId(major: Int, minor: Int): String = "$major:$minor"

        /** Subscribes to Nearby beacon messages while the activity is in front. */
        @JvmStatic
        fun startNearbyForegroundScanning(activity: Activity, subscription: NearbyForegroundSubscription) {
            val listener = NearbyMessageListener(object : NearbyMessageReceiver {
                override fun onFound(id: String, os: String, type: AirdentifyBase.Type) = subscription.onAirdentifyDiscovered(id, os, type)
                override fun onLost(id: String, type: AirdentifyBase.Type) = subscription.onAirdentifyLost(id, type)
                override fun onBleSignalChanged(id: String, type: AirdentifyBase.Type, bleSignal: BleSignal) = subscription.onBleSignalChanged(id, type, bleSignal)
                override fun onDistanceChanged(id: String, type: AirdentifyBase.Type, distance: Distance) = subscription.onDistanceChanged(id, type, distance)
            })
            synchronized(foregroundListeners) { foregroundListeners.put(activity, listener) }?.let { Nearby.getMessagesClient(activity).unsubscribe(it) }
            Nearby.getMessagesClient(activity).subscribe(listener, SubscribeOptions.Builder().setCallback(object : SubscribeCallback() {
                override fun onExpired() = subscription.onSubscriptionExpired()
            }).build())
        }

        @JvmStatic
        fun stopNearbyForegroundScanning(activity: Activity) {
            synchronized(foregroundListeners) { foregroundListeners.remove(activity) }?.let { Nearby.getMessagesClient(activity).unsubscribe(it) }
        }
    }
}
