package com.Renrivo.android.helpers

import android.net.ConnectivityManager
import android.telephony.TelephonyManager
import com.Renrivo.android.api.base.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StaticMethodsTest {
    @Test
    fun timeoutCountsFromTheTimestamp() {
        val now = System.currentTimeMillis()
        assertTrue(StaticMethods.isTimeout(now - 7_200_001, 7_200_000))
        assertFalse(StaticMethods.isTimeout(now - 1_000, 60_000L))
    }

    @Test
    fun tokenSignatureIsCutForLogs() {
        assertEquals("aGVhZA.cGF5", StaticMethods.CutTokenSignature("aGVhZA.cGF5.c2ln"))
        assertTrue(StaticMethods.isBase64("aGVsbG8="))
        assertFalse(StaticMethods.isBase64("not base64!"))
    }

    @Test
    fun apiKeyHashAndNetworkKinds() {
        assertEquals("5d41402abc4b2a76b9719d911017c592", Utils.md5("hello"))
        assertEquals(NetworkUtils.NETWORK_TYPE.WIFI, NetworkUtils.getType(ConnectivityManager.TYPE_WIFI, 0))
        assertEquals(NetworkUtils.NETWORK_TYPE.MOBILE_4G, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE))
        assertEquals(NetworkUtils.NETWORK_TYPE.MOBILE_2G, NetworkUtils.getType(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE))
    }
}
