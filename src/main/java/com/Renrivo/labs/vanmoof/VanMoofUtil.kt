/*
 * Holds the shared helpers for the bike protocol: AES key handling and cryption, looking up the
 * auth key and user key id in a command's actions, byte conversions, and JSON packing of shifting
 * points into a DeviceAction. encrypt and decrypt both go through doCryption. That method decodes
 * a hex key into bytes, fits it to 16 bytes where needed, and runs AES in ECB mode without
 * padding. getShiftingPointsUpdateAction and getExpectedShiftingPoints form a pair: the first
 * stores the points as JSON in an action of type 107, and the second reads them back from such an
 * action.
 */
package com.renrivo.labs.vanmoof

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceAction
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vanmoof.VanMoofResponse.ShiftingPoints

import java.nio.ByteBuffer
import java.nio.ByteOrder

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

class VanMoofUtil {

    companion object {

        private val TAG = BaseUtil.createTag(VanMoofUtil::class.java)
        
        /**
         * This size is counted in hex characters, so 32 characters decode to a 16-byte AES key.
         */
        val CRYPT_KEY_SIZE = 32

        private const val AES_BLOCK_SIZE = 16
        private const val AUTH_KEY_SIZE = 16

        val readModuleStateAction = DeviceAction(105, -1)
        val wakeUpAction = DeviceAction(105, 0)

        /**
         * With ECB and no padding, the input must be a whole number of 16-byte blocks, and doFinal
         * rejects any other length.
         */
        private const val cryptInstance = "AES/ECB/NoPadding"
        private const val cryptAlgorithm = "AES"

        fun registerGsonTypeAdapters() {
            BaseUtil.rebuildPrettyGson() // no custom adapters at this point
        }

        @Throws(Exception::class)
        fun encrypt(
            encryptKey: String,
            data: ByteArray
        ): ByteArray {
            // Any failure, including a malformed key, is rethrown as a DeviceException with
            // ENCRYPT_ERROR, and the key length is not checked here.
            try {
                return doCryption(encryptKey, Cipher.ENCRYPT_MODE, data)

            } catch (e: Exception) {
                e.printStackTrace()
                throw DeviceException(ProgressErrorType.ENCRYPT_ERROR, "data-length: ${data.size}, error: ${e.message}")
            }
        }

        @Throws(Exception::class)
        fun decrypt(
            decryptKey: String,
            data: ByteArray
        ): ByteArray {

            try {

                // The key length is checked before the hex is decoded.
                if (decryptKey.length != CRYPT_KEY_SIZE) {
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "decrypt key has not $CRYPT_KEY_SIZE chars (length: ${decryptKey.length})")
                }

                return doCryption(decryptKey, Cipher.DECRYPT_MODE, data)

            } catch (e: Exception) {
                e.printStackTrace()
                throw DeviceException(ProgressErrorType.DECRYPT_ERROR, "data-length: ${data.size}, error: ${e.message}")
            }
        }


        @Throws(Exception::class)
        private fun doCryption(
            cryptKey: String,
            cryptMode: Int,
            data: ByteArray
        ): ByteArray {

            // key bytes
            var _key = BaseUtil.hexStringToByteArray(cryptKey)

            LogUtil.v(TAG, "doCryption, cryptMode: $cryptMode, _key-size: ${_key.size}")
            // A 17-byte key, which comes from 34 hex characters, loses its first byte and becomes
            // 16 bytes.
            if (_key.size == AES_BLOCK_SIZE + 1) {
                // drop the leading byte
                _key = _key.copyOfRange(1, _key.size)
            } else if (_key.size < AES_BLOCK_SIZE) {
                // A key shorter than 16 bytes is left-padded with zero bytes. Example: 30 hex
                // characters give 15 bytes and an offset of 1, so byte 0 stays zero and the key
                // fills bytes 1 to 15.
                var __key = ByteArray(AES_BLOCK_SIZE)
                // left-pad with zero bytes
                val offset = AES_BLOCK_SIZE - _key.size
                var i = offset
                val end = AES_BLOCK_SIZE
                while (i < end) {
                    __key[i] = _key[i - offset]
                    i++
                }
                _key = __key
            }

            // Build cipher
            val cipher = Cipher.getInstance(cryptInstance)

            // Init cipher
            val skeySpec = SecretKeySpec(_key, cryptAlgorithm)

            // Encrypt or decrypt data byte array
            cipher.init(cryptMode, skeySpec)

            return cipher.doFinal(data)
        }

        /**
         * This only checks that the length is a whole number of AES blocks: 32 bytes passes, 20
         * fails, and an empty array passes because 0 % 16 is 0.
         */
        fun isDecryptionPossible(decryptionData: ByteArray?): Boolean {
            if (decryptionData == null)
                return false
            return decryptionData.size % AES_BLOCK_SIZE == 0
        }

        /**
         * Returns the string value of the first action of type 300, or null when there is none.
         */
        fun getAuthKey(deviceCommand: DeviceCommand): String? {
            for (deviceAction in deviceCommand.actions)
            {
                // the authorize action carries the auth key
                if (deviceAction.type == 300)
                {
                    return deviceAction.stringValue
                }
            }
            return null
        }


        /**
         * Reads the same type-300 action as getAuthKey, but takes its integer value instead.
         */
        fun getUserKeyId(deviceCommand: DeviceCommand): Int? {
            for (deviceAction in deviceCommand.actions)
            {
                // the authorize action carries the user key id
                if (deviceAction.type == 300)
                {
                    return deviceAction.value
                }
            }
            return null

        }

        fun toIntLittleEndian(bArr: ByteArray): Int {
            // Reads the first four bytes with the lowest byte first, so 01 00 00 00 gives 1. Fewer
            // than four bytes throws BufferUnderflowException.
            return ByteBuffer.wrap(bArr).order(ByteOrder.LITTLE_ENDIAN).getInt()
        }

        fun toAsciiString(bArr : ByteArray) : String = String(bArr, Charsets.UTF_8)

        fun getShiftingPointsUpdateAction(points: ShiftingPoints) : DeviceAction {

            // Uses the shared gson instance, so getExpectedShiftingPoints can parse the same JSON
            // back.
            val shiftingPointsJson = BaseUtil.gson.toJson(points)

            return DeviceAction(107, null, shiftingPointsJson)

        }

        /**
         * Returns the expected shifting points if action is Shifting-Points-Update
         */
        fun getExpectedShiftingPoints(action: DeviceAction): ShiftingPoints? {
            // Actions of any other type give null, while a type-107 action with no JSON throws
            // instead.
            return if (action.type == 107) {
                if (action.stringValue.isNullOrEmpty())
                    throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "no stringValue for updating shiftingPoints")
                BaseUtil.gson.fromJson(action.stringValue, ShiftingPoints::class.java)
            } else null
        }

        /** Big-endian bytes of the value */
        fun toByteArray(value: Int): ByteArray {
            // The highest byte comes first, so 258 becomes 00 00 01 02. These four bytes are what
            // appendKeyIndexToEncryptedDataIfNecessary appends.
            return byteArrayOf(
                (value shr 24).toByte(),
                (value shr 16).toByte(),
                (value shr 8).toByte(),
                value.toByte()
            )
        }

    }
}
