/*
 * Feeds one iBeacon advertisement into the scan callback that BleManager registers with
 * Robolectric's LE scanner shadow. It then checks that the subscription reports the beacon as
 * found, that getCurrentDevices lists it, and that it is reported lost once the timeout passes.
 * FakeBleDevice.newApp is called first to turn Bluetooth on and grant the permissions. The
 * subscriber records only discovered, lost and error events, as strings in arrival order.
 */
package com.renrivo.android.utilities.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.renrivo.android.utilities.ble.models.AirdentifyBase
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BleManagerTest {
    @Test
    fun chaynsBeaconsAreDiscoveredAndLost() {
        FakeBleDevice.newApp()
        val events = ArrayList<String>()
        val manager = BleManager.tryGet(RuntimeEnvironment.getApplication(), null)!!
        // At 100 ms, the lost timeout is already past after the 150 ms sleep below.
        manager.setDeviceLostTimeout(100)
        manager.subscribeAirdentify(object : AirdentifySubscription {
            override fun onAirdentifyListUpdated(list: Array<Airdentify>) {}
            override fun onAirdentifyDiscovered(id: String, signal: Int, type: AirdentifyBase.Type) { events.add("found $id $type $signal") }
            override fun onAirdentifyUpdated(id: String, signal: Int, type: AirdentifyBase.Type, battery: Int?) {}
            override fun onAirdentifyLost(id: String, type: AirdentifyBase.Type) { events.add("lost $id") }
            override fun onError(message: String, isBluetoothOff: Boolean, hasPermissions: Boolean) { events.add("error $message") }
        }, true, AirdentifyBase.Type.All.flag)

        // iBeacon: Apple company id, 0x02 0x15, proximity UUID, major 12, minor 34, tx power -59
        val uuid = UUIDs.ChaynsBeaconProximityUUID
        // The length byte 26 covers the 0xFF type, 2 company bytes, 0x02 0x15, the 16 UUID bytes,
        // 2 bytes each of major and minor, and tx power. That fills 27 of the 30 bytes; the last
        // three stay zero, and a zero length ends the record. ByteBuffer writes big-endian by
        // default.
        val ibeacon = ByteBuffer.allocate(30).put(byteArrayOf(26, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).putShort(12).putShort(34).put((-59).toByte()).array()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:05")
        val scanner = BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner
        // single() requires that the manager registered exactly one scan callback, and the result
        // is passed with callback type 1.
        shadowOf(scanner).scanCallbacks.single().onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(ibeacon), -70, 0))
        // The id is major:minor, and the reported signal for this -70 rssi is 50, not the raw
        // rssi.
        assertEquals(listOf("found 12:34 Beacon 50"), events)
        assertEquals("12:34", manager.getCurrentDevices(AirdentifyBase.Type.Beacon.flag).single().id)

        Thread.sleep(150) // devices age by the wall clock
        // Idling the main looper for two seconds of fake time runs the queued work that notices
        // the aged device and reports it lost.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("lost 12:34", events.last())
        manager.stopAirdentifyScanning(true, false)
    }
}
