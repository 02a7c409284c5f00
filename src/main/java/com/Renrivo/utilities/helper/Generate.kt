/*
 * Derives a UUID from a namespace and a name; the same pair always gives the same UUID.
 */
package com.renrivo.utilities.helper

import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.UUID

object Generate {
    /** Name-based UUID (version 5, SHA-1) of the name in the namespace, as in RFC 4122. */
    @JvmStatic
    fun generateUUID(namespace: UUID, name: String): UUID {
        val ns = ByteBuffer.allocate(16).putLong(namespace.mostSignificantBits).putLong(namespace.leastSignificantBits).array()
        val hash = MessageDigest.getInstance("SHA-1").digest(ns + name.toByteArray(Charsets.UTF_8))
        hash[6] = ((hash[6].toInt() and 0x0f) or 0x50).toByte()
        hash[8] = ((hash[8].toInt() and 0x3f) or 0x80).toByte()
        // SHA-1 yields 20 bytes, and only the first 16 become the UUID, read big-endian.
        val b = ByteBuffer.wrap(hash, 0, 16)
        return UUID(b.long, b.long)
    }
}
