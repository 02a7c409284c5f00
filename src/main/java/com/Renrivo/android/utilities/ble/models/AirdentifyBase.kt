/*
 * Tracks one detected BLE device: its latest rssi, tx power and battery, plus a time-limited rssi
 * history whose average feeds the distance and percentage figures from BleManager. update()
 * records real readings, and calcUpdate() records a weakened rssi while the device goes unseen.
 * Both set change flags that hasChanged and hasAvgChanged report once and then clear. hasExpired
 * and outOfTimeRange compare the time since the last real reading against the shorter and the
 * longer BleManager timeout, and markExpired forces both to true. getCbType copies all figures
 * into an Airdentify, and equality depends only on type and id.
 */
package com.renrivo.android.utilities.ble.models

import com.renrivo.android.utilities.ble.Airdentify
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.DiscoveryType
import java.util.Objects
import kotlin.math.max
import kotlin.math.min

abstract class AirdentifyBase(
    val type: Type,
    private val macAddress: String,
    val id: String,
    val os: String,
    var rssi: Int,
    var txPower: Int,
    val uid: String? = null,
    var batteryPercent: Int? = null
) {
    /**
     * Only update() moves _lastSeen, while calcUpdate() moves just _lastUpdate, so lastSeen keeps
     * growing while synthetic values are fed in.
     */
    private var _lastSeen = System.currentTimeMillis()
    private var _lastUpdate = System.currentTimeMillis()
    private var _rssiChanged: Boolean = false
    private var _rssiAvgChanged: Boolean = false

    /**
     * Readings older than nearbyHistoryTimeout drop out of the average.
     */
    private val _lastRssiValues = RssiHistory(BleManager.nearbyHistoryTimeout)

    var newDevice = true

    var lostDevice = false

    var configPending = false

    private var _expired = false

    init {
        // A positive tx power is clamped to 0 before any distance is calculated from it.
        if (txPower > 0) txPower = 0

        _lastRssiValues.addValue(rssi)

        // A negative battery value is stored as null.
        batteryPercent?.apply { if (this < 0) batteryPercent = null }
    }

    internal val lastSeen: Long
        get() = System.currentTimeMillis() - _lastSeen

    internal val distance: Double
        get() = BleManager.calculateDistance(rssi, txPower)

    private val lastUpdate: Long
        get() = System.currentTimeMillis() - _lastUpdate

    private val rssiPercent: Int
        get() = BleManager.calculateRssiPercentage(rssi)

    private val avgRssiPercent: Int
        get() = BleManager.calculateRssiPercentage(_lastRssiValues.avgRssi)

    private val avgDistance: Double
        get() = BleManager.calculateDistance(_lastRssiValues.avgRssi, txPower)

    fun update(rssi: Int, battery: Int) {
        // Once markExpired has run, new readings are ignored for good.
        if (_expired) return

        // The average flag can be set even when the raw rssi is unchanged, because old entries may
        // have aged out.
        if (_lastRssiValues.addValue(rssi)) _rssiAvgChanged = true

        if (this.rssi != rssi) {
            _rssiChanged = true
            this.rssi = rssi
        }
        // A negative battery reading keeps the previous value.
        if (battery >= 0) {
            batteryPercent = battery
        }

        // A lost device that reports again is flagged as new again.
        if (lostDevice) {
            lostDevice = false
            newDevice = true
        }

        _lastUpdate = System.currentTimeMillis()
        _lastSeen = _lastUpdate
    }

    // Feeds a weakened rssi into the history, lowered by an amount that grows with the time since last seen
    fun calcUpdate() {
        // Integer division makes the reduction grow in steps: lastSeen 5000 ms gives 5000/2000 =
        // 2, so 50, and rssi -60 is fed in as -110. Under 2000 ms nothing is subtracted.
        val reduce = (lastSeen / 2000).toInt() * 25
        val updatedRssi = rssi - reduce

        if (_lastRssiValues.addValue(updatedRssi)) _rssiAvgChanged = true

        // Resetting _lastUpdate keeps needUpdate false for another UpdateTimeout.
        _lastUpdate = System.currentTimeMillis()
    }

    /**
     * Read-and-clear, so a preceding hasChanged() call consumes this flag as well.
     */
    fun hasAvgChanged(): Boolean {
        if (_rssiAvgChanged) {
            _rssiAvgChanged = false
            return true
        }
        return false
    }

    /**
     * Both flags are checked and cleared, so a single call resets both.
     */
    fun hasChanged(): Boolean {
        var ret = false
        if (_rssiChanged) {
            _rssiChanged = false
            ret = true
        }
        if (_rssiAvgChanged) {
            _rssiAvgChanged = false
            ret = true
        }
        return ret
    }

    fun hasExpired(): Boolean {
        // With a device timeout of 10000 and a history timeout of 30000, this turns true after 10
        // s and outOfTimeRange after 30 s.
        return lastSeen > min(BleManager.nearbyDeviceTimeout, BleManager.nearbyHistoryTimeout)
                || _expired
    }

    fun outOfTimeRange(): Boolean {
        return lastSeen > max(BleManager.nearbyDeviceTimeout, BleManager.nearbyHistoryTimeout)
                || _expired
    }

    /**
     * True once more than 1000 ms have passed since update() or calcUpdate().
     */
    fun needUpdate(): Boolean {
        return lastUpdate > UpdateTimeout
    }

    /**
     * _lastSeen is passed as the raw timestamp, not as the elapsed age.
     */
    fun getCbType(dType: DiscoveryType): Airdentify =
        Airdentify(
            id,
            rssi,
            _lastRssiValues.avgRssi,
            txPower,
            rssiPercent,
            avgRssiPercent,
            distance,
            avgDistance,
            batteryPercent,
            type,
            os,
            dType,
            uid,
            configPending,
            _lastSeen
        )

    /**
     * The javaClass check means objects of different subclasses never match, even with equal type
     * and id.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null) return false
        if (other.javaClass != javaClass) return false
        return (other as AirdentifyBase).type == type && other.id == id
    }

    /**
     * Uses the same two fields as equals.
     */
    override fun hashCode(): Int {

        return Objects.hash(id, type)
    }

    /**
     * Each flag is a single bit so types can be combined into masks, and All sets every bit.
     */
    enum class Type(val flag: Int) {
        Unknown(0b0000_0000),
        PersonId(0b0000_0001),
        DeviceId(0b0000_0010),
        Beacon(0b0000_0100),
        All(0xffff_ffff.toInt());

        val value: Int = flag
    }

    internal fun markExpired() {
        _expired = true
    }

    companion object {
        const val UpdateTimeout = 1000 // ms
    }

    override fun toString(): String {
        return toString(true)
    }

    /**
     * The short form leaves out type and id; timeStamp prints the age in ms from lastSeen.
     */
    fun toString(full: Boolean): String {
        return if (full) {
            "AirdentifyBase(type=$type, id='$id', os='$os', macAddress='$macAddress', " +
                    "rssi=$rssi, rssiPercent=${rssiPercent}txPower=$txPower, uid=$uid, " +
                    "distance=$distance, batteryPercent=$batteryPercent, timeStamp=$lastSeen, " +
                    "newDevice=$newDevice, lostDevice=$lostDevice)"
        } else {
            "os='$os', macAddress='$macAddress', rssi=$rssi, txPower=$txPower, " +
                    "rssiPercent=$rssiPercent, uid=$uid, distance=$distance, " +
                    "batteryPercent=$batteryPercent, timeStamp=$lastSeen, newDevice=$newDevice, " +
                    "lostDevice=$lostDevice"
        }
    }
}
