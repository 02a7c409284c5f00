/*
 * Starts the App Startup chain by storing the context on SlitteApp, initializing SlitteDataService
 * and returning the SettingsManager instance.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.widgets.ForegroundCheckTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SettingsManagerInitializer : Initializer<SettingsManager> {
    override fun create(context: Context): SettingsManager {
        SlitteApp.appContext = context
        SlitteDataService.initialize(context)
        // The foreground check is launched on Dispatchers.Default, so create returns without
        // waiting and isAppForeground is set later.
        CoroutineScope(Dispatchers.Default).launch {
            ForegroundCheckTask().executeTask(
                context
            ) { foreground ->
                SlitteApp.isAppForeground = foreground
                // Settings data is requested only in the foreground and with privacy consent
                // stored; the consent defaults to true unless isChaynsApp is set.
                if (foreground && Preferences.getPreference(
                        context,
                        "PREF_DATA_PRIVACY_GRANTED",
                        !SlitteApp.isChaynsApp
                    )
                ) {
                    context.startService(
                        SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings)
                    )
                }
            }
        }
        return SettingsManager.getINSTANCE(context)
    }

    /**
     * With no dependencies this runs first; four of the initializers here list it as theirs.
     */
    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
