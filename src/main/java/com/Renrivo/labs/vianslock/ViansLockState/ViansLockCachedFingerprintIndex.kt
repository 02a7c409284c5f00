/*
 * Holds one lock's cached next free fingerprint index and its expiry in epoch milliseconds.
 */
package com.renrivo.labs.vianslock.ViansLockState

class ViansLockCachedFingerprintIndex(
    val lockId: String,
    var nextFreeFingerprintIndex: Int,
    var validUntilTs: Long
) {
    fun isValid(): Boolean {
        return System.currentTimeMillis() < validUntilTs
    }
}
