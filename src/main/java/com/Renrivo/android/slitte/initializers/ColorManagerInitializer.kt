/*
 * Builds the ColorManager for App Startup once settings are ready, choosing a start background
 * color and a light or dark mode. Values stored by the preference keys override the theme
 * defaults.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context
import android.graphics.Color

import androidx.startup.Initializer

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences

class ColorManagerInitializer : Initializer<ColorManager> {
    override fun create(context: Context): ColorManager {
        // The SettingsManager theme color wins when set; otherwise the colorsheme resource picks a
        // hex string, e.g. 7 gives "#836849" and any value outside 4 to 11 gives "#6E6E6E".
        val defaultColor =
            SettingsManager.getINSTANCE(context).themeColor ?: when (context.resources.getInteger(R.integer.colorsheme)) {
                4 -> "#0055A4"
                5 -> "#37913C"
                6 -> "#AC0000"
                7 -> "#836849"
                8 -> "#ff811a"
                9 -> "#5E4883"
                10 -> "#707FAF"
                11 -> "#009EE0"
                else -> "#6E6E6E"
            }
        // A stored PREF_COLOR_TEST int is used as is; Color.parseColor turns defaultColor into the
        // fallback int.
        val startBackgroundColor = Preferences.getPreference(
            context,
            "PREF_COLOR_TEST",
            Color.parseColor(defaultColor)
        )
        val defaultMode = SettingsManager.getINSTANCE(context).getThemeMode()
        // The PREF_DARK_MODE_TEST boolean picks DARK or LIGHT only when that key exists; otherwise
        // the SettingsManager theme mode applies.
        return ColorManager.initialize(
            startBackgroundColor, if (Preferences.exists(
                    context, "PREF_DARK_MODE_TEST"
                )
            ) {
                if (Preferences.getPreference(
                        context, "PREF_DARK_MODE_TEST", false
                    )
                ) {
                    ColorManager.MODE.DARK
                } else {
                    ColorManager.MODE.LIGHT
                }
            } else {
                defaultMode
            })
    }

    override fun dependencies() =
        listOf(SettingsManagerInitializer::class.java)
}
