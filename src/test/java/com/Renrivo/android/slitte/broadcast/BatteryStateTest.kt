package com.Renrivo.android.slitte.broadcast

import android.content.Intent
import android.os.BatteryManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BatteryStateTest {
    @Test
    fun readsTheSystemsBatteryBroadcast() {
        val context = RuntimeEnvironment.getApplication()
        context.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))

        val state = BatteryState(context)
        assertEquals(42, state.level)
        assertEquals(100, state.scale)
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, state.pluggedType)
        assertTrue(state.chargingEnabled)
        assertEquals("charging", state.statusString)
    }
}
