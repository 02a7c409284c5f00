/*
 * Checks that BleMessage splits a payload into numbered chunks and reassembles it from chunks that
 * arrive in any order. The outgoing side hands out chunks until isAllRead. The inbound side's
 * addChunk returns true only once the message is complete.
 */
package com.renrivo.android.utilities.ble

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class BleMessageTest {
    @Test
    fun messageIsSplitIntoNumberedChunksAndJoinedInAnyOrder() {
        val payload = ByteArray(40) { it.toByte() }
        val out = BleMessage(payload)
        // generateSequence ends at the first null, which comes as soon as isAllRead turns true.
        val chunks = generateSequence { if (out.isAllRead) null else out.nextChunk() }.toList()
        // The sizes add up to 46 for 40 payload bytes, so each chunk carries bytes beyond its
        // share of the payload.
        assertEquals(listOf(20, 20, 6), chunks.map { it.size })
        assertEquals(listOf(1, 2, 3), chunks.map { BleMessage.getChunkNo(it) })
        assertEquals(listOf(false, false, true), chunks.map { BleMessage.isLastChunk(it) })

        val inbound = BleMessage()
        assertFalse(inbound.addChunk(chunks[2]))
        // A foreign chunk neither completes the message nor spoils the reassembly that follows.
        assertFalse(inbound.addChunk(byteArrayOf(9, 1, 0)))
        assertFalse(inbound.addChunk(chunks[0]))
        // Only the last missing chunk completes the message, even though the final chunk arrived
        // first.
        assertTrue(inbound.addChunk(chunks[1]))
        assertArrayEquals(payload, inbound.getData())
    }
}
