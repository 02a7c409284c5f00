/*
 * Sends the broadcast that a tap on the beacon welcome notification produces. It checks that the
 * receiver opens SlitteSplashScreenActivity with the same action and with both extras copied
 * unchanged.
 */
package com.Renrivo.android.slitte.broadcast

import android.content.Intent
import android.os.Looper
import com.Renrivo.android.slitte.SlitteSplashScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BeaconNotiBroadcastReceiverTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tapOnBeaconWelcomeNotificationOpensTheAppWithItsAction() {
        // the broadcast the welcome notification of NotificationManager.showWelcomeNoti sends
        app.sendBroadcast(Intent(app, BeaconNotiBroadcastReceiver::class.java)
            .setAction("com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI")
            .putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 2).putExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM", "tapp=42"))
        // sendBroadcast only queues the delivery, and idling the main looper is what runs the
        // receiver's onReceive.
        shadowOf(Looper.getMainLooper()).idle()

        // The activity is started from the application, so the intent is read from the
        // application's shadow.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(SlitteSplashScreenActivity::class.java.name, opened.component?.className)
        // The sent intent carries the action as a literal string, so this comparison with the
        // receiver's constant catches a change to either one.
        assertEquals(BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI, opened.action)
        assertEquals(2, opened.getIntExtra("INTENT_EXTRA_BEACON_NOTI_ACTION", 0))
        assertEquals("tapp=42", opened.getStringExtra("INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"))
    }
}
