package com.Renrivo.android.slitte.util

import com.Renrivo.android.slitte.BuildConfig
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.messaging.FirebaseMessaging

object FirebaseUtil {
    /**
     * Enables or disables the collection of crash reports. Note, that this may only be enabled
     * if the user permitted so in the privacy settings.
     *
     * @param enable Whether to enable or disable the collection of crash reports
     * @param force  Immediately enable/disable without regarding the main switch and the user permission. Use with caution!
     */
    fun enableCrashlytics(enable: Boolean, force: Boolean = false) {
        if (!SlitteApp.isChaynsApp) {
            return
        }

        if (BuildConfig.BUILD_TYPE != "release") {
            return
        }

        if (enable) {
            if (!Preferences.getPreference(
                    SlitteApp.appContext,
                    "PREF_DATA_PRIVACY_GRANTED",
                    false
                )
                && !force
            ) {
                return
            }

            if (!Preferences.getPreference(
                    SlitteApp.appContext,
                    "PREF_USE_CRASHLYTICS",
                    true
                )
                && !force
            ) {
                return
            }
        }

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(enable)
    }

    /**
     * Enables or disables the collection of push messages. Note, that this may only be enabled
     * if the user permitted so in the privacy settings.
     *
     * @param enable Whether to enable or disable the collection of push messages
     * @param force  Immediately enable/disable without regarding the main switch and the user permission. Use with caution!
     */
    fun enableMessaging(enable: Boolean, force: Boolean = false) {
        if (enable) {
            if (!Preferences.getPreference(
                    SlitteApp.appContext,
                    "PREF_DATA_PRIVACY_GRANTED",
                    !SlitteApp.isChaynsApp
                )
                && !force
            ) {
                return
            }
        }

        FirebaseMessaging.getInstance().isAutoInitEnabled = enable
    }
}
