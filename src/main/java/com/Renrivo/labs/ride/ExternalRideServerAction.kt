/*
 * Pairs an action UUID with optional payload bytes, and overrides equality so that payloads
 * compare by content.
 */
package com.renrivo.labs.ride

import java.util.UUID

data class ExternalRideServerAction(
    val action: UUID,
    val value: ByteArray? = null
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ExternalRideServerAction

        if (action != other.action) return false
        // A data class would compare arrays by reference, so contentEquals makes two separately
        // built equal payloads match, and null matches only null.
        if (value != null) {
            if (other.value == null) return false
            if (!value.contentEquals(other.value)) return false
        } else if (other.value != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = action.hashCode()
        // contentHashCode keeps the hash consistent with the content-based equals.
        result = 31 * result + (value?.contentHashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "[$action]: $value"
    }
}
