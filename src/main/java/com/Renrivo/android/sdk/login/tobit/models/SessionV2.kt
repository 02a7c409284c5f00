package com.Renrivo.android.sdk.login.tobit.models

import android.content.Context
import android.content.SharedPreferences
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.sdk.login.tobit.models.json.WebTokenData
import com.Renrivo.android.sdk.login.utils.JWTUtils
import com.google.gson.Gson

/**
 * The user's login session with the login service: its tokens, how it was opened, the data the
 * service needs about the app, the user's UAC groups and guarded accounts. Kept in the app's
 * shared preferences ([load], [save]).
 */
class SessionV2 {
    @Transient
    private var preferences: SharedPreferences? = null

    var loginType: LoginTypes? = null
    var longToken: String? = null
    var shortToken: String? = null
    /** Expiry the short token is requested with (seconds). */
    var shortTokenExpire: Int = 0
    var accessToken: String? = null
    var deviceToken: String? = null
    var deviceAccessToken: String? = null
    var alias: String? = null
    var password: String? = null
    var isPasswordNotHashed: Boolean = false
    var deviceIdentifier: String? = null
    var locationID: Int = 0
    var siteID: String? = null
    var appVersionName: String? = null
    var appVersionCode: Int = 0
    var isAppInternal: Boolean = false

    var uACGroups: ArrayList<UACGroup>? = null
        set(value) {
            field = value
            save()
        }

    var guardedAccounts: ArrayList<GuardedAccount>? = null
        set(value) {
            field = value
            save()
        }

    /** The claims of [shortToken], or null without a readable one. */
    val shortTokenData: WebTokenData?
        get() = try {
            shortToken?.let { Gson().fromJson(JWTUtils.decoded(it), WebTokenData::class.java) }
        } catch (e: Exception) {
            null
        }

    /** Writes the session to the preferences it was loaded from. */
    fun save() {
        preferences?.edit()?.putString(PREF_SESSION, Gson().toJson(this))?.apply()
    }

    /** Ends the session: forgets the tokens, credentials, groups and guarded accounts. */
    fun logout() {
        loginType = LoginTypes.None
        longToken = null
        shortToken = null
        accessToken = null
        deviceAccessToken = null
        alias = null
        password = null
        isPasswordNotHashed = false
        guardedAccounts = null
        uACGroups = null
    }

    /** A token for logs: without its signature. */
    fun shortenToken(token: String): String = token.substringBeforeLast('.')

    companion object {
        const val PREFERENCES = "TobitSessionV2"
        private const val PREF_SESSION = "session"

        /** Loads the session kept in the app's preferences (a new one if there is none). */
        @JvmStatic
        fun load(context: Context): SessionV2 {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            val session = try {
                preferences.getString(PREF_SESSION, null)?.let { Gson().fromJson(it, SessionV2::class.java) }
            } catch (e: Exception) {
                null
            } ?: SessionV2()
            session.preferences = preferences
            return session
        }
    }
}
