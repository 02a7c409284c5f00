/*
 * Logs the outcome of an Amazon logout request, success at verbose level and failure as an error
 * carrying the AuthError; nothing else is done.
 */
package com.Renrivo.android.slitte.manager

import com.amazon.identity.auth.device.AuthError
import com.amazon.identity.auth.device.api.Listener
import com.renrivo.javaLogger.Log

internal class LogoutListener : Listener<Void, AuthError> {

    override fun onSuccess(response: Void?) {
        val s: String = LoginManager.TAG
        Log.v(s, "amazon_logout succeed")
    }

    override fun onError(authError: AuthError?) {
        val s: String = LoginManager.TAG
        Log.e(s, authError, "amazon_logout failed")
    }
}
