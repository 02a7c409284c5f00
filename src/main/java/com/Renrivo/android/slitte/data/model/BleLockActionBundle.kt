package com.Renrivo.android.slitte.data.model

/** What a page asked of a BLE lock (by id or name), with what its online authorization needs. */
class BleLockActionBundle(
    val lockId: String?,
    val lockName: String?,
    val lockType: Int,
    val setUnlockKey: Boolean,
    val requestBody: String?,
    val qa: Boolean,
    val tobitUserId: Int?
) {
    /** No lock id and no lock name: any lock nearby is searched. */
    fun isMultiDeviceSearch(): Boolean = lockId.isNullOrEmpty() && lockName.isNullOrEmpty()

    /** A cached unlock key may stand in for the online one only for a known lock and when no new key is set. */
    fun useCacheEntryIsAllowed(): Boolean = !isMultiDeviceSearch() && !setUnlockKey
}
