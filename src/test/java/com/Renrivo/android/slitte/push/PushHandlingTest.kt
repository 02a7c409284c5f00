/*
 * Hands push payloads to the app's Firebase, Huawei and Amazon message entry points and checks the
 * notifications that Robolectric's NotificationManager records. The button test first points the
 * API server preference at a MockWebServer and loads the site settings through SlitteDataService,
 * because the push's category and its buttons come from those settings. It then follows the
 * content intent into PushProcessorService. The shown helper finds a notification by title and
 * fails unless exactly one matches.
 */
package com.Renrivo.android.slitte.push

import android.app.Notification
import android.app.NotificationManager
import android.app.job.JobParameters
import android.os.Bundle
import android.os.Looper
import android.os.PersistableBundle
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.amazon.AmazonMessageJobBase
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.service.HuaweiMessageService
import com.Renrivo.android.slitte.service.PushProcessorService
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pushes handed to the app's messaging services as Firebase, Huawei's HMS and Amazon's ADM hand them. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class)
class PushHandlingTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Minimal payload: t, a title, and the body text under aps.alert, which reads back as the
     * notification text.
     */
    private fun push(title: String, text: String) = "{\"t\":\"ShowTapp;News\",\"title\":\"$title\",\"aps\":{\"alert\":\"$text\"}}"

    private fun shown(title: String): Notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications
        .single { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    private fun text(notification: Notification) = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    @Test
    fun bodyOfAPushWithButtonsOpensItsUrlAndEachButtonCarriesItsOwn() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Only the location settings path is answered, with category offer and buttons 1 and
            // 2; every other request gets 404.
            override fun dispatch(request: RecordedRequest) = if (request.path!!.endsWith("/LocationSettings/")) MockResponse().setBody(
                "{\"success\":true,\"data\":{\"pushCategories\":[{\"id\":\"offer\",\"buttons\":[{\"id\":1,\"title\":\"Details\"},{\"id\":2,\"title\":\"Later\"}]}]}}")
            else MockResponse().setResponseCode(404)
        }
        // The app's API base URL now points at the mock server.
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())
        try {
            // the site's settings with the push's category, as the app loads them
            Robolectric.buildService(SlitteDataService::class.java, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings))
                .create().startCommand(0, 1)
            // The settings arrive asynchronously, so the test idles the main looper and polls for
            // the category for up to ten seconds.
            val deadline = System.currentTimeMillis() + 10000
            while (SettingsManager.getINSTANCE(context).getPushCategory("offer") == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // The payload names category offer and gives tp1 a URL plus one action per button id.
            val payload = "{\"t\":\"ShowTapp;News\",\"title\":\"Sale\",\"aps\":{\"alert\":\"Two for one\",\"category\":\"offer\"},\"tp1\":{\"tappId\":\"10\"," +
                "\"url\":\"https://site.example/offer\",\"actions\":[{\"buttonId\":1,\"actionType\":1},{\"buttonId\":2,\"actionType\":2}]}}"
            Robolectric.buildService(ChaynsFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "4711"); putString("payload", payload) }))

            val notification = shown("Sale")
            // Each notification action's intent carries its own buttonId, in the order 1, 2.
            assertEquals(listOf(1, 2), notification.actions.map { shadowOf(it.actionIntent).savedIntent.getIntExtra("buttonId", -1) })
            // tapping the body: the push processor opens the app with the push's URL, as no button
            Robolectric.buildIntentService(PushProcessorService::class.java, shadowOf(notification.contentIntent).savedIntent).create().handleIntent()
            val opened = shadowOf(context).nextStartedActivity
            assertEquals("https://site.example/offer", opened?.getStringExtra("INTENT_EXTRA_URL_EXTERN"))
            // The body's intent has no buttonId, which sets it apart from the action intents.
            assertFalse(opened!!.hasExtra("buttonId"))
        } finally {
            // Shut down in finally so a failed assertion does not leave the server running.
            server.shutdown()
        }
    }

    /** Pushes of type 1 wait a second before they are shown: two within that second are both kept and shown. */
    @Test
    fun twoPushesOfTypeOneWithinASecondAreBothShown() {
        // Both titles carry type 1 in t, before the semicolon.
        val service = Robolectric.buildService(ChaynsFirebaseMessagingService::class.java).create().get()
        for (title in listOf("First", "Second")) {
            service.onMessageReceived(RemoteMessage(Bundle().apply {
                putString("from", "4711"); putString("payload", "{\"t\":\"1;$title\",\"title\":\"$title\",\"aps\":{\"alert\":\"News\"}}")
            }))
        }
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        val deadline = System.currentTimeMillis() + 5000
        // Polls the real clock for up to five seconds, sleeping between checks, until two
        // notifications are recorded.
        while (manager.allNotifications.size < 2 && System.currentTimeMillis() < deadline) Thread.sleep(50)
        // shown fails if either title is missing or doubled.
        shown("First")
        shown("Second")
    }

    @Test
    fun huaweiPushShowsItsNotification() {
        // Huawei's RemoteMessage is built from a Bundle holding only the payload, without the from
        // key that the Firebase tests set.
        Robolectric.buildService(HuaweiMessageService::class.java).create().get()
            .onMessageReceived(com.huawei.hms.push.RemoteMessage(Bundle().apply { putString("payload", push("Hello", "From Huawei")) }))
        assertEquals("From Huawei", text(shown("Hello")))
    }

    @Test
    fun aPushWithoutApsShowsItsTitle() {
        // Without aps there is no body text, yet the notification is still posted under its title.
        Robolectric.buildService(HuaweiMessageService::class.java).create().get()
            .onMessageReceived(com.huawei.hms.push.RemoteMessage(Bundle().apply { putString("payload", "{\"t\":\"ShowTapp;News\",\"title\":\"Hello\"}") }))
        shown("Hello")
    }

    @Test
    fun amazonPushShowsItsNotification() {
        val message = PersistableBundle().apply { putString("payload", push("Hello", "From Amazon")) }
        // JobParameters carries job id 1, with the payload bundle as its extras.
        Robolectric.buildService(AmazonMessageJobBase::class.java).create().get()
            .onStartJob(JobParameters(null, null, 1, message, null, null, 0, false, false, false, null, null, null))
        assertEquals("From Amazon", text(shown("Hello")))
    }
}
