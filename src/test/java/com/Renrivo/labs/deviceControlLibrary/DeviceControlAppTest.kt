/*
 * Runs DeviceControlApp end to end against FakeBleDevice. Each test builds a fresh app with
 * newApp, adds one module, and executes a DeviceCommand whose callback appends every
 * DeviceProgress to progress. A fake device then advertises, connects or answers writes, and
 * runUntil drives the main looper until the last progress type meets the test's condition. The
 * tests cover an all-devices scan, rejection of an unknown action type, a command that ends
 * because its device is never seen, and a full heater session whose writes the fake answers.
 */
package com.renrivo.labs.deviceControlLibrary

import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import com.renrivo.android.alldevices.AllDevicesAppSettings
import com.renrivo.android.alldevices.AllDevicesCMD.AllDevicesState.AllDevicesData
import com.renrivo.android.alldevices.AllDevicesModule
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressType
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterModule
import com.renrivo.labs.extremelineheater.ElHeaterState.ElHeaterData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class DeviceControlAppTest {
    /**
     * The library can add progress from its own threads while runUntil polls on the test thread.
     * JUnit creates a new test instance per test, so the list starts empty each time.
     */
    private val progress = CopyOnWriteArrayList<DeviceProgress>()
    /**
     * Returns null until the first progress arrives.
     */
    private fun last() = progress.lastOrNull()?.progressType

    @Test
    fun allDevicesScanReportsTheDevicesAround() {
        val app = FakeBleDevice.newApp()
        app.addModule(AllDevicesModule.getInstance(app, AllDevicesAppSettings(30000, ""), null))
        // the command the app's BleManager sends
        val cmd = DeviceCommand.parseString("""{"actions":[{"type":0,"value":0}],"booking":{"deviceId":"","deviceName":"","id":"0",
            "beginTimestampMs":1,"endTimestampMs":1},"moduleType":"10","settings":{"actionPauseMs":5,"actionTimeoutMs":5000,
            "authenticateTimeoutMs":15000,"connectTimeoutMs":1000,"forceAuthentificationRequest":false,"matchMode":0,
            "maxCommandQueueSize":5,"scanMode":2,"scanTimeoutMs":5000}}""")
        // The JSON command has one action of type 0 with value 0 and a 5 s scan timeout, for
        // module type "10".
        app.executeCommand(cmd) { progress.add(it) }
        val beacon = FakeBleDevice("AA:BB:CC:00:00:01", "Tag", null)
        // The extra advertising data holds two standard AD structures: a tx power level (type
        // 0x0A) of -8, and manufacturer-specific data (type 0xFF) with the bytes 59 00 01. These
        // are asserted below as "590001" and -8.
        beacon.advertise(-61, byteArrayOf(2, 0x0A, -8, 4, 0xFF.toByte(), 0x59, 0x00, 0x01))
        // The command's final progress carries the scan results.
        beacon.runUntil { last() == ProgressType.ON_COMMAND_FINISHED }

        // single() requires that exactly one device, this fake, was reported.
        val found = progress.last().scanResult.single()
        assertEquals("AA:BB:CC:00:00:01", found.mac)
        assertEquals(-61, found.rssi)
        assertEquals("590001", (found.data as AllDevicesData).manufacturer)
        assertEquals(-8, (found.data as AllDevicesData).txPower)
    }

    @Test
    fun unsupportedActionIsRejected() {
        val app = FakeBleDevice.newApp()
        app.addModule(ElHeaterModule.getInstance(app, null, null))
        val module = app.getModule(ModuleType.ExtremeLineHeater)
        // Action type 999 is unknown to the heater module.
        app.executeCommand(DeviceCommand(ModuleType.ExtremeLineHeater, booking(MAC), module.defaultCommandSettings, arrayOf(DeviceAction(999, 1)))) { progress.add(it) }
        // The device never advertises; this only waits for the first progress, and single() below
        // demands that the rejection was the only one.
        FakeBleDevice(MAC, "H", null).runUntil { last() != null }
        assertEquals(ProgressErrorType.ACTION_NOT_SUPPORTED, progress.single().deviceException.exceptionType)
    }

    @Test
    fun deviceNotFoundEndsTheCommand() {
        val app = FakeBleDevice.newApp()
        app.addModule(ElHeaterModule.getInstance(app, null, null))
        val module = app.getModule(ModuleType.ExtremeLineHeater)
        app.executeCommand(DeviceCommand(ModuleType.ExtremeLineHeater, booking(MAC), module.defaultCommandSettings,
            arrayOf(DeviceAction(ElHeaterActionType.GET_SERIAL_NUMBER, -1)))) { progress.add(it) }
        // Only a device with another MAC advertises, so the scan for MAC finds nothing. The fake
        // on the next line is used only for runUntil and never advertises.
        FakeBleDevice("AA:BB:CC:00:00:09", "Other", null).advertise()
        FakeBleDevice(MAC, "H", null).runUntil { last() == ProgressType.ON_COMMAND_ERROR }
        // Exactly two progress steps: the scan starts and then the command fails, with no connect
        // attempt in between.
        assertEquals(listOf(ProgressType.ON_SCAN_STARTED, ProgressType.ON_COMMAND_ERROR), progress.map { it.progressType })
        assertEquals(ProgressErrorType.DEVICE_NOT_FOUND, progress.last().deviceException.exceptionType)
    }

    @Test
    fun heaterSetsHeatLevelAndReadsSerialNumber() {
        val app = FakeBleDevice.newApp()
        app.addModule(ElHeaterModule.getInstance(app, null, null))
        val write = FakeBleDevice.characteristic("6e400002-b5a3-f393-e0a9-e50e24dcca9e", PROPERTY_WRITE)
        val notify = FakeBleDevice.characteristic("6e400003-b5a3-f393-e0a9-e50e24dcca9e", PROPERTY_NOTIFY)
        // The device advertises the UART service UUID and exposes its write and notify
        // characteristics, so the module can find and use it.
        val heater = FakeBleDevice(MAC, "EL-Heater", UUID.fromString(UART), FakeBleDevice.service(UART, write, notify))
        // Answers by the first three ASCII bytes of each write: SHL is echoed with its level byte
        // plus a 0, and CFG gets "CFGEL-1234", which must become the serial "EL-1234".
        heater.onWrite = { _, bytes ->
            when (String(bytes, 0, 3)) {
                "SHL" -> heater.notify(notify, byteArrayOf('S'.code.toByte(), 'H'.code.toByte(), 'L'.code.toByte(), bytes[3], 0))
                "CFG" -> heater.notify(notify, "CFGEL-1234".toByteArray())
            }
        }
        val module = app.getModule(ModuleType.ExtremeLineHeater)
        val cmd = DeviceCommand(ModuleType.ExtremeLineHeater, booking(MAC), module.defaultCommandSettings,
            arrayOf(DeviceAction(ElHeaterActionType.HEAT_LEVEL, 2), DeviceAction(ElHeaterActionType.GET_SERIAL_NUMBER, -1), DeviceAction(2, 1)))
        var dataBeforeDisconnect: ElHeaterData? = null
        app.executeCommand(cmd) {
            progress.add(it)
            // Takes the data as it stands when the serial-number action finishes, so the
            // assertions do not depend on the state after the command ends.
            if (it.progressType == ProgressType.ON_ACTION_FINISHED && it.currentAction.type == ElHeaterActionType.GET_SERIAL_NUMBER) dataBeforeDisconnect = it.device.data as ElHeaterData
        }
        heater.advertise()
        // The connection interceptor sets gatt once the library calls connect, and only then can
        // the connection be accepted.
        heater.runUntil { heater.gatt != null }
        heater.acceptConnection()
        // Waits for either outcome so a failure stops the loop early; the next line checks which
        // outcome it was.
        heater.runUntil { last() == ProgressType.ON_COMMAND_FINISHED || last() == ProgressType.ON_COMMAND_ERROR }

        assertEquals(ProgressType.ON_COMMAND_FINISHED, last())
        // The first write is the heat-level command: "SHL" followed by 0x20 for level 2.
        assertArrayEquals(byteArrayOf('S'.code.toByte(), 'H'.code.toByte(), 'L'.code.toByte(), 0x20), heater.written[0].second)
        val data = dataBeforeDisconnect!!
        assertEquals(2, data.heatLevel)
        assertEquals("EL-1234", data.serialNumber)
    }

    /**
     * Booking "1" for the given MAC, with the other fields fixed.
     */
    private fun booking(mac: String) = DeviceBooking("1", mac, null, null, 1, 2)

    companion object {
        const val MAC = "AA:BB:CC:00:00:02"
        const val UART = "6e400001-b5a3-f393-e0a9-e50e24dcca9e"
    }
}
