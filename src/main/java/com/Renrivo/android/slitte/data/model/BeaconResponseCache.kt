package com.Renrivo.android.slitte.data.model

/**
 * The backend's recent answers per beacon and event, so beacons seen again within [VALID_TIME_MS]
 * are handled without asking the backend again.
 */
class BeaconResponseCache {
    private class Entry(val response: BeaconLocationResponse, val cachedAt: Long)

    private val entries = ArrayList<Entry>()

    /** The cached answers for all [beacons], or null when any of them has no valid cached answer. */
    @Synchronized
    fun checkAllBeaconsAreCached(beacons: Array<BeaconLocationRequest.Beacon>): Array<BeaconLocationResponse>? {
        removeExpired()
        val responses = ArrayList<BeaconLocationResponse>()
        for (beacon in beacons) {
            val entry = entries.firstOrNull { it.response.beaconId == beacon.beaconId && it.response.eventType == beacon.eventType }
                ?: return null
            responses.add(entry.response)
        }
        return responses.toTypedArray()
    }

    /** Forgets the cached answers of the beacons the new [responses] are for. */
    @Synchronized
    fun removeExistingBeaconsFromCache(responses: Array<BeaconLocationResponse>) {
        entries.removeAll { entry -> responses.any { it.beaconId == entry.response.beaconId } }
    }

    @Synchronized
    fun addResponse(response: BeaconLocationResponse) {
        entries.add(Entry(response, System.currentTimeMillis()))
    }

    private fun removeExpired() {
        val now = System.currentTimeMillis()
        entries.removeAll { now - it.cachedAt > VALID_TIME_MS }
    }

    companion object {
        const val VALID_TIME_MS = 5 * 60 * 1000L
    }
}
