/*
 * Checks that SettingsManager parses location and device settings from server JSON and keeps them
 * after its singleton is rebuilt from storage. Push settings changed on the device are tracked by
 * isPushSaved, and the test shows that a later device settings response does not replace an unsent
 * change.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.chayns.api.models.PushSetting
import com.Renrivo.android.chayns.api.models.response.DeviceSettingsResponse
import com.Renrivo.android.chayns.api.models.response.LocationSettingsResponse
import com.Renrivo.android.colors.ColorManager
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    /** What a new app start sees: the settings only as they were saved. */
    private fun restarted(): SettingsManager {
        // Clears the static INSTANCE through reflection so getINSTANCE(context) loads a fresh
        // manager from what was saved.
        SettingsManager::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        return SettingsManager.getINSTANCE(context)
    }

    private fun pushSetting(id: Int, display: Boolean) = PushSetting().apply { setId(id); setDisplay(display) }

    @Before
    fun setUp() {
        // Each test starts with a newly built instance.
        restarted()
    }

    @Test
    fun locationSettingsFromTheServerAreParsedAndKeptAcrossStarts() {
        // Each field checked below comes from this one response: colorMode 1 reads back as
        // ColorManager.MODE.DARK and font.id 3 as font 3.
        val json = """{"success":true,"data":{"forceLogin":true,"loginDialogUrl":"https://login.example/?site=1",
            "radioStream":"https://stream.example/live","design":{"color":"#005EB8","colorMode":1,"font":{"id":3}},
            "imprint":{"imprintTappId":77},"pushTypes":[{"id":1,"name":"News"}],
            "pushCategories":[{"id":"reply","buttons":[{"id":1,"title":"Answer"}]}]}}"""
        SettingsManager.getINSTANCE(context).saveLocationSettingsResponse(Gson().fromJson(json, LocationSettingsResponse::class.java))

        val settings = restarted()
        assertTrue(settings.isForceLogin)
        assertEquals("https://login.example/?site=1", settings.loginDialogUrl)
        assertEquals("https://stream.example/live", settings.streamURL)
        assertEquals("#005EB8", settings.themeColor)
        assertEquals(ColorManager.MODE.DARK, settings.themeMode)
        assertEquals(3, settings.font)
        assertEquals(77, settings.imprint.imprintTappId)
        assertEquals("News", settings.pushTypes[0].name)
        assertEquals(1, settings.getPushCategory("reply").buttons.size)
        // The JSON form of a push category still carries its id.
        assertEquals("reply", Gson().toJsonTree(settings.getJsonPushCategory("reply")).asJsonObject["id"].asString)
        // An id with no saved category gives null.
        assertNull(settings.getPushCategory("other"))
    }

    @Test
    fun changedPushSettingsAreKeptUnsentUntilTheServerHasThem() {
        val settings = SettingsManager.getINSTANCE(context)
        // Saving the user's whole list marks the push settings saved; changing one setting
        // afterwards marks them unsaved.
        settings.saveUserPushSettings(listOf(pushSetting(1, true), pushSetting(2, true)))
        assertTrue(settings.isPushSaved)

        settings.savePushSetting(pushSetting(1, false))
        assertFalse(settings.isPushSaved)
        // the device settings the server still has do not overwrite the unsent change
        settings.saveDeviceSettingsResponse(Gson().fromJson(
            """{"success":true,"data":{"pushSettings":[{"id":1,"display":true}]}}""", DeviceSettingsResponse::class.java))

        // After a restart, setting 1 stays off as changed on the device, not on as the device
        // settings response had it; both settings are kept and are still unsaved.
        val restarted = restarted()
        assertFalse(restarted.getPushSetting(1).isDisplay)
        assertTrue(restarted.getPushSetting(2).isDisplay)
        assertEquals(2, restarted.pushSettings.size)
        assertFalse(restarted.isPushSaved)
    }
}
