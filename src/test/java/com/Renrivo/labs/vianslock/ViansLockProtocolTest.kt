/*
 * Checks the lock protocol offline. The open command's raw bytes are built, unscrambled with the
 * password and compared by position. A hand-built lock reply and two result strings are then
 * decoded.
 */
package com.renrivo.labs.vianslock

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommandBundle
import com.renrivo.labs.deviceControlLibrary.ModuleType
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockDecryption
import com.renrivo.labs.vianslock.VendorProtocol.Cryptography.ViansLockEncryption
import com.renrivo.labs.vianslock.ViansLockCmd.Enum.ViansLockActionType
import com.renrivo.labs.vianslock.ViansLockCmd.ViansLockBleWriteCommand
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ViansLockProtocolTest {
    private val key = "ABCDEF123456789012345678"
    private val pw = "654321"

    @Test
    fun openCommandIsBuiltAndScrambledWithThePassword() {
        val cmd = DeviceCommand(ModuleType.ViansLock, DeviceBooking("1", "AA:BB:CC:00:00:04", null, null, 1, 2), null,
            arrayOf(DeviceAction(300, pw), DeviceAction(301, key), DeviceAction(100, 1)))
        // A bundle with a no-op callback, present only because getWriteCommand takes one.
        val bundle = DeviceCommandBundle(null, cmd, { }, null)
        val data = ViansLockBleWriteCommand.getWriteCommand(cmd, DeviceAction(100, 1), ViansLockActionType(100), bundle).rawData
        val plain = String(ViansLockEncryption.installData(String(data, Charsets.ISO_8859_1), pw), Charsets.ISO_8859_1)
        assertEquals("0$key$pw", plain.substring(0, 31))
        // For characters 31 to 40 the test checks only that each is a digit.
        assertTrue(plain.substring(31, 41).all { it.isDigit() })
        // Everything from character 41 on must match exactly.
        assertEquals("ABCDEF5AF#SFK=S=K###A33", plain.substring(41))
    }

    @Test
    fun lockAnswersAreDecoded() {
        // "@@@", chip id (24), battery (1), secret timeout (2 hex), key type and user, then success and operation
        val vData = "C".repeat(24) + "3" + ViansLockEncryption.toHexString(0x1F) + "1" + "2" + "U".repeat(24) + "000"
        // The reply has two characters before "@@@", then the fields, then "PSUCC" and "op123".
        val bean = ViansLockDecryption.resolveOpenDoorOrPierData("xx@@@" + vData + "PSUCC" + "op123", false, "U".repeat(24))
        assertEquals("C".repeat(24), bean.chipId)
        // Battery character '3' reads as 3, and the two hex characters read back as 0x1F.
        assertEquals(3, bean.keyBatV)
        assertEquals(0x1F, bean.authorizationTimes)
        // Key type 1 with user 2 decodes as admin.
        assertEquals(true, bean.isAdmin())
        // The identifier is the 123 that follows "op".
        assertEquals("123", bean.identifier)
        // Each result string must map to its fixed numeric error code.
        assertEquals(252, ViansLockDecryption.getErrorCodeByResultStr("FPSETFAIL").errorCode)
        assertEquals(5001, ViansLockDecryption.getErrorCodeByResultStr("xFAILS").errorCode)
    }
}
