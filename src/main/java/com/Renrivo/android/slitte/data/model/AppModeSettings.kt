package com.Renrivo.android.slitte.data.model

/**
 * The kiosk (app mode) settings, kept as JSON in PREF_SETTINGS_APP_MODE: which tapp the kiosk
 * shows, how many taps (and which password) open the settings, and the kiosk's behaviour.
 */
class AppModeSettings {
    var isEnabled: Boolean = false
    var tappId: Int = 0
    /** Taps on the hidden button that open the app mode settings. */
    var tapCount: Int = 10
    var password: String? = null
    /** Seconds after which the password dialog closes by itself (0: never). */
    var automaticClose: Int = 0
    /** Seconds after which the kiosk page reloads (0: never). */
    var automaticReload: Int = 0
    var isNFCAlwaysEnabled: Boolean = false
    var isForceRestartAfterLeaving: Boolean = false
    var isDeactivateLogout: Boolean = false
}
