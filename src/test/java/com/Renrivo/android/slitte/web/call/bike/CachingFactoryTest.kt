/*
 * Checks the two authorization caches, one for bike bookings and one for BLE lock actions. An
 * entry stored with addOrUpdateEntry is returned by getValidCachedEntry only when the later
 * request matches it on every field the tests vary. For bikes, the entry is also returned only
 * while its referenceTime lies within VALIDITY_MS. The bike test also shows that
 * updateReferenceTime renews an entry and that removeExpiredEntries drops it for good.
 */
package com.Renrivo.android.slitte.web.call.bike

import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.BleLockCachedEntry
import com.Renrivo.android.slitte.data.model.RemoteLockAuthResponse
import com.Renrivo.android.slitte.web.call.bleLock.ChaynsBleLockCachingFactory
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** Offline authorizations: a cached answer stands in only for the same device and user, and only until it expires. */
class CachingFactoryTest {
    /**
     * Builds bundles that differ only in id, user and the multi flag, with the other three
     * arguments fixed, so each lookup below isolates one field.
     */
    private fun bike(id: String?, user: Int = 1, multi: Boolean = false) = BikeActionBundle(id, user, multi, 0, null, false)

    @Test
    fun bikeEntryServesOnlyTheSameBikeAndUserUntilItExpires() {
        val cache = BikeCachingFactory.getInstance()
        val entry = BikeBookingCacheEntry(bike("b1"), BikeControlAuthResponse(1, 2, "key"))
        cache.addOrUpdateEntry(entry)

        assertSame(entry, cache.getValidCachedEntry(bike("b1")))
        assertNull(cache.getValidCachedEntry(bike("b1", user = 2)))
        assertNull(cache.getValidCachedEntry(bike("b2")))
        assertNull(cache.getValidCachedEntry(bike("b1", multi = true)))

        // Moving referenceTime back by one full VALIDITY_MS makes the entry count as expired
        // without waiting in real time.
        entry.referenceTime -= BikeCachingFactory.VALIDITY_MS
        assertNull(cache.getValidCachedEntry(bike("b1")))
        cache.updateReferenceTime(entry)
        assertSame(entry, cache.getValidCachedEntry(bike("b1")))
        entry.referenceTime -= BikeCachingFactory.VALIDITY_MS
        // Expires the entry again before the sweep, so removeExpiredEntries has something to drop.
        cache.removeExpiredEntries()
        // Making the time current again would revive an entry that was still stored, so the null
        // below shows it was removed and not merely stale.
        entry.referenceTime = System.currentTimeMillis()
        assertNull(cache.getValidCachedEntry(bike("b1")))
    }

    @Test
    fun lockEntryIsNotUsedWhenANewKeyIsSetOrForAnotherLock() {
        // Varies only the lock id and whether the action sets a new key.
        fun lock(id: String?, setKey: Boolean = false) = BleLockActionBundle(id, null, 3, setKey, null, false, 1)
        val cache = ChaynsBleLockCachingFactory.getInstance()
        val entry = BleLockCachedEntry(lock("l1"), RemoteLockAuthResponse(3, "unlock"))
        cache.addOrUpdateEntry(entry)

        assertSame(entry, cache.getValidCachedEntry(lock("l1")))
        // Same lock, but the request sets a new key, so the cached answer must not stand in for
        // it.
        assertNull(cache.getValidCachedEntry(lock("l1", setKey = true)))
        assertNull(cache.getValidCachedEntry(lock("l2")))
    }
}
