/*
 * Parses a binary BLE response into a BleResult and provides byte helpers that BleBinaryEncrypter
 * also uses. A message starts with a command byte, a result code byte and a flags byte. Bits 0, 1
 * and 2 of the flags byte announce the optional device-data, Wi-Fi MAC and access-point sections,
 * which follow in that order. decryptBinaryToBleResult reads every field by advancing the instance
 * field dataIdx. The companion functions turn bytes into MAC and hex text, read length-prefixed
 * strings, and set or test bits.
 */
package com.Renrivo.android.slitte.ble

import com.Renrivo.android.chayns.calls.data.BleAccessPoint
import com.Renrivo.android.chayns.calls.data.BleDevice
import com.Renrivo.android.chayns.calls.data.BleResult
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import java.math.BigInteger

class BleBinaryDecrypter(prefixLength: Int = 0 /* for use of prefix byte */) {

    /**
     * Read cursor that starts after the prefix bytes; every field read moves it forward and the
     * decoder never moves it back.
     */
    var dataIdx: Int = prefixLength

    fun decryptBinaryToBleResult(data: ByteArray): BleResult? {
        return try {
            // Only the three header bytes are checked up front; a section cut short throws an
            // index exception, which the catch below turns into null.
            if (data.size >= dataIdx + 3) {
                val command = data[dataIdx++].toInt()
                val resultCode = data[dataIdx++].toInt()

                val deviceDataAvailable = isBitSet(data[dataIdx], 0)
                val wlanMacAddressAvailable = isBitSet(data[dataIdx], 1)
                val accessPointAvailable = isBitSet(data[dataIdx++], 2)

                var bleResult = BleResult(command)
                bleResult.result = resultCode

                if (deviceDataAvailable) {
                    // Bits 0 to 2 are plain flags. Bits 3 and 4 are values that count only when
                    // availability bits 5 and 6 are set; otherwise BleDevice receives null for
                    // them.
                    val statusFlags = data[dataIdx++].toInt() and 0xFF

                    val beaconDeviceTypeAvailable = isBitSet(statusFlags.toByte(), 0)
                    val inRangeOfBeaconStationAvailable = isBitSet(statusFlags.toByte(), 1)
                    val wifiConnectedAvailable = isBitSet(statusFlags.toByte(), 2)
                    val beaconDeviceTypeValue = isBitSet(statusFlags.toByte(), 3)
                    val inRangeOfBeaconStationValue = isBitSet(statusFlags.toByte(), 4)
                    val beaconDeviceTypeValueAvailable = isBitSet(statusFlags.toByte(), 5)
                    val inRangeOfBeaconStationValueAvailable = isBitSet(statusFlags.toByte(), 6)

                    // Six raw MAC bytes come first, then three strings, each stored as a length
                    // byte plus that many bytes. The cursor therefore moves by length + 1 per
                    // string: a length byte of 3 followed by three characters moves it by 4.
                    val macAddress = getMacString(data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++])
                    val jsonData = extractString(data, dataIdx)
                    dataIdx += jsonData.length + 1
                    val firmwareVersion = extractString(data, dataIdx)
                    dataIdx += firmwareVersion.length + 1
                    val bleAdvertisementName = extractString(data, dataIdx)
                    dataIdx += bleAdvertisementName.length + 1

                    bleResult.setBleDevice(BleDevice(firmwareVersion, macAddress, jsonData, bleAdvertisementName,
                            beaconDeviceTypeAvailable, inRangeOfBeaconStationAvailable, wifiConnectedAvailable,
                            if (beaconDeviceTypeValueAvailable) beaconDeviceTypeValue else null,
                            if (inRangeOfBeaconStationValueAvailable) inRangeOfBeaconStationValue else null))
                }

                if (wlanMacAddressAvailable) {
                    val wifiMacAddress = getMacString(data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++], data[dataIdx++])
                    bleResult.wlanMacAddress = wifiMacAddress
                }

                if (accessPointAvailable) {
                    val accessPointFlag = isBitSet(data[dataIdx++], 0)
                    val security = data[dataIdx++]
                    val rssi = data[dataIdx++]
                    val ssid = extractString(data, dataIdx)
                    dataIdx += ssid.length + 1
                    val accessPoint = BleAccessPoint(ssid, security, rssi, accessPointFlag)
                    bleResult.accessPoint = accessPoint
                }
                Log.v(TAG, "decrypted OK, dataIdx: $dataIdx, binary data: " + byteArrayToHex(data) +
                        "\nresult: ${gson.toJson(bleResult)}")
                bleResult
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "failed to decrypt, binary data: " + byteArrayToHex(data))
            null
        }
    }

    companion object {
        private val TAG = BleServerService.TAG + ", BleBinaryDecrypter"
        val macSeparator = ":"
        val gson = Gson()

        /**
         * Tests one bit, counting from the least significant; for example, 0x05 has bits 0 and 2
         * set.
         */
        fun isBitSet(vByte: Byte, bitPos: Int): Boolean {
            return vByte.toInt() and (1 shl bitPos) != 0
        }

        fun toUByte(v: Byte): Int {
            return v.toInt() and 0xFF
        }

        fun getMacString(m0: Byte, m1: Byte, m2: Byte, m3: Byte, m4: Byte, m5: Byte): String {
            return (convertToHex(m0) + ":" + convertToHex(m1) + ":" + convertToHex(m2) + ":"
                    + convertToHex(m3) + ":" + convertToHex(m4) + ":" + convertToHex(m5))
        }

        private fun extractString(data: ByteArray, lengthPos: Int): String {
            val length: Int = toUByte(data[lengthPos])
            val s = StringBuilder()
            var i = lengthPos + 1
            val end = lengthPos + length + 1
            while (i < end) {
                s.append(data[i].toChar())
                i++
            }
            val str = s.toString()
            return replaceSpecialChar(str)
        }

        /**
         * Swaps the sign-extended form of byte 0xAE for U+00AE. One char replaces one, so the
         * string length that the caller's cursor arithmetic relies on is unchanged.
         */
        fun replaceSpecialChar(str: String): String {
            return str.replace("\uffae", "\u00AE")
        }

        fun setBit(int: Byte, bitPos: Int): Byte {
            return (int.toInt() or setBit(bitPos).toInt()).toByte()
        }

        fun setBit(bitPos: Int): Byte {
            return (1 shl bitPos).toByte()
        }

        /**
         * Splits on colons and parses each part as hex. BigInteger may add a leading sign byte
         * ("AE" gives 00 AE), so only the last byte is kept.
         */
        fun parseMacAddress (macAddress: String) : ByteArray {
            val macAddressSplit = macAddress.split(macSeparator.toRegex()).toTypedArray()
            val macAddressBytes = ByteArray(macAddressSplit.size)
            for (i in macAddressSplit.indices) {
                val bytes = BigInteger(macAddressSplit[i], 16).toByteArray()
                macAddressBytes[i] = bytes[bytes.size - 1]
            }
            return macAddressBytes
        }

        /**
         * A null string and an empty string both encode as a single zero length byte.
         */
        fun addStringWithLength(res: ArrayList<Byte>, strToAdd: String?) {
            if (strToAdd != null) {
                res.add(strToAdd.length.toByte())
                for (b in strToAdd) {
                    res.add(b.toByte())
                }
            } else {
                res.add(0.toByte())
            }
        }

        /**
         * Each byte becomes a space plus two uppercase hex digits, so bytes 0x0A and -1 give " 0A
         * FF". A null array gives an empty string.
         */
        fun byteArrayToHex(a: ByteArray?): String {
            if (a == null)
                return ""
            val sb = StringBuilder(a.size * 2)
            for (b in a)
                sb.append(String.format(" %02x", b).uppercase())
            return sb.toString()
        }

        /**
         * Unlike getMacString, this accepts any number of bytes and produces lowercase digits.
         */
        fun convertMacAddress(paramArrayOfByte: ByteArray): String? {
            val stringBuilder = StringBuilder(18)
            for (b in paramArrayOfByte) {
                if (stringBuilder.isNotEmpty())
                    stringBuilder.append(':')
                stringBuilder.append(String.format("%02x", *arrayOf(b)))
            }
            return stringBuilder.toString()
        }

        fun convertToHex(value: Byte): String {
            return String.format("%02x", value).uppercase()
        }
    }
}
