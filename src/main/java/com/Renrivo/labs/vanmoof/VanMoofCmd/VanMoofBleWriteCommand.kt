/*
 * Builds the payload for a BLE write. A command prefix and the data are packed into one 16-byte
 * block, which can then be AES-encrypted with the key from the command's authorize action and
 * followed by the user key id. The three methods must run in the order they are declared:
 * fillUpTo16BytesAndUseChallengeCodeIfNecessary writes data, encryptIfNecessary reads data and
 * sets encryptedData, and appendKeyIndexToEncryptedDataIfNecessary extends encryptedData.
 */
package com.renrivo.labs.vanmoof.VanMoofCmd

import android.os.ParcelUuid

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vanmoof.VanMoofUtil

class VanMoofBleWriteCommand(
    serviceUuid: String,
    characteristic: String,
    rawData: ByteArray?,
    useEncryption: Boolean,
    val useChallengeCode: Boolean,
    val commandType: Byte? = null,
    val appendKeyIndex: Boolean
): VanMoofBleCommand(1, ParcelUuid.fromString(serviceUuid), ParcelUuid.fromString(characteristic), rawData, useEncryption) {

    private val TAG = BaseUtil.createTag(VanMoofBleWriteCommand::class.java)

    /**
     * Lays out the challenge-code bytes, then the command type, then the data, and fills the rest
     * of the 16 bytes with zeros, so the prefix and data together must fit in 16 bytes. Example:
     * challenge AB CD, type 05 and data 01 02 give AB CD 05 01 02 followed by eleven zero bytes.
     */
    fun fillUpTo16BytesAndUseChallengeCodeIfNecessary(challengeCode: ByteArray?) {

        val fullData = ByteArray(16) { i: Int -> 0}

        var startIndex = 0

        // A challenge code is used only when it is requested and is at least two bytes long, and
        // only its first two bytes are copied.
        val useChallengeCode = useChallengeCode && challengeCode != null && challengeCode.size > 1

        // The null check is repeated so the compiler can smart-cast challengeCode, which the local
        // boolean alone does not allow.
        if (useChallengeCode && challengeCode != null)
        {
            fullData[0] = challengeCode[0]
            fullData[1] = challengeCode[1]
            startIndex = 2
            LogUtil.v(TAG, "using challenge code ${BaseUtil.byteArrayToHex(challengeCode)}:")
        }

        this.commandType?.let {
            fullData[startIndex++] = it
        }

        data?.forEachIndexed { index, byte ->
            fullData[index + startIndex] = byte
        }

        LogUtil.v(TAG, "data: ${BaseUtil.byteArrayToHex(data)}")
        if (useChallengeCode)
        {
            LogUtil.v(TAG, "data with challenge code: ${BaseUtil.byteArrayToHex(fullData)}")
        }

        // Replacing data with the full block gives encryptIfNecessary exactly one 16-byte AES
        // block.
        data = fullData
    }

    @Throws(DeviceException::class)
    fun encryptIfNecessary(deviceCommand: DeviceCommand) {
        // If encryption is off, or data is null or empty, encryptedData is just data unchanged.
        if (useEncryption) {

            // --extract auth-key from authorize-command--
            val authKey = VanMoofUtil.getAuthKey(deviceCommand) ?:
            throw DeviceException(ProgressErrorType.ENCRYPT_ERROR, "BLE_AUTHORIZE error, no authKey")

            // --check auth-key--
            if (authKey.length != VanMoofUtil.CRYPT_KEY_SIZE) {
                // The key is a hex string, so 32 characters stand for 16 key bytes.
                throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "encrypt key has not ${VanMoofUtil.CRYPT_KEY_SIZE} chars (length: ${authKey.length})")
            }

            // --encrypt data--
            if ((data?.size ?: 0) > 0) {
                encryptedData = VanMoofUtil.encrypt(authKey, data!!)
                LogUtil.v(TAG, "data encrypted!:")
                LogUtil.v(TAG, "data: ${BaseUtil.byteArrayToHex(data)}")
                LogUtil.v(TAG, "encrypted: ${BaseUtil.byteArrayToHex(encryptedData)}")
            } else {
                encryptedData = data
            }

        } else {
            encryptedData = data
        }

    }

    fun appendKeyIndexToEncryptedDataIfNecessary(deviceCommand: DeviceCommand) {
        if (appendKeyIndex)
        {
            // append id to encrypted data

            val data = this.encryptedData
            val dataSize = data?.size ?: 0

            // This fails when the command has no action of type 300, or when that action carries
            // no value.
            val userKeyId = VanMoofUtil.getUserKeyId(deviceCommand) ?:
            throw DeviceException(ProgressErrorType.INVALID_PARAMETER, "getAuthorizeCommand error, no userKeyId")

            val idAsBytes = VanMoofUtil.toByteArray(userKeyId)
            // The id goes after the ciphertext, so it is sent unencrypted. Example: 16 encrypted
            // bytes and key id 3 give 20 bytes ending in 00 00 00 03.
            val fullData = ByteArray(dataSize + idAsBytes.size)
            data?.indices?.forEach {
                fullData[it] = data[it]
            }
            idAsBytes.indices.forEach {
                fullData[it+dataSize] = idAsBytes[it]
            }
            this.encryptedData = fullData
        }
    }

}
