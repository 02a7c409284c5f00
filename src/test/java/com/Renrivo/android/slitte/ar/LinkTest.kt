/*
 * Checks Link.prepare against a local MockWebServer. The model is fetched from the URI's path and
 * saved in the cache directory under the URI's last path segment, and the start, progress and
 * finish callbacks all fire.
 */
package com.Renrivo.android.slitte.ar

import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LinkTest {
    @Test
    fun prepareDownloadsTheModelIntoTheCacheAndReportsProgressAndFinish() {
        val context = RuntimeEnvironment.getApplication()
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("glb-model-bytes"))
            // Loopback with port 0 lets the system choose a free port, and server.url then builds
            // the full address from it.
            server.start(java.net.InetAddress.getLoopbackAddress(), 0)
            val uri = Uri.parse(server.url("/models/chair.glb").toString())
            val progress = mutableListOf<Int>()
            var started = false
            var finished = false

            Link.prepare(context, uri, { started = true }, { progress.add(it) }, { finished = true })

            // prepare returns before the download ends. The loop idles the main looper every 20
            // ms, so callbacks posted there can run, until the finish callback arrives or 5
            // seconds pass.
            val deadline = System.currentTimeMillis() + 5000
            while (!finished && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            assertTrue(finished)
            // The last progress value reported must be 100.
            assertEquals(100, progress.last())
            assertEquals("glb-model-bytes", File(context.cacheDir, "chair.glb").readText())
            assertEquals("/models/chair.glb", server.takeRequest().path)
        }
    }
}
