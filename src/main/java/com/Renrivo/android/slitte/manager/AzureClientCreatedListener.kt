/*
 * Receives the result of creating an MSAL multiple-account client. On success the application is
 * stored on the LoginManager and the optional callback gets true; on error the exception is logged
 * and the callback gets false.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.chayns.calls.data.Callback
import com.microsoft.identity.client.IMultipleAccountPublicClientApplication
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.renrivo.javaLogger.Log

internal class AzureClientCreatedListener(private val mManager: LoginManager,
                                          private val mCallback: Callback<Boolean>?) :
    IPublicClientApplication.IMultipleAccountApplicationCreatedListener {

    override fun onCreated(application: IMultipleAccountPublicClientApplication) {
        // Set before the callback runs, so code reacting to true finds the client on the manager.
        mManager.azureClientApp = application
        mCallback?.callback(true)
    }

    override fun onError(ex: MsalException) {
        val s: String = LoginManager.TAG
        Log.e(s, ex, "Failed to create Azure SSO client")
        mCallback?.callback(false)
    }
}
