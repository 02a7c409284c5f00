/*
 * Runs an open command end to end against a simulated lock over a fake BLE link. The fake lock has
 * one service with a notify characteristic for answers and a write characteristic for commands. It
 * answers any write with a fixed, successful open reply. The module finds the lock by its
 * advertisement, connects, writes one scrambled command and must rebuild the reply from two
 * notifications. The test then checks the reported state and unscrambles the single write to check
 * its plain start.
 */
package com.renrivo.labs.vianslock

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
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockEncryption
import com.renrivo.labs.vianslock.ViansLockState.ViansLockData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class ViansLockModuleTest {
    /**
     * 24 characters, the key length the plaintext layout below expects.
     */
    private val key = "U".repeat(24)
    /**
     * Six digits; it scrambles the written command and also appears in it right after the key.
     */
    private val pw = "654321"

    @Test
    fun advertisingLockIsFoundAndOpened() {
        val progress = CopyOnWriteArrayList<DeviceProgress>()
        val app = FakeBleDevice.newApp()
        app.addModule(ViansLockModule.getInstance(app, null, null))
        val answer = characteristic(ViansLockUtil.notifyCharacteristicDevice.toString(), PROPERTY_READ or PROPERTY_NOTIFY)
        // No advertised service UUID is given; the lock is found through the advertisement data
        // passed below.
        val lock = FakeBleDevice("AA:BB:CC:00:00:04", "VIANS", null, service(ViansLockUtil.serviceUuidDevice.toString(), answer,
            characteristic(ViansLockUtil.writeCharacteristicDevice.toString(), PROPERTY_WRITE)))
        // the lock's open answer ("@@@", chip id, battery 3, ..., "PSUCC"), in two notifications as BLE splits it
        val reply = ("xx@@@" + "C".repeat(24) + "3" + ViansLockEncryption.toHexString(0x1F) + "12" + key + "000PSUCCop123").toByteArray()
        // Every write gets the reply cut after 20 bytes, so the module must join both
        // notifications before it decodes.
        lock.onWrite = { _, _ -> lock.notify(answer, reply.copyOfRange(0, 20)); lock.notify(answer, reply.copyOfRange(20, reply.size)) }
        var dataAtFinish: ViansLockData? = null
        // The actions carry the password, then the key, then the requested operation.
        val cmd = DeviceCommand(ModuleType.ViansLock, DeviceBooking("1", lock.mac, null, null, 1, 2),
            app.getModule(ModuleType.ViansLock).defaultCommandSettings, arrayOf(DeviceAction(300, pw), DeviceAction(301, key), DeviceAction(100, 0)))
        app.executeCommand(cmd) {
            progress.add(it)
            if (it.progressType == ProgressType.ON_COMMAND_FINISHED) dataAtFinish = it.device.data as ViansLockData
        }
        // manufacturer data 0x58 0x00 + 8 bytes (normal mode), 16-bit service 0x18F0
        lock.advertise(extra = byteArrayOf(11, -1, 0x58, 0, 1, 2, 3, 4, 5, 6, 7, 8, 3, 3, -16, 24))
        // The app connects only after it sees the advertisement, and acceptConnection then
        // completes the link.
        lock.runUntil { lock.gatt != null }
        lock.acceptConnection()
        // Waits for either end state, so an error also ends the wait.
        lock.runUntil { progress.any { it.progressType == ProgressType.ON_COMMAND_FINISHED || it.progressType == ProgressType.ON_COMMAND_ERROR } }

        assertEquals(ProgressType.ON_COMMAND_FINISHED, progress.last().progressType)
        // Captured from the device data at finish, after the module decoded the reply.
        assertEquals(true, dataAtFinish!!.unlocked)
        // single() fails unless exactly one write was made.
        val (uuid, written) = lock.written.single()
        assertEquals(ViansLockUtil.writeCharacteristicDevice.uuid, uuid)
        // ISO-8859-1 maps each byte to one char and back, so no byte is lost. Running installData
        // with the password over the written bytes gives the plain command.
        val plain = String(ViansLockEncryption.installData(String(written, Charsets.ISO_8859_1), pw), Charsets.ISO_8859_1)
        // "0", the 24-character key and the 6-digit password make up the first 31 characters.
        assertEquals("0$key$pw", plain.substring(0, 31))
    }
}
