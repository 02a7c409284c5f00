package com.Renrivo.android.slitte.service

import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.utils.Preferences
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SlitteDataServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun settingsIntentLoadsLocationSettingsFromTheServerIntoSettingsManager() {
        server.enqueue(MockResponse().setBody("{\"success\":true,\"data\":{\"locationName\":\"Test Site\"}}"))
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())
        SlitteApp.appContext = context
        SlitteDataService.initialize(context)
        val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings)

        Robolectric.buildService(SlitteDataService::class.java, intent).create().startCommand(0, 1)

        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull(request)
        assertEquals("GET", request!!.method)
        assertEquals("/api/378/LocationSettings/", request.path)
        assertEquals(0L, request.bodySize)
        val deadline = System.currentTimeMillis() + 10000
        while (SettingsManager.getINSTANCE(context).locationSettings == null && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("Test Site", SettingsManager.getINSTANCE(context).locationSettings?.locationName)
    }
}
