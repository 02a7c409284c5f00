package com.Renrivo.android.slitte.web.call.bleLock

import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.BleLockCachedEntry

/**
 * Keeps the last unlock keys of BLE locks, so that a lock can still be opened while the backend cannot
 * be reached. An entry is valid for [VALIDITY_MS] after its last use.
 */
class ChaynsBleLockCachingFactory private constructor() {
    private val entries = ArrayList<BleLockCachedEntry>()

    /** Same lock (id, name and type) for the same user. */
    private fun matches(entry: BleLockCachedEntry, action: BleLockActionBundle): Boolean {
        val cached = entry.lockAction
        return cached.lockId == action.lockId && cached.lockName == action.lockName &&
                cached.lockType == action.lockType && cached.tobitUserId == action.tobitUserId
    }

    @Synchronized
    fun addOrUpdateEntry(entry: BleLockCachedEntry) {
        entries.removeAll { matches(it, entry.lockAction) }
        entries.add(entry)
    }

    @Synchronized
    fun getValidCachedEntry(action: BleLockActionBundle): BleLockCachedEntry? {
        if (!action.useCacheEntryIsAllowed()) return null
        val now = System.currentTimeMillis()
        return entries.firstOrNull { matches(it, action) && now - it.referenceTime < VALIDITY_MS }
    }

    @Synchronized
    fun updateReferenceTime(entry: BleLockCachedEntry) {
        entry.referenceTime = System.currentTimeMillis()
    }

    @Synchronized
    fun removeExpiredEntries() {
        val now = System.currentTimeMillis()
        entries.removeAll { now - it.referenceTime >= VALIDITY_MS }
    }

    companion object {
        const val VALIDITY_MS = 24L * 60 * 60 * 1000
        private val instance = ChaynsBleLockCachingFactory()

        @JvmStatic
        fun getInstance(): ChaynsBleLockCachingFactory = instance
    }
}
