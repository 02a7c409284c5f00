/*
 * Caches, per lock id, the next free fingerprint index for maxCacheTimeS seconds.
 * setNextFreeFingerprintIndex inserts or refreshes an entry and prunes expired ones.
 * getNextFreeFingerprintIndex returns the cached value, or -1 when there is none. All access to
 * the shared list goes through one monitor object.
 */
package com.renrivo.labs.vianslock

import com.renrivo.labs.deviceControlLibrary.Util.LogUtil
import com.renrivo.labs.vianslock.ViansLockState.ViansLockCachedFingerprintIndex

class ViansLockCache(
    private val maxCacheTimeS: Int
) {
    companion object {
        private const val TAG = "ViansLockCache"
    }

    private val syncCachedNextFreeFingerprintIndex = Any()
    private val cachedNextFreeFingerprintIndexes: ArrayList<ViansLockCachedFingerprintIndex> = arrayListOf()

    fun setNextFreeFingerprintIndex(lockId: String?, maxIndex: Int?) {
        // A cache time of zero or less turns caching off, and null or empty ids and null or
        // negative indexes are ignored.
        if (maxCacheTimeS <= 0 || lockId.isNullOrEmpty() || maxIndex == null || maxIndex < 0) return
        LogUtil.v(TAG, "setNextFreeFingerprintIndex, lockId: $lockId, maxIndex: $maxIndex")
        synchronized(syncCachedNextFreeFingerprintIndex) {
            var found = false
            // Matching ignores case, so "AB" and "ab" share an entry. The expiry is refreshed
            // here, before pruning, so an already expired matching entry is kept rather than
            // removed and added again.
            cachedNextFreeFingerprintIndexes.forEach {
                if (it.lockId.equals(lockId, true)) {
                    it.nextFreeFingerprintIndex = maxIndex
                    it.validUntilTs = calculateMaxValidTime()
                    found = true
                }
                LogUtil.v(TAG,
                    "update cachedNextFreeFingerprintIndexes, lockId: $lockId, nextFreeFingerprintIndex: ${it.nextFreeFingerprintIndex}, it.validUntilTs: ${it.validUntilTs}")
            }

            // Expired entries are pruned on every set, and the nested synchronized on the same
            // monitor is reentrant on the JVM.
            removeInvalidFingerprintCachedEntries()

            if (!found) {
                val validUntil = calculateMaxValidTime()
                cachedNextFreeFingerprintIndexes.add(ViansLockCachedFingerprintIndex(lockId, maxIndex, validUntil))
                LogUtil.v(TAG,
                    "ADD cachedNextFreeFingerprintIndexes, lockId: $lockId, nextFreeFingerprintIndex: $maxIndex, it.validUntilTs: $validUntil, new-size: ${cachedNextFreeFingerprintIndexes.size}")
            }
        }
    }

    fun getNextFreeFingerprintIndex(lockId: String?): Int {
        // Returns -1 for a null or empty id and when no unexpired entry matches. The return inside
        // forEach leaves the whole method and releases the lock.
        if (lockId.isNullOrEmpty()) return -1
        synchronized(syncCachedNextFreeFingerprintIndex) {
            cachedNextFreeFingerprintIndexes.forEach {
                if (it.lockId.equals(lockId, true) && it.isValid()) {
                    LogUtil.v(TAG, "getNextFreeFingerprintIndex, lockId: $lockId, nextFreeFingerprintIndex: ${it.nextFreeFingerprintIndex}")
                    return it.nextFreeFingerprintIndex
                }
            }
        }
        return -1
    }

    private fun removeInvalidFingerprintCachedEntries() {
        try {
            synchronized(syncCachedNextFreeFingerprintIndex) {
                // Walks backwards so removeAt does not shift the indexes still to be checked.
                for (i in cachedNextFreeFingerprintIndexes.lastIndex downTo 0) {
                    if (!cachedNextFreeFingerprintIndexes[i].isValid()) {
                        cachedNextFreeFingerprintIndexes.removeAt(i)
                        LogUtil.v(TAG, "removeInvalidFingerprintCachedEntries, i: $i, new-size: ${cachedNextFreeFingerprintIndexes.size}")
                    }
                }
            }
        } catch (e: Exception) {
            LogUtil.w(TAG, e, "removeInvalidFingerprintCachedEntries failed")
        }
    }

    /**
     * Gives the expiry in epoch milliseconds; for example, maxCacheTimeS 30 gives now plus 30000.
     */
    private fun calculateMaxValidTime(): Long = System.currentTimeMillis() + (maxCacheTimeS * 1000)
}
