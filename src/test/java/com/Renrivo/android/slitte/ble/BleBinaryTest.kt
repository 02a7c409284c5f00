/*
 * Checks the binary form used with BLE devices. BleBinaryEncrypter turns a BleCommand into bytes,
 * and BleBinaryDecrypter turns bytes into a result. The results are compared byte for byte, or
 * through the JSON that the decrypter's Gson produces from them.
 */
package com.Renrivo.android.slitte.ble

import com.Renrivo.android.chayns.calls.data.BleCommand
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BleBinaryTest {
    /**
     * Builds a byte array from Ints. toByte keeps only the low 8 bits, so values such as 0xAB and
     * 0xC4 become negative signed bytes.
     */
    private fun b(vararg v: Int) = ByteArray(v.size) { v[it].toByte() }

    @Test
    fun wifiAndDhcpCommandIsEncoded() {
        val cmd = BleCommand(5, BleCommand.WifiConfiguration(3, "net", "pw", null, null), BleCommand.LanConfiguration(true, null, null, null, null))
        // The expected array is the complete encoding, so any change to field order, or to how the
        // null settings are written, breaks this assertion.
        assertArrayEquals(b(1, 5, 0b11, 3, 3, 'n'.code, 'e'.code, 't'.code, 2, 'p'.code, 'w'.code, 0, 0, 0b1),
            BleBinaryEncrypter.parseBleCommandToBinary(cmd))
    }

    @Test
    fun resultWithDeviceMacAndAccessPointIsDecoded() {
        val data = b(7, 0, 0b111, 0b0100100, 1, 2, 3, 4, 5, 0xAB, 2, '{'.code, '}'.code, 1, '9'.code, 1, 'X'.code,
            6, 5, 4, 3, 2, 1, 1, 2, 0xC4, 3, 'n'.code, 'e'.code, 't'.code)
        // The !! makes the test fail if the decoder returns null for this input.
        val result = BleBinaryDecrypter().decryptBinaryToBleResult(data)!!
        assertEquals(7, result.command)
        assertEquals("06:05:04:03:02:01", result.wlanMacAddress)
        // Fields are read through the Gson JSON, so the names bleDevice, accessPoint and their
        // members form part of what is checked.
        val json = org.json.JSONObject(BleBinaryDecrypter.gson.toJson(result))
        assertEquals("01:02:03:04:05:AB", json.getJSONObject("bleDevice").getString("macAddress"))
        assertEquals("9", json.getJSONObject("bleDevice").getString("firmwareVersion"))
        assertEquals(true, json.getJSONObject("bleDevice").getBoolean("wifiConnected"))
        assertEquals("net", json.getJSONObject("accessPoint").getString("ssid"))
    }

    @Test
    fun deviceJsonOf200BytesKeepsItsLengthAndTheFieldsAfterIt() {
        // The JSON is 6 + 194 + 2 = 202 characters long. As a single length byte, 202 is -54 when
        // signed, so the decoder has to read the length as unsigned to reach the firmware version
        // that follows.
        val deviceJson = "{\"k\":\"" + "x".repeat(194) + "\"}"
        val data = b(7, 0, 0b001, 0, 1, 2, 3, 4, 5, 6, deviceJson.length) + deviceJson.toByteArray() + b(1, '9'.code, 1, 'X'.code)
        val device = org.json.JSONObject(BleBinaryDecrypter.gson.toJson(BleBinaryDecrypter().decryptBinaryToBleResult(data)!!)).getJSONObject("bleDevice")
        assertEquals(deviceJson, device.getString("jsonData"))
        assertEquals("9", device.getString("firmwareVersion"))
    }
}
