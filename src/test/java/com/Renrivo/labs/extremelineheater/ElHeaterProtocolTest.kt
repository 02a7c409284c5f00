/*
 * Checks the heater's byte protocol without Bluetooth: how a DeviceAction becomes a write command,
 * how notifications update ElHeaterData, and how a password reply is judged. Replies are built as
 * an ASCII prefix plus raw bytes and are wrapped as read commands on the notify characteristic.
 */
package com.renrivo.labs.extremelineheater

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleReadCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.ElHeaterBleWriteCommand
import com.renrivo.labs.extremelineheater.ElHeaterCmd.Enum.ElHeaterActionType
import com.renrivo.labs.extremelineheater.ElHeaterState.ElHeaterData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElHeaterProtocolTest {
    /**
     * Encodes an action as getWriteCommand would send it, with its type wrapped in
     * ElHeaterActionType.
     */
    private fun bytes(action: DeviceAction) = ElHeaterBleWriteCommand.getWriteCommand(action, ElHeaterActionType(action.type)).rawData
    /**
     * Each tail int is truncated to a byte, so 0xFF becomes -1 and -9 stays -9.
     */
    private fun ascii(s: String, vararg tail: Int) = s.toByteArray() + ByteArray(tail.size) { tail[it].toByte() }
    private fun read(s: String, vararg tail: Int) = ElHeaterBleReadCommand(ParcelUuid.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e"), ascii(s, *tail))

    @Test
    fun commandBytes() {
        // 300 is sent high byte first as 0x01 0x2C, after a byte 2.
        assertArrayEquals(ascii("SMT", 2, 0x01, 0x2C), bytes(DeviceAction(ElHeaterActionType.MAX_HEAT_TIME, 300)))
        // Temperatures go in half-degree steps: -4.5 × 2 = -9, and 21.5 × 2 = 43 below.
        assertArrayEquals(ascii("STA", -9), bytes(DeviceAction(ElHeaterActionType.ANTI_FREEZE, 1, "-4.5")))
        assertArrayEquals(ascii("STA", 0xFF), bytes(DeviceAction(ElHeaterActionType.ANTI_FREEZE, 0, null)))
        // A value of -1 sends the bare "GTA" query instead of a setting.
        assertArrayEquals(ascii("GTA"), bytes(DeviceAction(ElHeaterActionType.ANTI_FREEZE, -1)))
        assertArrayEquals(ascii("STM", 43), bytes(DeviceAction(ElHeaterActionType.MAX_ROOM_TEMP, "21.5")))
        assertArrayEquals(ascii("STI", 28, 0, 0xFF), bytes(DeviceAction(ElHeaterActionType.TIME_MODE_ACTIVATION, 0)))
        // RPW is followed by the password length 4 and then its ASCII bytes.
        assertArrayEquals(ascii("RPW", 4) + "1234".toByteArray(), bytes(DeviceAction(ElHeaterActionType.VALIDATE_PASSWORD, "1234")))
        // Out-of-range values throw DeviceException while encoding instead of producing bytes.
        assertThrows(DeviceException::class.java) { bytes(DeviceAction(ElHeaterActionType.MAX_ROOM_TEMP, "35")) }
        assertThrows(DeviceException::class.java) { bytes(DeviceAction(ElHeaterActionType.HEAT_LEVEL, 4)) }
    }

    @Test
    fun notificationsUpdateTheData() {
        val data = ElHeaterData()
        data.update(read("GMT", 2, 0x01, 0x2C))
        // 0xF7 read as signed is -9, which gives -4.5 degrees and marks anti-freeze as active.
        data.update(read("GTA", 0xF7))
        data.update(read("GTM", 43))
        assertEquals(300, data.maxHeatTime)
        assertEquals(-4.5, data.antiFreezeTemp!!, 0.0)
        assertEquals(true, data.antiFreezeActivated)
        assertEquals(21.5, data.maxRoomTemp!!, 0.0)
        data.update(read("GTA", 0xFF))
        assertEquals(false, data.antiFreezeActivated)
        // Six MAC bytes come first; 41 / 2 gives the current 20.5 degrees.
        data.update(read("GTS", 0xC0, 0xFF, 0xEE, 1, 2, 3, 80, 41, 55))
        assertEquals("C0:FF:EE:01:02:03", data.tempSensor.macAddress)
        assertEquals(20.5, data.tempSensor.currentTemp!!, 0.0)
        assertEquals(true, data.tempSensor.activated)
        // With the last two bytes zero, the sensor counts as not activated but still connected.
        data.update(read("GTS", 0xC0, 0xFF, 0xEE, 1, 2, 3, 80, 0, 0))
        assertEquals(false, data.tempSensor.activated)
        assertEquals(true, data.tempSensor.connected)
    }

    @Test
    fun rejectedPasswordFailsTheAction() {
        val action = DeviceAction(ElHeaterActionType.VALIDATE_PASSWORD, "1234")
        val type = ElHeaterActionType(action.type)
        // A reply byte of 1 confirms the password, while 0 makes the check throw.
        assertEquals(true, ElHeaterData().checkIfExpectedDataWasSet(action, type, read("RPW", 1)))
        assertThrows(DeviceException::class.java) { ElHeaterData().checkIfExpectedDataWasSet(action, type, read("RPW", 0)) }
    }
}
