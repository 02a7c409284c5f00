package com.Renrivo.android.slitte.data.model

import org.json.JSONObject

/** What a page asked of a sharing bike, with what its online authorization needs. */
class BikeActionBundle(
    val bikeId: String?,
    val tobitUserId: Int,
    val isMultiSearch: Boolean,
    val authType: Int,
    @Transient val requestBody: JSONObject?,
    val qa: Boolean
) {
    /** A cached authorization may stand in for the online one only for a single known bike. */
    fun useCacheEntryIsAllowed(): Boolean = !isMultiSearch && !bikeId.isNullOrEmpty()
}
