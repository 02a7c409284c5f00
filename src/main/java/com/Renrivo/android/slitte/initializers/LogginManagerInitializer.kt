/*
 * Provides LoggingManager to App Startup, created through getINSTANCE with the startup context
 * once SettingsManagerInitializer has run.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.manager.LoggingManager

class LogginManagerInitializer : Initializer<LoggingManager> {
    override fun create(context: Context): LoggingManager = LoggingManager.getINSTANCE(context)

    override fun dependencies() =
        listOf(SettingsManagerInitializer::class.java)
}
