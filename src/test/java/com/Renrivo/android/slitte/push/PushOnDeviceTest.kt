/*
 * Plays pushes through the app the way a device would: a push whose category asks for a typed
 * reply, answered through RemoteInput and PushProcessorService, and an Amazon message sent as a
 * broadcast that leads to a scheduled job. The reply test needs the site settings loaded from a
 * MockWebServer first, because the category's text input and button come from them. It then checks
 * that the reply reached the push's action URL and that the notification is gone.
 */
package com.Renrivo.android.slitte.push

import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.network.NetworkConnectorInterface
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService
import com.Renrivo.android.slitte.service.PushProcessorService
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.PushView
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.messaging.RemoteMessage
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.concurrent.TimeUnit

/** Pushes as a device hands them to the app: a reply push and its reply, an Amazon message through the app's ADM receiver. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class)
class PushOnDeviceTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each read gets the notifications recorded at that moment.
     */
    private val notifications get() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    private fun shown(title: String): Notification = notifications.single { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == title }

    @Test
    fun pushWithReplyCategoryShowsReplyActionAndTheReplyIsPosted() {
        val server = MockWebServer()
        server.dispatcher = object : Dispatcher() {
            // Location settings give category chat a text input titled Answer and button 1; /reply
            // accepts the posted answer; every other path gets 404.
            override fun dispatch(request: RecordedRequest) = when {
                request.path!!.endsWith("/LocationSettings/") -> MockResponse().setBody(
                    "{\"success\":true,\"data\":{\"pushCategories\":[{\"id\":\"chat\",\"textInput\":\"Answer\",\"buttons\":[{\"id\":1,\"title\":\"Send\"}]}]}}")
                request.path == "/reply" -> MockResponse()
                else -> MockResponse().setResponseCode(404)
            }
        }
        Preferences.setPreference(context, NetworkConnectorInterface.PREF_API_SERVER_URL, server.url("/api/").toString())
        try {
            Robolectric.buildService(SlitteDataService::class.java, SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings))
                .create().startCommand(0, 1)
            val deadline = System.currentTimeMillis() + 10000
            // Loading finishes asynchronously, so the main looper is idled and the category polled
            // for up to ten seconds.
            while (SettingsManager.getINSTANCE(context).getPushCategory("chat") == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            // Button 1 has action type 2 and the mock server's /reply URL as its target.
            val payload = "{\"t\":\"ShowTapp;Chat\",\"title\":\"Anna\",\"aps\":{\"alert\":\"Coming tonight?\",\"category\":\"chat\"},\"tp1\":{\"tappId\":\"10\"," +
                "\"actions\":[{\"buttonId\":1,\"actionType\":2,\"url\":\"${server.url("/reply")}\"}]}}"
            Robolectric.buildService(ChaynsFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage(Bundle().apply { putString("from", "4711"); putString("payload", payload) }))

            // The one action's title is the category's textInput, not the button title Send.
            val reply = shown("Anna").actions.single()
            assertEquals("Answer", reply.title)
            assertEquals(PushView.DIRECT_REPLY_KEY, reply.remoteInputs.single().resultKey)
            // the user types a reply: the system adds it to the action's intent for PushProcessorService
            val intent = shadowOf(reply.actionIntent).savedIntent
            // Stores the typed text under DIRECT_REPLY_KEY in the saved intent before the service
            // handles it.
            RemoteInput.addResultsToIntent(reply.remoteInputs, intent, Bundle().apply { putString(PushView.DIRECT_REPLY_KEY, "Yes, at eight") })
            Robolectric.buildIntentService(PushProcessorService::class.java, intent).create().handleIntent()

            // Other requests, such as the settings load, may be recorded first, so requests are
            // taken until /reply, waiting up to ten seconds each; if none is left the result is
            // null and the !! fails.
            var posted = server.takeRequest(10, TimeUnit.SECONDS)
            while (posted != null && posted.path != "/reply") posted = server.takeRequest(10, TimeUnit.SECONDS)
            assertTrue(posted!!.body.readUtf8().contains("\"value\":\"Yes, at eight\""))
            // After the reply, the Anna notification is no longer shown.
            assertTrue(notifications.none { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == "Anna" })
        } finally {
            server.shutdown()
        }
    }

    @Test
    fun amazonMessageGivenToTheReceiverIsShown() {
        val payload = "{\"t\":\"ShowTapp;News\",\"title\":\"Hello\",\"aps\":{\"alert\":\"From Amazon\"}}"
        // The action, the package name as category and setPackage address the broadcast to the
        // app's own ADM receiver.
        context.sendBroadcast(Intent("com.amazon.device.messaging.intent.RECEIVE").addCategory(context.packageName).setPackage(context.packageName)
            .putExtra("payload", payload))
        // Idling delivers the broadcast on the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        // the job ADM's receiver scheduled, started as the system starts it
        val job = context.getSystemService(JobScheduler::class.java).allPendingJobs.single()
        @Suppress("UNCHECKED_CAST")
        val service = Class.forName(job.service.className) as Class<out JobService>
        Robolectric.buildService(service).create().get()
            .onStartJob(JobParameters(null, null, job.id, job.extras, null, null, 0, false, false, false, null, null, null))
        assertEquals("From Amazon", shown("Hello").extras.getCharSequence(Notification.EXTRA_TEXT).toString())
    }
}
