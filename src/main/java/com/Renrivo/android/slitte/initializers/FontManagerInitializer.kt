/*
 * Provides FontManager to App Startup after SettingsManagerInitializer has run.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.manager.FontManager

class FontManagerInitializer : Initializer<FontManager> {
    override fun create(context: Context): FontManager {
        // initialize runs with the context first, and only then is the instance fetched through
        // getINSTANCE.
        FontManager.initialize(context)
        return FontManager.getINSTANCE()
    }

    override fun dependencies() =
        listOf(SettingsManagerInitializer::class.java)
}
