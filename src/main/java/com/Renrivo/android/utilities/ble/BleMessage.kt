/*
 * Splits a message of up to 2286 bytes into numbered chunks for sending and reassembles received
 * chunks into a message. Each chunk is the identifier byte, then a byte holding the 1-based chunk
 * number in its low seven bits and a last-chunk flag in its high bit, then up to 18 payload bytes.
 * A sender builds it from data and calls nextChunk until isAllRead. A receiver uses the empty
 * constructor, feeds addChunk and calls getData once addChunk returns true.
 */
package com.renrivo.android.utilities.ble

import kotlin.experimental.and
import kotlin.experimental.or

class BleMessage {

    private val data: ByteArray
    private var readChunks: Int = 0
    private var written: Int = 0

    var isAllRead: Boolean = false
        private set
    private var messageSize: Int = 0

    @Throws(Exception::class)
    constructor() {
        data = ByteArray(maxSize) { 0 }
    }

    @Throws(Exception::class)
    constructor(data: ByteArray) {
        if (data.size > maxSize)
            throw Exception("The maximum message size is $maxSize")
        this.data = data
    }

    /**
     * Writes the payload at offset 18 × (number − 1), so chunks may arrive in any order. Only the
     * flagged last chunk sets messageSize: chunk 3 with 4 payload bytes writes bytes 36..39 and
     * sets messageSize to 40. Returns true once the count of written bytes equals that size.
     * Short, oversized, foreign or out-of-range chunks return false.
     */
    fun addChunk(chunk: ByteArray): Boolean {
        if (chunk.size < 2) return false
        if (chunk.size - 2 > chunkSize) return false
        if (chunk[0] != identifier) return false
        val no = getChunkNo(chunk)
        if (no < 1) return false
        if ((chunkSize * (no - 1)) + (chunk.size - 2) > data.size) return false
        if (isLastChunk(chunk)) {
            messageSize = (chunkSize * (no - 1)) + (chunk.size - 2)
        }
        var index = 2
        for (i in (chunkSize * (no - 1)) until ((chunkSize * (no - 1)) + (chunk.size - 2))) {
            data[i] = chunk[index]
            index++
            written++
        }
        return written > 0 && written == messageSize
    }

    fun nextChunk(): ByteArray {
        // rest is the number of bytes not yet sent; e.g. a 40-byte message yields chunks of 20, 20
        // and 6 bytes, and the third is flagged as last.
        val rest = data.size - readChunks * chunkSize
        val size = if (rest > chunkSize) chunkSize + 2 else rest + 2
        val chunk = ByteArray(size) { 0 }
        var index = readChunks * chunkSize
        ++readChunks
        chunk[0] = identifier
        chunk[1] = readChunks.toByte()
        println("$index - $rest")
        // the highest bit of the chunk number marks the last chunk
        if (rest <= chunkSize)
            chunk[1] = (chunk[1] or 0x80.toByte())
        for (i in 2 until chunk.size) {
            chunk[i] = data[index]
            ++index
        }
        isAllRead = isLastChunk(chunk)
        return chunk
    }

    fun getData(): ByteArray {
        // Until the last chunk has been added, messageSize is 0 and a single zero byte is returned
        // instead of the data.
        if (messageSize == 0) return ByteArray(1) { 0 }
        return data.sliceArray(IntRange(0, messageSize - 1))
    }


    companion object {
        private const val maxSize: Int = 2286
        const val identifier: Byte = 0x03
        private const val chunkSize: Int = 18

        @JvmStatic
        fun getChunkNo(chunk: ByteArray): Int {
            if (chunk.size < 2)
                return 0
            //get the 7 lower bits of the second byte
            return (chunk[1] and 0x7F.toByte()).toInt()
        }

        @JvmStatic
        fun isLastChunk(chunk: ByteArray): Boolean {
            if (chunk.size < 2)
                return false
            //check if the highest bit is 1
            val flag = (chunk[1] and 0x80.toByte())
            return flag != 0.toByte()
        }
    }
}
