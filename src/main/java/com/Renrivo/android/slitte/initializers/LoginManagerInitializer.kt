package com.Renrivo.android.slitte.initializers

import android.content.Context

import androidx.startup.Initializer

import com.Renrivo.android.slitte.manager.LoginManager

/** Restores the saved login before the tabs (TabManager) are built from the user's groups. */
class LoginManagerInitializer : Initializer<LoginManager> {
    override fun create(context: Context): LoginManager {
        val manager = LoginManager.getInstance(context)
        manager.tobitSession
        return manager
    }

    override fun dependencies() =
        listOf(SettingsManagerInitializer::class.java)
}
