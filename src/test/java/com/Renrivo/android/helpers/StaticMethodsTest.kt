package com.Renrivo.android.helpers

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.CalendarContract
import android.telephony.TelephonyManager
import com.Renrivo.android.api.base.Utils
import com.Renrivo.android.slitte.data.model.Event
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

    @Test
    fun calendarEventOpensTheCalendarWithTimesInMilliseconds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val event = Event().apply { name = "Meeting"; location = "Hall"; startTimeInt = 1_700_000_000; endTimeInt = 1_700_003_600 }
        StaticMethods.addEventToCalendar(event, activity, true)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, intent.action)
        assertEquals("Meeting", intent.getStringExtra(CalendarContract.Events.TITLE))
        assertEquals(1_700_000_000_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0))
        assertEquals(1_700_003_600_000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0))
    }

    @Test
    fun offlineStateIsReadWithoutAContext() {
        assertTrue(NetworkUtils.isNetworkAvailable())
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        assertFalse(NetworkUtils.isNetworkAvailable())
    }
}
