package com.Renrivo.android.slitte.data.model

import com.Renrivo.android.chayns.calls.action.general.DetectBeaconsCall
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class DetectBeaconsCallWrapperTest {
    private val gson = Gson()

    @Test
    fun savedSearchResumesWithItsRemainingTimeAndEndsAfterItsTimeout() {
        val call = gson.fromJson("""{"beaconIds":["1:2"],"timeout":60,"notificationTitle":"Search"}""", DetectBeaconsCall::class.java)
        val saved = gson.toJson(DetectBeaconsCallWrapper(call, System.currentTimeMillis() - 20_000))

        val loaded = gson.fromJson(saved, DetectBeaconsCallWrapper::class.java)
        assertEquals("Search", loaded.detectBeaconCall!!.notificationTitle)
        assertTrue(loaded.remainingSearchTime in 39_000..40_000)

        val expired = DetectBeaconsCallWrapper(call, System.currentTimeMillis() - 61_000)
        assertEquals(0, expired.remainingSearchTime)
    }
}
