/*
 * Handles the reply to a request for a guarded person's token and reports the outcome through the
 * optional ValueCallback. A successful body is parsed with Gson into GuardedAccountData. The
 * guarded account in the manager's tobitSession whose personId matches mPersonId then receives
 * both that data and the web token deserialized from it. Status codes of 300 or more, a missing
 * body, a parse failure and the lack of a matching account all report false.
 */
package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccountData
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class RequestGuardedPersonTokenCallback(private val mCallback: ValueCallback<Boolean>?,
                                                 private val mManager: LoginManager,
                                                 private val mPersonId: String?) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        val s: String = LoginManager.TAG
        Log.w(s, e, "RequestGuardedPersonToken, exception")
        mCallback?.onReceiveValue(false)
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val data = LogData().add("code", response.code)
        data.add("requestId", response.getRequestId())

        mManager.logData?.add("message", response.message)

        if (response.code >= 300) {
            val s: String = LoginManager.TAG
            Log.e(s, "RequestGuardedPersonToken. OnResponse code failed", data)
            response.close()
            mCallback?.onReceiveValue(false)
            return
        }

        // string() reads the whole body and closes it; a response without a body gives null here.
        val body = response.body?.string()
        if (body == null) {
            val s: String = LoginManager.TAG
            Log.e(s, "RequestGuardedPersonToken. OnResponse empty body", data)
            mCallback?.onReceiveValue(false)
            return
        }

        try {
            val guardedAccountData: GuardedAccountData = Gson().fromJson(body, object :
                TypeToken<GuardedAccountData>() {}.type)
            // A null session or list is treated as empty, which ends in the no-match branch below.
            for (account in mManager.tobitSession?.guardedAccounts.orEmpty()) {
                if (account.personId == mPersonId) {
                    // The token is deserialized before either field is set, so a throw here leaves
                    // the account unchanged and reports false from the catch.
                    val webTokenData = mManager.deserializeToken(guardedAccountData.token)
                    account.guardedAccountData = guardedAccountData
                    account.webTokenData = webTokenData
                    val s: String = LoginManager.TAG
                    Log.d(s, "RequestGuardedPersonToken. Success")
                    mCallback?.onReceiveValue(true)
                    return
                }
            }
            val s: String = LoginManager.TAG
            Log.e(s, "RequestGuardedPersonToken. Could not add information")
            mCallback?.onReceiveValue(false)
        } catch (e: Exception) {
            e.printStackTrace()
            val s: String = LoginManager.TAG
            Log.e(s, "RequestGuardedPersonToken. OnResponse failed to parse", data)
            mCallback?.onReceiveValue(false)
        }
    }
}
