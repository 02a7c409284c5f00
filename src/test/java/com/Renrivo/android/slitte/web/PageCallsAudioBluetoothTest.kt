/*
 * Starts the whole app and sends page calls through app.call, then plays the part of Android or of
 * a device. It starts the service, answers the activity result, or accepts the connection the call
 * asked for. It then lets the app idle and checks the script the page got. The answers helper
 * fixes the shape every answer is checked against: the guarded call of the callback followed by
 * the expected JSON fragments. Bluetooth tests first grant the permissions and set the disclosure
 * flag through bluetoothAllowed.
 */
package com.Renrivo.android.slitte.web

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE
import android.content.ContentValues
import android.content.Intent
import android.speech.RecognizerIntent
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.database.SQLDatabaseNew
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.service.AudioStreamService
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.characteristic
import com.renrivo.labs.deviceControlLibrary.FakeBleDevice.Companion.service
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** A tab's page calls the app's audio, Spotify, Bluetooth and beacon functions through its web view's bridge. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageCallsAudioBluetoothTest {

    @get:Rule
    val app = AppStart()

    /**
     * Fails with a null pointer error if js is null. Otherwise the script must open with the
     * guarded call of callback and contain every part. With no parts, all() is true, so only the
     * opening is checked.
     */
    private fun answers(js: String?, callback: String, vararg parts: String) =
        assertTrue(js, js!!.startsWith("if ($callback != undefined) { $callback(") && parts.all { js.contains(it) })

    @Test
    fun radioStreamPlaysThePagesUrlAndThePageSeesItPlaying() {
        val url = "http://radio.example/live.mp3"
        // Registers the URL with ShadowMediaPlayer as media 60,000 ms long with no preparation
        // delay. A data source it has no info for is not playable in Robolectric.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(60_000, 0))
        val activity = app.startApp()
        app.call(activity, ChaynsAction.RADIO_STREAM, """{"url":"$url","play":true}""")

        // last picks the final start aimed at AudioStreamService and skips any other started
        // services; it throws if there is none.
        val start = generateSequence { shadowOf(activity).nextStartedService }.last { it.component?.className == AudioStreamService::class.java.name }
        assertEquals(AudioStreamService.ACTION_START_STREAM, start.action)
        assertEquals(url, start.getStringExtra(AudioStreamService.INTENT_EXTRA_STREAM_URL))
        // Robolectric only records service starts, so the service is built and started by hand
        // with the intent the call sent.
        val stream = Robolectric.buildService(AudioStreamService::class.java, start).create().startCommand(0, 1)
        app.idle()
        answers(app.call(activity, ChaynsAction.IS_PLAYING_RADIO_STREAM, """{"callback":"window.radio"}"""), "window.radio", "\"retVal\":true")
        // Destroyed so the stream does not run on past the test.
        stream.destroy()
    }

    @Test
    fun speechRecognitionHandsTheTextsHeardToThePage() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SPEECH_RECOGNITION, """{"callback":"window.heard","language":"de-DE"}""")
        // The call starts the recognizer for a result; the test answers it in place of the user.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        // One text heard, returned in the standard EXTRA_RESULTS list.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("hallo welt")))
        app.idle()
        answers(shadowOf(app.page(activity)).lastEvaluatedJavascript, "window.heard", "\"retVal\":[\"hallo welt\"]")
    }

    @Test
    fun spotifyWithoutTheSpotifyAppAnswersThePagesErrorCallback() {
        val activity = app.startApp()
        // With no Spotify app present, init answers its login callback at once with retVal -3.
        answers(app.call(activity, ChaynsAction.SPOTIFY_INIT, """{"clientId":"c","clientName":"app://cb","loginCallback":"window.login"}"""),
            "window.login", "\"retVal\":-3")
        // Sets where later Spotify errors go. Playback below is answered there with code 1 and the
        // not-connected message, not through a callback of its own.
        app.call(activity, ChaynsAction.SPOTIFY_SET_CALLBACKS, """{"errorCallback":"window.spotifyError"}""")
        answers(app.call(activity, ChaynsAction.SPOTIFY_PLAYBACK, """{"play":true,"uri":"spotify:track:1"}"""),
            "window.spotifyError", "\"code\":1", "Spotify is not connected")
    }

    /** Bluetooth is on, and the user allowed it (and the location a scan needs) in the app's disclosure dialog before. */
    private fun bluetoothAllowed(activity: android.app.Activity) {
        shadowOf(activity.application).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        activity.getSharedPreferences("PROMINENT_DISCLOSURE_PERMISSIONS", 0).edit().putBoolean("KEY_BLUETOOTH_PERMISSIONS", true).commit()
    }

    @Test
    fun pagesBluetoothScanGetsTheDevicesFound() {
        val activity = app.startApp()
        bluetoothAllowed(activity)
        app.call(activity, ChaynsAction.BLUETOOTH_SCAN, """{"enabled":true,"callback":"window.found"}""")
        // The device has no GATT services; its advertisement alone is what the scan reports.
        FakeBleDevice("AA:BB:CC:00:00:18", "Speaker", null).advertise()
        app.idle()
        answers(shadowOf(app.page(activity)).lastEvaluatedJavascript, "window.found", "\"mac\":\"AA:BB:CC:00:00:18\"")
        // Stops the scan again so it does not run on after the test.
        app.call(activity, ChaynsAction.BLUETOOTH_SCAN, """{"enabled":false}""")
    }

    @Test
    fun pageAsksToTurnBluetoothOnAndHearsTheUsersAnswer() {
        val activity = app.startApp()
        bluetoothAllowed(activity)
        // Turned off after bluetoothAllowed turned it on, so the call has to ask the user.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false)
        app.call(activity, ChaynsAction.ENABLE_BLUETOOTH, """{"callback":"window.bt"}""")
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.action)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) // the user agreed
        // The result goes back for the same intent the call started, with no data.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, null)
        app.idle()
        answers(shadowOf(app.page(activity)).lastEvaluatedJavascript, "window.bt", "\"retVal\":true")
    }

    @Test
    fun pageConnectsToADeviceAndWritesToIt() {
        val activity = app.startApp()
        bluetoothAllowed(activity)
        val serviceUuid = "0000ffe0-0000-1000-8000-00805f9b34fb"
        val characteristicUuid = "0000ffe1-0000-1000-8000-00805f9b34fb"
        val device = FakeBleDevice("AA:BB:CC:00:00:17", "Display", null, service(serviceUuid, characteristic(characteristicUuid, PROPERTY_WRITE)))

        app.call(activity, ChaynsAction.CONNECT_BLUETOOTH_DEVICE,
            """{"callback":"window.bt","address":"${device.mac}","serviceUuid":"$serviceUuid","characteristicUuid":"$characteristicUuid"}""")
        // Accepts the connection the call opened. retVal true reaches the page only after this and
        // the idle.
        device.acceptConnection()
        app.idle()
        answers(app.page(activity).let { shadowOf(it).lastEvaluatedJavascript }, "window.bt", "\"retVal\":true")

        // Writing goes through the connection opened above, and the message text arrives at the
        // characteristic as its bytes.
        app.call(activity, ChaynsAction.WRITE_TO_BLUETOOTH_DEVICE, """{"message":"Hello"}""")
        // single() also checks that exactly one write went out.
        assertEquals(characteristicUuid, device.written.single().first.toString())
        assertEquals("Hello", String(device.written.single().second))
        // Disconnects so the connection does not outlast the test.
        app.call(activity, ChaynsAction.DISCONNECT_BLUETOOTH_DEVICE, "{}")
    }

    @Test
    fun beaconHistoryHasTheSightingsOfTheDaysThePageAsked() {
        val activity = app.startApp()
        SQLDatabaseNew.getInstance().clearInstance()
        // One day in ms. The rows are 1 and 10 days old, so with daysAgo 3 only beacon-1 falls in
        // the range.
        val day = 24 * 3_600_000L
        for ((id, daysAgo) in listOf(1 to 1, 2 to 10)) {
            SQLDatabaseNew.getInstance().writableDatabase.insertOrThrow(SQLDatabaseNew.TABLE_BEACON_HISTORY, null, ContentValues().apply {
                // lastFound is in ms, set back from now by the row's age.
                put("id", id); put("uuid", "beacon-$id"); put("major", 10); put("minor", id); put("lastFound", System.currentTimeMillis() - daysAgo * day)
            })
        }

        val js = app.call(activity, ChaynsAction.GET_BEACONS, """{"callback":"window.beacons","daysAgo":3}""")
        answers(js, "window.beacons", "\"uuid\":\"beacon-1\"", "\"minor\":1")
        // beacon-2, ten days old, lies outside the three days asked for.
        assertFalse(js, js!!.contains("beacon-2"))
    }

    @Test
    fun callWithoutItsRequiredFieldGoesToThePagesErrorListener() {
        val activity = app.startApp()
        // Registered first, so the failing call below is answered through window.onError and not
        // window.played.
        app.call(activity, ChaynsAction.REGISTER_ERROR_LISTENER, """{"callback":"window.onError"}""")
        // PLAY_SOUND without value.url is reported with that action's ordinal, errorCode 3 and the
        // path of the missing field.
        answers(app.call(activity, ChaynsAction.PLAY_SOUND, """{"callback":"window.played"}"""), "window.onError",
            "\"action\":${ChaynsAction.PLAY_SOUND.ordinal}", "\"errorCode\":3", "Missing required field value.url")
    }
}
