/*
 * Checks the bike profile's encoding with no connection. Frames from getWriteCommand are decrypted
 * and compared byte by byte. Responses are made by encrypting a padded plaintext and passing it
 * through updateBikeData. Each command's first action carries the key, so both directions use the
 * same key. Key padding and the rejection of an invalid setting are checked separately.
 */
package com.renrivo.labs.vanmoof

import android.os.ParcelUuid
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.vanmoof.VanMoofProfiles.ElectrifiedSX3
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofBleResponse
import com.renrivo.labs.vanmoof.VanMoofResponse.VanMoofData
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VanMoofProtocolTest {
    private val key = "00112233445566778899aabbccddeeff"
    private val sx3 = ElectrifiedSX3()
    /**
     * Every command starts with the action carrying key index 7 and the key, so the profile can
     * find the key; any further actions follow it.
     */
    private fun command(vararg actions: DeviceAction) =
        DeviceCommand(ModuleType.VanMoof, DeviceBooking("1", "F8:8A:5E:00:00:03", null, null, 1, 2), null, arrayOf(DeviceAction(300, 7, key), *actions))

    /**
     * Pads plain into a 16-byte frame and encrypts it as the bike would. It then applies it to a
     * fresh data object as a notification on the given characteristic. More than 16 bytes throw in
     * copyInto.
     */
    private fun response(characteristic: String, vararg plain: Byte): VanMoofData {
        val data = VanMoofData()
        val frame = ByteArray(16).also { plain.copyInto(it) }
        sx3.updateBikeData(data, VanMoofBleResponse(ParcelUuid.fromString(characteristic), VanMoofUtil.encrypt(key, frame), command(), true))
        return data
    }

    @Test
    fun writesAreChallengeFramedAndEncrypted() {
        val points = ShiftingPoints(1, 2, 3, 4, 5, 6)
        val cmd = sx3.getWriteCommand(command(), VanMoofUtil.getShiftingPointsUpdateAction(points), byteArrayOf(9, 8))
        // Challenge 9 8, then the six points in order, then zeros up to 16 bytes.
        assertArrayEquals(byteArrayOf(9, 8, 1, 2, 3, 4, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0), VanMoofUtil.decrypt(key, cmd.encryptedData!!))
        // only the auth write carries the key index (big-endian)
        val auth = sx3.getWriteCommand(command(), DeviceAction(300, 7, key), byteArrayOf(9, 8)).encryptedData!!
        assertArrayEquals(byteArrayOf(0, 0, 0, 7), auth.copyOfRange(16, 20))
    }

    /**
     * Value 9 for action type 102 must be refused with DeviceException instead of being written.
     */
    @Test(expected = DeviceException::class)
    fun invalidSettingIsRejected() {
        sx3.getWriteCommand(command(), DeviceAction(102, 9), byteArrayOf(9, 8))
    }

    @Test
    fun shortKeysAreLeftPadded() {
        val data = ByteArray(16) { it.toByte() }
        // Dropping four hex digits must give the same ciphertext as putting them back as zeros, so
        // a short key is left-padded to full length.
        assertArrayEquals(VanMoofUtil.encrypt("0000" + key.substring(4), data), VanMoofUtil.encrypt(key.substring(4), data))
    }

    @Test
    fun responsesAreDecodedPerCharacteristic() {
        assertEquals(true, response(ElectrifiedSX3.CHARACTERISTIC_LOCK_STATE, 2).unlocked)
        assertEquals(false, response(ElectrifiedSX3.CHARACTERISTIC_LOCK_STATE, 1).unlocked)
        // Bytes 4 3 2 1 give 0x01020304, so distance is read little-endian.
        assertEquals(0x01020304, response(ElectrifiedSX3.CHARACTERISTIC_DISTANCE, 4, 3, 2, 1).distance)
        // Byte -1 reads as unsigned 255.
        assertEquals(255, response(ElectrifiedSX3.CHARACTERISTIC_SPEED_LIMIT, -1).regionType)
        // A module-state byte of 12 is reported as 0xFF, not as 12.
        assertEquals(0xFF, response(ElectrifiedSX3.CHARACTERISTIC_MODULE_STATE, 12).moduleState)
        // The zero padding after the text does not show up in the version string.
        assertEquals("1.2.3", response(ElectrifiedSX3.CHARACTERISTIC_BIKE_FIRMWARE_VERSION, *"1.2.3".toByteArray()).bikeFirmwareVersion)
        // A battery byte of 101 leaves motorBatVal null.
        assertNull(response(ElectrifiedSX3.CHARACTERISTIC_MOTOR_BATTERY_LEVEL, 101).motorBatVal)
        assertEquals(ShiftingPoints(1, 2, 3, 4, 5, 6), response(ElectrifiedSX3.CHARACTERISTIC_E_SHIFTIG_POINTS, 1, 2, 3, 4, 5, 6).shiftingPoints)
    }
}
