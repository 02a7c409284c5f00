/*
 * Robolectric test of the app's EventBus, with the test class itself registered as a String
 * subscriber. A post from the main thread and one from a worker thread both reach onEvent, in
 * posting order and on the main looper's thread, once the looper idles.
 */
package com.Renrivo.android.slitte.utils.events

import android.os.Looper
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    private val received = mutableListOf<Pair<String, Thread>>()

    @Subscribe
    fun onEvent(e: String) {
        received += e to Thread.currentThread()
    }

    @Test
    fun eventFromWorkerThreadReachesSubscriberOnMainThread() {
        val bus = EventBus.getInstance()
        bus.register(this)
        try {
            bus.post("main")
            // join makes sure the worker's post has happened before the main looper is idled.
            Thread { bus.post("worker") }.apply { start(); join() }
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(listOf("main", "worker"), received.map { it.first })
            received.forEach { assertSame(Looper.getMainLooper().thread, it.second) }
        } finally {
            // The bus is shared through getInstance, so this subscriber is removed even if an
            // assertion fails.
            bus.unregister(this)
        }
    }
}
