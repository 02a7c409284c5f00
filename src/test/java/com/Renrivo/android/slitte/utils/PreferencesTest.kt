package com.Renrivo.android.slitte.utils

import androidx.preference.PreferenceManager
import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    @Test
    fun valuesOfEachTypeRoundTripAndDefaultsApplyWhenMissing() {
        assertEquals("-1.0", Preferences.getPreference(ctx, "PREF_LOCATION_LAT", "-1.0"))
        assertEquals(0, Preferences.getPreference(ctx, "PREF_NEW_APP_START_COUNT", 0))
        assertTrue(Preferences.getPreference(ctx, "first_start", true))

        Preferences.setPreference(ctx, "PREF_LOCATION_LAT", "51.5")
        Preferences.setPreference(ctx, "PREF_NEW_APP_START_COUNT", 3)
        Preferences.setPreference(ctx, "first_start", false)
        Preferences.setPreference(ctx, "PREF_CHAYNS_USER_IMAGE_LAST_MODIFED", 1234567890123L)
        assertEquals("51.5", Preferences.getPreference(ctx, "PREF_LOCATION_LAT", "-1.0"))
        assertEquals(3, Preferences.getPreference(ctx, "PREF_NEW_APP_START_COUNT", 0))
        assertFalse(Preferences.getPreference(ctx, "first_start", true))
        assertEquals(1234567890123L, PreferenceManager.getDefaultSharedPreferences(ctx).getLong("PREF_CHAYNS_USER_IMAGE_LAST_MODIFED", 0))
    }

    @Test
    fun nullTextAndRemoveClearTheKey() {
        Preferences.setPreference(ctx, "PREF_RESET_PASSWORD_PARAM", "?reset=1")
        assertTrue(Preferences.exists(ctx, "PREF_RESET_PASSWORD_PARAM"))
        Preferences.setPreference(ctx, "PREF_RESET_PASSWORD_PARAM", null as String?)
        assertFalse(Preferences.exists(ctx, "PREF_RESET_PASSWORD_PARAM"))
        assertNull(Preferences.getPreference(ctx, "PREF_RESET_PASSWORD_PARAM", null as String?))

        Preferences.setPreference(ctx, "PREF_DARK_MODE_TEST", true)
        Preferences.removePreference(ctx, "PREF_DARK_MODE_TEST")
        assertFalse(Preferences.exists(ctx, "PREF_DARK_MODE_TEST"))
    }
}
