/*
 * Runs one full command against a simulated bike over a fake BLE link, under Robolectric so
 * Android framework classes run on the JVM. The test registers the module with a fake app and
 * builds a fake device whose services and characteristics follow the bike profile. It scripts the
 * bike's replies in onWrite. It then advertises, accepts the connection and pumps the fake until
 * the command ends. Last it checks both the data the module reported and the exact bytes it wrote.
 * Every frame on the link is 16 bytes encrypted with one test key, so the fake can decrypt what
 * the app writes and answer in kind.
 */
package com.renrivo.labs.vanmoof

import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.deviceControlLibrary.DeviceProgress
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.characteristic
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.service
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.vanmoof.VanMoofProfiles.ElectrifiedSX3.Companion as SX3
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class VanMoofModuleTest {
    /**
     * Hex key shared by the fake bike and the command, so both sides encrypt and decrypt alike.
     */
    private val key = "00112233445566778899aabbccddeeff"
    /**
     * Served by the challenge characteristic; the asserts below require it to lead each plaintext
     * frame the app writes.
     */
    private val challenge = byteArrayOf(0x12, 0x34)

    /**
     * Zero-filled 16-byte plaintext with the given values first, each cut to its low byte; e.g.
     * frame(0x12, 0x34, 2) is 12 34 02 followed by thirteen zeros, and more than 16 values throw.
     */
    private fun frame(vararg bytes: Int) = ByteArray(16).also { f -> bytes.forEachIndexed { i, b -> f[i] = b.toByte() } }
    /**
     * Ciphertext of that plaintext under the test key, the form every frame takes on the link.
     */
    private fun encrypted(vararg bytes: Int) = VanMoofUtil.encrypt(key, frame(*bytes))

    @Test
    fun bikeIsAuthenticatedAndUnlocked() {
        // CopyOnWriteArrayList lets the runUntil conditions iterate while the progress callback
        // appends, without a ConcurrentModificationException.
        val progress = CopyOnWriteArrayList<DeviceProgress>()
        val app = FakeBleDevice.newApp()
        // Registering the module first lets getModule below return it for its default command
        // settings.
        app.addModule(VanMoofModule.getInstance(app, VanMoofAppSettings(30000, ""), null))
        // Lock state, light mode and power level are held in variables because onWrite notifies on
        // them.
        val lockState = characteristic(SX3.CHARACTERISTIC_LOCK_STATE, PROPERTY_WRITE or PROPERTY_NOTIFY or PROPERTY_READ)
        val lightMode = characteristic(SX3.CHARACTERISTIC_LIGHT_MODE, PROPERTY_WRITE or PROPERTY_NOTIFY or PROPERTY_READ)
        val powerLevel = characteristic(SX3.CHARACTERISTIC_POWER_LEVEL, PROPERTY_WRITE or PROPERTY_NOTIFY or PROPERTY_READ)
        // The challenge characteristic is readable and holds the two challenge bytes; module state
        // starts as encrypted 0.
        val bike = FakeBleDevice("F8:8A:5E:00:00:03", "ES3-F88A5E000003", java.util.UUID.fromString(SX3.SERVICE_ADVERTISEMENT),
            service(SX3.SERVICE_SECURITY, characteristic(SX3.CHARACTERISTIC_CHALLENGE, PROPERTY_READ, challenge),
                characteristic(SX3.CHARACTERISTIC_KEY_INDEX, PROPERTY_WRITE)),
            service(SX3.SERVICE_BIKE_INFO, characteristic(SX3.CHARACTERISTIC_MOTOR_BATTERY_LEVEL, PROPERTY_READ)),
            service(SX3.SERVICE_DEFENCE, lockState, characteristic(SX3.CHARACTERISTIC_ALARM_STATE, PROPERTY_NOTIFY),
                characteristic(SX3.CHARACTERISTIC_ALARM_MODE, PROPERTY_NOTIFY)),
            service(SX3.SERVICE_MOVEMENT, powerLevel, characteristic(SX3.CHARACTERISTIC_SPEED_LIMIT, PROPERTY_NOTIFY),
                characteristic(SX3.CHARACTERISTIC_E_SHIFTIG_POINTS, PROPERTY_NOTIFY), characteristic(SX3.CHARACTERISTIC_E_SHIFTER_MODE, PROPERTY_NOTIFY)),
            service(SX3.SERVICE_LIGHT, lightMode),
            service(SX3.SERVICE_BIKE_STATE, characteristic(SX3.CHARACTERISTIC_MODULE_STATE, PROPERTY_READ or PROPERTY_NOTIFY or PROPERTY_WRITE, encrypted(0))))
        // the bike: after the auth write it reports its state, after a lock write the new lock state (2 = unlocked)
        bike.onWrite = { uuid, bytes ->
            when (uuid.toString()) {
                SX3.CHARACTERISTIC_KEY_INDEX -> {
                    // Three separate notifications: locked (1), light mode 0 and power level 2.
                    bike.notify(lockState, encrypted(1)); bike.notify(lightMode, encrypted(0)); bike.notify(powerLevel, encrypted(2))
                }
                // Decrypts the write and echoes its byte 2, the requested state; the unlock frame
                // 12 34 02 comes back as encrypted(2).
                SX3.CHARACTERISTIC_LOCK_STATE -> bike.notify(lockState, encrypted(VanMoofUtil.decrypt(key, bytes)[2].toInt()))
            }
        }
        // Set inside the callback at ON_COMMAND_FINISHED and read once the loop below has ended.
        var dataBeforeFinish: VanMoofData? = null
        // The first action carries key index 5 and the key used for authentication; the second
        // leads to the lock-state write checked at the end.
        val cmd = DeviceCommand(ModuleType.VanMoof, DeviceBooking("1", bike.mac, null, null, 1, 2),
            app.getModule(ModuleType.VanMoof).defaultCommandSettings, arrayOf(DeviceAction(300, 5, key), DeviceAction(100, 0)))
        app.executeCommand(cmd) {
            progress.add(it)
            if (it.progressType == ProgressType.ON_COMMAND_FINISHED) dataBeforeFinish = it.device.data as VanMoofData
        }
        // Order matters: the app can only connect after it sees the advertisement, and the
        // connection is accepted only once a GATT client exists.
        bike.advertise()
        bike.runUntil { bike.gatt != null }
        bike.acceptConnection()
        // Waits for either end state, so an error also ends the wait and then fails the assertion
        // below.
        bike.runUntil { progress.any { it.progressType == ProgressType.ON_COMMAND_FINISHED || it.progressType == ProgressType.ON_COMMAND_ERROR } }

        // The last progress must be FINISHED, so no error came after the finish.
        assertEquals(ProgressType.ON_COMMAND_FINISHED, progress.last().progressType)
        assertTrue(dataBeforeFinish!!.bleAuthOk)
        assertEquals(true, dataBeforeFinish!!.unlocked)
        // auth: AES(challenge, zero padded) followed by the key index; unlock: AES(challenge, 2, zero padded)
        val (authUuid, auth) = bike.written.first()
        assertEquals(SX3.CHARACTERISTIC_KEY_INDEX, authUuid.toString())
        // Sixteen encrypted bytes, then key index 5 as four big-endian bytes, twenty bytes in all.
        assertArrayEquals(encrypted(0x12, 0x34) + byteArrayOf(0, 0, 0, 5), auth)
        // The final write decrypts to the challenge followed by 2.
        assertArrayEquals(frame(0x12, 0x34, 2), VanMoofUtil.decrypt(key, bike.written.last().second))
    }
}
