/*
 * Tests that AppModePreferenceActivity fills its fields from the stored app mode settings and
 * writes the edited values back when the activity is paused. Settings are stored as Gson JSON
 * under "PREF_SETTINGS_APP_MODE" before launch and read back the same way after pause. The fields
 * are found by walking the view tree, so their indexes follow layout order.
 */
package com.Renrivo.android.slitte

import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.SwitchCompat
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppModePreferenceActivityTest {
    /**
     * Flattens the view tree into its leaf views in layout order, depth first. The positions used
     * below depend on that order.
     */
    private fun fields(group: ViewGroup): List<android.view.View> =
        (0 until group.childCount).flatMap { val c = group.getChildAt(it); if (c is ViewGroup && c !is SwitchCompat) fields(c) else listOf(c) }

    @Test
    fun kioskSettingsAreKeptWhenTheScreenIsLeft() {
        val ctx = RuntimeEnvironment.getApplication()
        // The stored tappId 5 should appear in the first text field when the activity opens.
        Preferences.setPreference(ctx, "PREF_SETTINGS_APP_MODE", Gson().toJson(AppModeSettings().apply { tappId = 5; password = "old" }))
        val controller = Robolectric.buildActivity(AppModePreferenceActivity::class.java).setup()
        val views = fields(controller.get().findViewById(android.R.id.content))
        val switches = views.filterIsInstance<SwitchCompat>()
        val edits = views.filterIsInstance<EditText>()
        assertEquals("5", edits[0].text.toString())
        switches[0].isChecked = true
        // The second text field stays unchanged.
        edits[0].setText("412")
        edits[2].setText("1234")
        // Pausing the activity saves; no save button is pressed.
        controller.pause()
        val saved = Gson().fromJson(Preferences.getPreference(ctx, "PREF_SETTINGS_APP_MODE", null as String?), AppModeSettings::class.java)
        assertTrue(saved.isEnabled)
        // The text "412" is stored as the number 412.
        assertEquals(412, saved.tappId)
        assertEquals("1234", saved.password)
        // tapCount is never touched here and is saved as 10.
        assertEquals(10, saved.tapCount)
    }
}
