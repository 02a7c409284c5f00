/*
 * Registers AppCacheManager with App Startup, creating it through getINSTANCE with the startup
 * context.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.manager.AppCacheManager

class AppCacheManagerInitializer : Initializer<AppCacheManager> {
    override fun create(context: Context): AppCacheManager = AppCacheManager.getINSTANCE(context)

    /**
     * App Startup runs SettingsManagerInitializer before this create call.
     */
    override fun dependencies() =
        listOf(SettingsManagerInitializer::class.java)
}
