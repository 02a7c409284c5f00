/*
 * Robolectric tests of LocationTrackingService, started with the tracking extras and with a
 * MockWebServer as the post URL. The first test simulates one GPS fix and checks that it arrives
 * as a POST whose JSON holds the latitude and longitude. It also checks that isRunning is true
 * while the service runs and false after destroy. The second test starts timed tracking with a 60
 * s timeout and checks that the service stops itself once 61 s of looper time have passed. Each
 * test grants ACCESS_FINE_LOCATION before the service starts.
 */
package com.Renrivo.android.slitte.service

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationTrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Each test instance has its own server; url() starts it on first use, and tearDown shuts it
     * down.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    // the intent ChaynsGeoLocationFactory.registerLocationTracking sends
    private fun trackingIntent(timeout: Int) = Intent(app, LocationTrackingService::class.java)
        .putExtra("EXTRA_INTERVAL", 1000).putExtra("EXTRA_DISTANCE", 0f).putExtra("EXTRA_TIMEOUT", timeout)
        .putExtra("EXTRA_PROVIDER", 0).putExtra("EXTRA_POST_URL", server.url("/track").toString())

    @Test
    fun trackingPostsEachLocationUntilStopped() {
        // One empty response is queued for the single POST that the first location triggers.
        server.enqueue(MockResponse())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val controller = Robolectric.buildService(LocationTrackingService::class.java, trackingIntent(0)).create().startCommand(0, 1)
        assertTrue(LocationTrackingService.isRunning())
        // A timeout of 0 gives a remaining time of 0, which is untimed tracking.
        assertEquals(0, LocationTrackingService.getTimeRemaining())

        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // 51.5 and 7.25 are exact binary fractions, so the JSON shows them exactly as written
        // here.
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 51.5; longitude = 7.25; time = 1000L })
        shadowOf(Looper.getMainLooper()).idle()
        // takeRequest returns null if no request arrives within 5 s, and the !! then fails the
        // test.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        val body = request.body.readUtf8()
        assertTrue(body, body.contains("\"latitude\":51.5") && body.contains("\"longitude\":7.25"))

        controller.destroy()
        assertFalse(LocationTrackingService.isRunning())
    }

    @Test
    fun timedTrackingEndsAfterTimeout() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val service = Robolectric.buildService(LocationTrackingService::class.java, trackingIntent(60_000)).create().startCommand(0, 1).get()
        // With the 60_000 ms timeout, the remaining time must lie between 1 and 60_000.
        assertTrue(LocationTrackingService.getTimeRemaining() in 1..60_000)
        // 61 s of looper time passes the 60 s timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(shadowOf(service).isStoppedBySelf)
    }
}
