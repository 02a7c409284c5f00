/*
 * Robolectric tests that start SlitteDataService with the intents the app sends and check both the
 * request that reaches a MockWebServer and where the answer ends up. Settings land in
 * SettingsManager. Tabs go to TabManager, a saved preference and an OnTabsChangedEvent on the
 * EventBus. Push sites go to MyChaynsPushManager. Push registration is checked by its POST body.
 * setUp points the API URL preference at the server and initializes the app context, the data
 * service and TabManager before each start. Answers arrive later, so waitFor polls the main looper
 * until the result shows up or 10 s pass.
 */
package com.Renrivo.android.slitte.service

import android.content.Intent
import android.os.Looper
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.squareup.otto.Subscribe
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Base64
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SlitteDataServiceTest {
    private val context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()

    @Before
    fun setUp() {
        // Every API request of the service goes to the mock server under /api/.
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())
        // what the app's initializers do at start (SlitteApp.isChaynsApp follows from this context's locationid 378)
        SlitteApp.appContext = context
        SlitteDataService.initialize(context)
        TabManager.initialize(context)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Each call creates a new service and delivers the intent as start id 1.
     */
    private fun start(intent: Intent) = Robolectric.buildService(SlitteDataService::class.java, intent).create().startCommand(0, 1)

    /**
     * Returns as soon as done() is true or after 10 s; the assertions that follow report the
     * failure.
     */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun settingsIntentLoadsLocationSettingsFromTheServerIntoSettingsManager() {
        server.enqueue(MockResponse().setBody("{\"success\":true,\"data\":{\"locationName\":\"Test Site\"}}"))

        start(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings))

        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertNotNull(request)
        assertEquals("GET", request!!.method)
        assertEquals("/api/378/LocationSettings/", request.path)
        // The settings request is a GET with an empty body.
        assertEquals(0L, request.bodySize)
        waitFor { SettingsManager.getINSTANCE(context).locationSettings != null }
        assertEquals("Test Site", SettingsManager.getINSTANCE(context).locationSettings?.locationName)
    }

    @Test
    fun tabsIntentStoresTheServersTappsAndTellsTheApp() {
        // Three tapps with timestamp 77; the test later expects 77 in TabManager and the name
        // "Shop" in the saved preference.
        server.enqueue(MockResponse().setBody("{\"success\":true,\"timestamp\":77,\"data\":[" +
            "{\"id\":10,\"showName\":\"News\"},{\"id\":11,\"showName\":\"Shop\"},{\"id\":12,\"showName\":\"Team\"}]}"))
        var changed: OnTabsChangedEvent? = null
        // Otto finds onTabsChanged through @Subscribe and the parameter type OnTabsChangedEvent.
        val listener = object {
            @Subscribe
            fun onTabsChanged(event: OnTabsChangedEvent) {
                changed = event
            }
        }
        EventBus.getInstance().register(listener)

        start(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Tabs))

        assertEquals("/api/378/Tapp/", server.takeRequest(10, TimeUnit.SECONDS)?.path)
        waitFor { changed != null }
        // Unregistering before the asserts keeps the listener off the shared bus even if an
        // assertion fails.
        EventBus.getInstance().unregister(listener)
        assertNotNull(changed)
        assertEquals(77, TabManager.getINSTANCE().timestamp)
        // The saved tapps are kept as one string preference, so a plain contains check finds the
        // tapp names.
        assertTrue(Preferences.getPreference(context, "PREF_SAVED_TAPPS", null)!!.contains("Shop"))
    }

    @Test
    fun myPushIntentOfThePushSettingsLoadsTheUsersPushSites() {
        // iat is now in seconds and exp is 3600 s later, so the token is valid for one hour.
        val claims = "{\"PersonID\":\"ABC-12345\",\"iat\":${System.currentTimeMillis() / 1000},\"exp\":${System.currentTimeMillis() / 1000 + 3600}}"
        val enc = Base64.getUrlEncoder().withoutPadding()
        val manager = LoginManager.getInstance(context)
        // The token is three dot-separated base64url parts: a header of "{}", the claims above,
        // and a fixed last part.
        manager.openTobitSession(LoginTypes.Tobit, enc.encodeToString("{}".toByteArray()) + "." + enc.encodeToString(claims.toByteArray()) + ".c2ln")
        manager.stopRenewLoop(true)
        server.enqueue(MockResponse().setBody("{\"success\":true,\"data\":[{\"siteId\":\"60021-08989\",\"locationId\":378,\"enabled\":true,\"name\":\"Test Site\"}]}"))
        MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas() // the manager is shared with earlier tests
        // as NewPushPreferenceActivity sends it
        val intent = Intent(SlitteApp.appContext, SlitteDataService::class.java).putExtra("GET_MYCHAYNS_PUSH", 1)
        try {
            start(intent)

            val request = server.takeRequest(10, TimeUnit.SECONDS)
            assertEquals("/api/378/mychayns/push?timestamp=0", request?.path)
            assertTrue(request!!.getHeader("Authorization")!!.startsWith("Bearer "))
            // The entry is looked up first by site id and then by location id 378; both must
            // resolve to the same answer.
            waitFor { MyChaynsPushManager.getINSTANCE().getMyChaynsPushData("60021-08989") != null }
            assertEquals("Test Site", MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(378)?.name)
        } finally {
            manager.clearTobitSession()
        }
    }

    @Test
    fun pushRegistrationIntentRegistersTheDeviceWithTheServer() {
        // no main screen open (a new token from the messaging service); Robolectric has no Play services, so no token is read
        server.enqueue(MockResponse().setResponseCode(201))

        // No token can be read here, so the request is expected to carry only the reset flag.
        start(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration))

        val request = server.takeRequest(10, TimeUnit.SECONDS)
        assertEquals("POST", request?.method)
        assertEquals("/api/378/DeviceSettings/", request!!.path)
        // The body must be exactly this JSON, with no other fields.
        assertEquals("{\"resetPushSettings\":true}", request.body.readUtf8())
    }
}
