/*
 * Starts Spotify initialization on the host with the client and login settings held in the fields,
 * and reports an integer status to the page through loginCallback. A local check runs first. If
 * auto-login is on but the username or password is missing, the page gets
 * ERROR_MISSING_CREDENTIALS and the host is never called. Otherwise all six settings and the
 * callback go to initSpotify, which answers along the same path.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class SpotifyInitCall : BaseChaynsCall() {
    @JSONRequired
    private var clientId: String? = null

    @JSONRequired
    private var clientName: String? = null

    @JSONRequired
    private var showLoginDialog: Boolean = false

    @JSONRequired
    private var autoLogin: Boolean = false

    @JSONRequired
    private var username: String? = null

    @JSONRequired
    private var password: String? = null

    @JSONRequired
    private var loginCallback: String? = null

    /**
     * These are codes the page can receive through loginCallback. This class sends only
     * ERROR_MISSING_CREDENTIALS itself.
     */
    companion object {
        const val ERROR_MISSING_CREDENTIALS = -1
        const val ERROR_ROUTINE_FAILED  = -2
        const val ERROR_SPOTIFY_UNKNOWN = -3

        const val SUCCESS = 1
    }

    override fun call(_requestHandler: BaseCallsInterface) {
        // One callback carries both the local credential error and the host's answer to the page.
        val callback: Callback<Int?> = object : Callback<Int?> {
            override fun callback(integer: Int?) {
                injectJavascript(_requestHandler, loginCallback, integer)
            }
        }

        // Example: autoLogin true, username set and password null sends -1 here. With autoLogin
        // false, missing credentials pass through unchecked.
        if (autoLogin && (username == null || password == null)) {
            callback.callback(ERROR_MISSING_CREDENTIALS)
            return
        }

        _requestHandler.callInterface.initSpotify(
            clientId,
            clientName,
            showLoginDialog,
            autoLogin,
            username,
            password,
            callback
        )
    }
}
