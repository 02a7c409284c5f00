/*
 * Serializes a BleCommand into the byte message sent over BLE. The message is a prefix byte of 1,
 * the command byte and a flags byte, followed by an optional Wi-Fi section (bit 0) and an optional
 * LAN section (bit 1). The flags byte is written as a placeholder first and filled in once the
 * sections are known. Any failure while building is logged and rethrown as
 * InvalidParameterException.
 */
package com.Renrivo.android.slitte.ble

import com.Renrivo.android.chayns.calls.data.BleCommand
import com.renrivo.javaLogger.Log
import java.net.InetAddress
import java.security.InvalidParameterException
import java.net.UnknownHostException

class BleBinaryEncrypter {
    companion object {
        private val TAG = "BleBinaryEncrypter"
        val BLE_CMD_PREFIX_BYTE: Byte = 1

        @Throws(InvalidParameterException::class)
        fun parseBleCommandToBinary(cmd: BleCommand): ByteArray {
            try {
                val res = arrayListOf<Byte>()
                res.add(BLE_CMD_PREFIX_BYTE)
                res.add(cmd.command.toByte())

                // Stands at index 2 of res and is patched in after both sections are written.
                var cmdFlag: Byte = 0
                res.add(cmdFlag)

                if (cmd.wifiConfiguration != null) {
                    // Wi-Fi section: a security byte, then SSID, key, username and password as
                    // length-prefixed strings.
                    cmdFlag = setBit(0)
                    res.add(cmd.wifiConfiguration.security.toByte())
                    addStringWithLength(res, cmd.wifiConfiguration.ssid)
                    addStringWithLength(res, cmd.wifiConfiguration.key)
                    addStringWithLength(res, cmd.wifiConfiguration.username)
                    addStringWithLength(res, cmd.wifiConfiguration.password)
                }

                if (cmd.lanConfiguration != null) {
                    cmdFlag = BleBinaryDecrypter.setBit(cmdFlag, 1)

                    val isActiveDhcp = cmd.lanConfiguration.isActiveDhcp
                    var lanConfigFlag: Byte = 0
                    // With DHCP the LAN section is only this flag byte. Without DHCP, flag 0 is
                    // followed by 16 address bytes: IP, gateway, DNS server and subnet mask, 4
                    // bytes each.
                    if (isActiveDhcp) {
                        lanConfigFlag = BleBinaryDecrypter.setBit(lanConfigFlag, 0)
                    }
                    res.add(lanConfigFlag)

                    if (!isActiveDhcp) {
                        val ipAddress = cmd.lanConfiguration.ipAddress
                        addIp(res, ipAddress)

                        val gateway = cmd.lanConfiguration.defaultGateway
                        // A missing or empty gateway is written as 0.0.0.0.
                        if ((gateway == null) || (gateway.isEmpty())) {
                            addEmptyIp(res)
                        } else {
                            addIp(res, gateway)
                        }

                        addIp(res, cmd.lanConfiguration.dnsServer)

                        val subnetMask = cmd.lanConfiguration.subnetMask
                        addIp(res, subnetMask)
                    }
                }

                // With both sections present the flag byte becomes 0x03.
                res[2] = cmdFlag
                return res.toByteArray()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, e, "failed to encrypt ble command")
                throw InvalidParameterException()
            }
        }

        /**
         * Writes the string length as one byte, then the low 8 bits of each char.
         */
        fun addStringWithLength(res: ArrayList<Byte>, strToAdd: String?) {
            if (strToAdd != null) {
                res.add(strToAdd.length.toByte())
                for (b in strToAdd)
                    res.add(b.toByte())
            } else {
                res.add(0.toByte())
            }
        }

        @Throws(UnknownHostException::class)
        fun addIp(res: ArrayList<Byte>, ip: String) {
            val ipArray: ByteArray = ipStringToBytes(ip)
            res.add(ipArray[0])
            res.add(ipArray[1])
            res.add(ipArray[2])
            res.add(ipArray[3])
        }

        fun addEmptyIp(res: ArrayList<Byte>) {
            res.add(0.toByte())
            res.add(0.toByte())
            res.add(0.toByte())
            res.add(0.toByte())
        }

        @Throws(UnknownHostException::class)
        fun ipStringToBytes (ipString: String) : ByteArray {
            val ipAddress = InetAddress.getByName(ipString)
            val bytes = ByteArray(4)
            var i = 0
            for (b in ipAddress.address)
                if (i++ < 4) bytes[i-1] = b
            return bytes
        }

        fun setBit(bitPos: Int): Byte {
            return (1 shl bitPos).toByte()
        }
    }
}
