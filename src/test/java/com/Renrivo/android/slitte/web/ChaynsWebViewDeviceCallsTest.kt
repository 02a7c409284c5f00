/*
 * Drives a bare ChaynsWebView inside a Robolectric activity the way a page would. Each test sends
 * one JSON action through the web view's general calls interface and lets the main looper run. It
 * then reads the last script the web view evaluated to see which page callback was answered and
 * with what. The device tests add FakeBleDevice peers that advertise, accept the app's connection
 * and answer its writes. runUntil keeps them going until the page's callback reports an end state.
 */
package com.Renrivo.android.slitte.web

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.Looper
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.web.call.bike.BikeCachingFactory
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.utils.events.EventBus
import com.renrivo.android.utilities.ble.BleManager
import com.renrivo.android.utilities.ble.UUIDs
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.characteristic
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.service
import com.renrivo.labs.vanmoof.VanMoofUtil
import com.renrivo.labs.vanmoof.VanMoofProfiles.ElectrifiedSX3.Companion as SX3
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.time.Duration
import java.util.UUID

/** A page's device and Bluetooth calls handed to the web view's "GeneralCalls" interface, through the factories to the device. */
@RunWith(RobolectricTestRunner::class)
class ChaynsWebViewDeviceCallsTest {
    /**
     * Kotlin runs init blocks and property initializers in the order they are written, so this
     * sets the app context before the activity and web view below are built from it.
     */
    init { SlitteApp.appContext = RuntimeEnvironment.getApplication() }
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val webView = ChaynsWebView(activity)

    /**
     * Builds the bridge message from the action's ordinal and the raw value, which is spliced in
     * unquoted and so must itself be valid JSON. It idles the main looper so answers posted there
     * get evaluated, then returns the last script run. That script may be null, or left over from
     * an earlier call if this one posted nothing.
     */
    private fun call(action: ChaynsAction, value: String): String? {
        webView.generalCallsInterface.call("{\"action\":${action.ordinal},\"value\":$value}")
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    /**
     * Returns an empty string instead of null, so the runUntil conditions can call contains before
     * any script has run.
     */
    private fun js() = shadowOf(webView).lastEvaluatedJavascript ?: ""

    // BLE locks, bikes, heaters: ChaynsBleDevicesFactory → the lock/bike/heater factory → the device library

    @Test
    fun bleLockWithIdAndNameIsRejected() {
        // Both lockId and lockName are given, so the call is answered at once through window.lock
        // with the error text, with no device involved.
        val js = call(ChaynsAction.BLE_LOCK_ACTION_CALL_V2, "{\"callback\":\"window.lock\",\"lockId\":\"1\",\"lockName\":\"L\",\"unlock\":true}")!!
        assertTrue(js, js.startsWith("if (window.lock != undefined) { window.lock(") && js.contains("either lockId or lockName must be set."))
    }

    @Test
    fun bikeIsUnlockedWithTheCachedKeyWhileOffline() {
        FakeBleDevice.newApp()
        // The same key fills the cache entry and encrypts and decrypts on the fake bike, so the
        // app's writes and the bike's notifications read correctly on both sides.
        val key = "00112233445566778899aabbccddeeff"
        val mac = "F8:8A:5E:00:00:03"
        // an earlier online authorization of this bike for this user; now there is no access token
        BikeCachingFactory.getInstance().addOrUpdateEntry(BikeBookingCacheEntry(
            BikeActionBundle(mac, LoginManager.getInstance().currentTobitUserId, false, 0, null, false), BikeControlAuthResponse(1, 5, key)))
        // The three characteristics are built once and kept, so onWrite below notifies on the very
        // objects the services hold.
        val (lockState, lightMode, powerLevel) = listOf(SX3.CHARACTERISTIC_LOCK_STATE, SX3.CHARACTERISTIC_LIGHT_MODE, SX3.CHARACTERISTIC_POWER_LEVEL)
            .map { characteristic(it, PROPERTY_WRITE or PROPERTY_NOTIFY or PROPERTY_READ) }
        // Copies the given values into a 16-byte block, leaves the rest zero, and encrypts it with
        // the key. For example, encrypted(1) is the encrypted block 01 00 … 00.
        fun encrypted(vararg b: Int) = VanMoofUtil.encrypt(key, ByteArray(16).also { f -> b.forEachIndexed { i, v -> f[i] = v.toByte() } })
        val bike = FakeBleDevice(mac, "ES3-F88A5E000003", UUID.fromString(SX3.SERVICE_ADVERTISEMENT),
            service(SX3.SERVICE_SECURITY, characteristic(SX3.CHARACTERISTIC_CHALLENGE, PROPERTY_READ, byteArrayOf(0x12, 0x34)),
                characteristic(SX3.CHARACTERISTIC_KEY_INDEX, PROPERTY_WRITE)),
            service(SX3.SERVICE_BIKE_INFO, characteristic(SX3.CHARACTERISTIC_MOTOR_BATTERY_LEVEL, PROPERTY_READ)),
            service(SX3.SERVICE_DEFENCE, lockState, characteristic(SX3.CHARACTERISTIC_ALARM_STATE, PROPERTY_NOTIFY),
                characteristic(SX3.CHARACTERISTIC_ALARM_MODE, PROPERTY_NOTIFY)),
            service(SX3.SERVICE_MOVEMENT, powerLevel, characteristic(SX3.CHARACTERISTIC_SPEED_LIMIT, PROPERTY_NOTIFY),
                characteristic(SX3.CHARACTERISTIC_E_SHIFTIG_POINTS, PROPERTY_NOTIFY), characteristic(SX3.CHARACTERISTIC_E_SHIFTER_MODE, PROPERTY_NOTIFY)),
            service(SX3.SERVICE_LIGHT, lightMode), service(SX3.SERVICE_BIKE_STATE,
                characteristic(SX3.CHARACTERISTIC_MODULE_STATE, PROPERTY_READ or PROPERTY_NOTIFY or PROPERTY_WRITE, encrypted(0))))
        // the bike: its state after the auth write (locked), then the lock state the app wrote (2 = unlocked)
        bike.onWrite = { uuid, bytes ->
            if (uuid.toString() == SX3.CHARACTERISTIC_KEY_INDEX) {
                bike.notify(lockState, encrypted(1)); bike.notify(lightMode, encrypted(0)); bike.notify(powerLevel, encrypted(2))
            }
            if (uuid.toString() == SX3.CHARACTERISTIC_LOCK_STATE) bike.notify(lockState, encrypted(VanMoofUtil.decrypt(key, bytes)[2].toInt()))
        }
        // The call comes before the bike advertises, so the request is already pending when the
        // bike appears.
        call(ChaynsAction.BIKE_CONTROL, "{\"callback\":\"window.bike\",\"bikeId\":\"$mac\",\"unlock\":true}")
        bike.advertise()
        // The connection can only be accepted once the app has opened a GATT to the bike.
        bike.runUntil { bike.gatt != null }
        bike.acceptConnection()
        // The wait ends on either progressType 5 or 0, so a run that ends in 0 stops here and the
        // assertion below prints the script instead of waiting on.
        bike.runUntil { js().contains("\"progressType\":5") || js().contains("\"progressType\":0") }
        assertTrue(js(), js().startsWith("if (window.bike != undefined) { window.bike(") && js().contains("\"progressType\":5")
            && js().contains("\"bikeId\":\"$mac\"") && js().contains("\"unlocked\":true"))
    }

    @Test
    fun heaterSearchFindsTheHeaterAround() {
        FakeBleDevice.newApp()
        // The search starts before the heater exists. The heater advertises only its address, a
        // name and one service UUID, with no GATT services.
        call(ChaynsAction.HEATER_CONTROL, "{\"callback\":\"window.heater\",\"multiSearch\":true}")
        val heater = FakeBleDevice("AA:BB:CC:00:00:02", "EL-Heater", UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e"))
        heater.advertise()
        heater.runUntil { js().contains("AA:BB:CC:00:00:02") }
        assertTrue(js(), js().startsWith("if (window.heater != undefined) { window.heater(") && js().contains("\"deviceId\":\"AA:BB:CC:00:00:02\""))
    }

    // Bluetooth, NFC, POS

    @Test
    fun blePersonSearchReportsTheBeaconAround() {
        FakeBleDevice.newApp()
        // the user allowed Bluetooth in the app's disclosure dialog before
        activity.getSharedPreferences("PROMINENT_DISCLOSURE_PERMISSIONS", 0).edit().putBoolean("KEY_BLUETOOTH_PERMISSIONS", true).commit()
        call(ChaynsAction.FIND_BLE_AIRDENTIFY, "{\"callback\":\"window.ble\",\"enabled\":true}")
        // iBeacon: Apple company id, 0x02 0x15, proximity UUID, major 12, minor 34, tx power -59
        val uuid = UUIDs.ChaynsBeaconProximityUUID
        // The length byte 26 counts the 5 header bytes after it, 16 UUID bytes, 2+2 for major and
        // minor and 1 for tx power. With the length byte itself that fills 27 of the 30 bytes, and
        // the last 3 stay zero.
        val ibeacon = ByteBuffer.allocate(30).put(byteArrayOf(26, 0xFF.toByte(), 0x4C, 0x00, 0x02, 0x15))
            .putLong(uuid.mostSignificantBits).putLong(uuid.leastSignificantBits).putShort(12).putShort(34).put((-59).toByte()).array()
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("AA:BB:CC:00:00:05")
        // single() also asserts that exactly one scan callback is registered. The result is fed
        // straight to it with an RSSI of -70.
        shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).scanCallbacks.single()
            .onScanResult(1, ScanResult(device, ScanRecord.parseFromBytes(ibeacon), -70, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the scanner reports its list each second
        // The beacon reaches the page as major:minor, here 12:34.
        assertTrue(js(), js().startsWith("if (window.ble != undefined) { window.ble(") && js().contains("\"12:34\""))
        BleManager.tryGet(activity, null)!!.stopAirdentifyScanning(true, false) // the scanner is shared by all tests
    }

    @Test
    fun nfcRecognitionHandsTheCardToThePage() {
        call(ChaynsAction.NFC_SCAN_CARD_RECOGNITION, "{\"callback\":\"window.nfc\"}")
        // The event carries the card id and a flag; only the id is checked in the page's answer.
        EventBus.getInstance().post(OnNFCCardRecognitionEvent("04A1B2C3", true))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(js(), js().startsWith("if (window.nfc != undefined) { window.nfc(") && js().contains("\"rfid\":\"04A1B2C3\""))
    }

    @Test
    fun cashDrawerWithoutTerminalReportsTheError() {
        // No cash terminal is set up here, so the call is answered at once with the error text.
        val js = call(ChaynsAction.OPEN_CASH_DRAWER, "{\"callback\":\"window.drawer\"}")!!
        assertTrue(js, js.startsWith("if (window.drawer != undefined) { window.drawer(") && js.contains("no Barforce terminal"))
    }
}
