/*
 * Checks that the period time dialog keeps its minute on multiples of the interval, reading the
 * minute back from the dialog's saved state after each simulated picker change.
 */
package com.Renrivo.android.slitte.dialog

import android.app.Activity
import android.widget.TimePicker
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SlittePeriodTimeDialogTest {
    @Test
    fun minutesMoveInStepsOfTheInterval() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val dialog = SlittePeriodTimeDialog(activity, { _, _, _ -> }, 10, 7, true, 15)
        dialog.show()
        fun minute() = dialog.onSaveInstanceState().getInt("minute")
        assertEquals(0, minute())
        val picker = TimePicker(activity)
        // With interval 15 the saved minute goes 0, then 15 after a change to 1, 0 after a change
        // to 14, and 45 after a change to 59.
        dialog.onTimeChanged(picker, 10, 1)
        assertEquals(15, minute())
        dialog.onTimeChanged(picker, 10, 14)
        assertEquals(0, minute())
        dialog.onTimeChanged(picker, 10, 59)
        assertEquals(45, minute())
    }
}
