/*
 * Robolectric tests that start AudioStreamService and AppStartAudioService with their start
 * intents and follow the MediaPlayer each one creates. A ShadowMediaPlayer create listener, set
 * before and cleared after each test, collects the created players, so players.single() also
 * asserts that exactly one player was made. Media info registered for each data source lets the
 * shadow player prepare and play. The tests then read the shadow state (STARTED, then END after
 * destroy), SlitteApp.isPlayStream and whether the service stopped itself.
 */
package com.Renrivo.android.slitte.service

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AudioServicesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Filled only by the create listener; the tests read it after starting a service.
     */
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun setUp() = ShadowMediaPlayer.setCreateListener { player, _ -> players += player }

    /**
     * The create listener is static on ShadowMediaPlayer, so clearing it keeps later tests from
     * adding players to this list.
     */
    @After
    fun tearDown() = ShadowMediaPlayer.setCreateListener(null)

    @Test
    fun radioStreamPlaysOnStartIntentAndIsReleasedOnStopIntent() {
        val url = "http://radio.example/stream.mp3"
        // Without registered media info the shadow player cannot prepare this URL; 60_000 is the
        // duration in ms and 0 is the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), MediaInfo(60_000, 0))
        // the intents ChaynsAudioFactory.startRadioStream / stopRadioStream send
        val start = Intent(app, AudioStreamService::class.java).setAction("com.Renrivo.android.slitte.START_STREAM").putExtra("INTENT_EXTRA_STREAM_URL", url)
        // The stop intent carries the text "stop" in the URL extra.
        val stop = Intent(app, AudioStreamService::class.java).setAction("com.Renrivo.android.slitte.STOP_STREAM").putExtra("INTENT_EXTRA_STREAM_URL", "stop")

        val controller = Robolectric.buildService(AudioStreamService::class.java, start).create().startCommand(0, 1)
        // Idling the main looper lets queued callbacks run, so the player reaches STARTED before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(State.STARTED, shadowOf(players.single()).state)
        assertTrue(SlitteApp.isPlayStream)

        // The same service instance receives the stop intent as start id 2.
        controller.withIntent(stop).startCommand(0, 2)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        // END is the shadow state after the player has been released.
        assertEquals(State.END, shadowOf(players.single()).state)
        assertFalse(SlitteApp.isPlayStream)
    }

    @Test
    fun appStartSoundPlaysOnceThenTheServiceStopsItself() {
        // The duration is 300 ms, so the 400 ms idle below runs past the end of the sound.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://${app.packageName}/${R.raw.appstart}"), MediaInfo(300, 0))

        // the intent SlitteSplashScreenActivity sends
        val controller = Robolectric.buildService(AppStartAudioService::class.java, Intent(app, AppStartAudioService::class.java)).create().startCommand(0, 1)
        val player = shadowOf(players.single())
        assertEquals(R.raw.appstart, player.sourceResId)
        assertEquals(State.STARTED, player.state)

        // 400 ms of looper time exceeds the 300 ms duration, which lets playback complete before
        // the check that the service stopped itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        controller.destroy()
        assertEquals(State.END, player.state)
    }
}
