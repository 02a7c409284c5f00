/*
 * Runs the app's network helpers against a MockWebServer, checking image downloads to a file and
 * JSON POSTs for both success and failure.
 */
package com.Renrivo.android.slitte.network

import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class NetworkDownloadTest {
    /**
     * Responses are served in the order they were enqueued, one per request.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun imageIsSavedAndAFailedDownloadKeepsTheOldFile() {
        val file = File(RuntimeEnvironment.getApplication().filesDir, "img/background_image.png")
        // An empty anonymous subclass gives an instance to call loadImageFromServer on.
        val connector = object : NetworkConnectorInterface() {}
        server.enqueue(MockResponse().setBody("new image"))
        server.enqueue(MockResponse().setResponseCode(404))

        assertTrue(connector.loadImageFromServer(server.url("/a.png").toString(), file.path))
        assertEquals("new image", file.readText())
        // The 404 reply returns false and leaves the file from the first download.
        assertFalse(connector.loadImageFromServer(server.url("/b.png").toString(), file.path))
        assertEquals("new image", file.readText())
    }

    @Test
    fun pushButtonPostSendsJsonAndReportsServerErrors() {
        val context = RuntimeEnvironment.getApplication()
        server.enqueue(MockResponse())
        server.enqueue(MockResponse().setResponseCode(500))

        assertTrue(NetworkHelper.POST(server.url("/button").toString(), "{\"actionId\":2}", context))
        // takeRequest returns the first request, the one answered with the default 200.
        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("{\"actionId\":2}", request.body.readUtf8())
        // Only the start is compared, as a charset may follow the media type.
        assertTrue(request.getHeader("Content-Type")!!.startsWith("application/json"))
        // The queued 500 makes the POST return false.
        assertFalse(NetworkHelper.POST(server.url("/button").toString(), "{}", context))
    }
}
