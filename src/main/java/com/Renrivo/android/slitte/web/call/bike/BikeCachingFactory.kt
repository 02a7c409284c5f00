package com.Renrivo.android.slitte.web.call.bike

import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry

/**
 * Keeps the last online authorizations of sharing bikes, so that a bike can still be opened while the
 * backend cannot be reached. An entry is valid for [VALIDITY_MS] after its last use.
 */
class BikeCachingFactory private constructor() {
    private val entries = ArrayList<BikeBookingCacheEntry>()

    /** Same bike for the same user. */
    private fun matches(entry: BikeBookingCacheEntry, action: BikeActionBundle) =
        entry.bikeAction.bikeId == action.bikeId && entry.bikeAction.tobitUserId == action.tobitUserId

    @Synchronized
    fun addOrUpdateEntry(entry: BikeBookingCacheEntry) {
        entries.removeAll { matches(it, entry.bikeAction) }
        entries.add(entry)
    }

    @Synchronized
    fun removeEntry(action: BikeActionBundle) {
        entries.removeAll { matches(it, action) }
    }

    @Synchronized
    fun getValidCachedEntry(action: BikeActionBundle): BikeBookingCacheEntry? {
        if (!action.useCacheEntryIsAllowed()) return null
        val now = System.currentTimeMillis()
        return entries.firstOrNull { matches(it, action) && now - it.referenceTime < VALIDITY_MS }
    }

    @Synchronized
    fun updateReferenceTime(entry: BikeBookingCacheEntry) {
        entry.referenceTime = System.currentTimeMillis()
    }

    @Synchronized
    fun removeExpiredEntries() {
        val now = System.currentTimeMillis()
        entries.removeAll { now - it.referenceTime >= VALIDITY_MS }
    }

    companion object {
        const val VALIDITY_MS = 24L * 60 * 60 * 1000
        private val instance = BikeCachingFactory()

        @JvmStatic
        fun getInstance(): BikeCachingFactory = instance
    }
}
