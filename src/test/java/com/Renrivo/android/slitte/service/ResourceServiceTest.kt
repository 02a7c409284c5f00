/*
 * Robolectric test in which ResourceService loads the site's resource list from the API, downloads
 * each listed file, and ResourceManager then serves the stored entry. The mock server answers the
 * list request first, with one CSS resource whose URL points back at the server, and the download
 * second. The API URL preference, SlitteApp.appContext and the ResourceManager instance are set up
 * before the service starts. The test then checks the request path, the mime type and the file
 * written under filesDir.
 */
package com.Renrivo.android.slitte.service

import android.os.Looper
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.ResourceManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.utils.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ResourceServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun resourceServiceCachesTheSitesResourcesThatResourceManagerThenServes() {
        val url = server.url("/cdn/app.css").toString()
        // MockWebServer hands out queued responses in order, so the list must be queued before the
        // file body.
        server.enqueue(MockResponse().setBody("{\"resources\":[{\"id\":\"r1\",\"url\":\"$url\",\"mimeType\":\"text/css\"}]}"))
        server.enqueue(MockResponse().setBody("body{color:red}"))
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())
        SlitteApp.appContext = context
        ResourceManager.getINSTANCE() // a web view client exists and listens

        // the intent SlitteDataConnector.getLocationSettings sends
        Robolectric.buildService(ResourceService::class.java, ResourceService.Builder.build()).create().startCommand(0, 1)

        // The request path carries this context's location id, 378.
        assertEquals("/api/378/WebviewResources/", server.takeRequest(10, TimeUnit.SECONDS)?.path)
        val deadline = System.currentTimeMillis() + 10000
        // The loop polls every 20 ms, idling the main looper, until the resource appears or 10 s
        // pass; on timeout the !! below fails.
        while (ResourceManager.getINSTANCE().getResource(url) == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val resource = ResourceManager.getINSTANCE().getResource(url)!!
        assertEquals("text/css", resource.mimeType)
        // The downloaded body is stored under filesDir/resources/webview/, named by the resource
        // id.
        assertEquals("body{color:red}", File(context.filesDir, "resources/webview/" + resource.id).readText())
    }
}
