/*
 * Provides TabManager to App Startup after LoginManagerInitializer has run.
 */
package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.manager.TabManager

class TabManagerInitializer : Initializer<TabManager> {
    override fun create(context: Context): TabManager {
        // initialize runs with the context before getINSTANCE is used to fetch the instance.
        TabManager.initialize(context)
        return TabManager.getINSTANCE()
    }

    override fun dependencies() =
        listOf(LoginManagerInitializer::class.java)
}
