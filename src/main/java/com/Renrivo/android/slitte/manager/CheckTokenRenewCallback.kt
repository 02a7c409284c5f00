/*
 * Handles the reply to a token validation request and decides which LoginManager timer runs next.
 * The reply's Date header, parsed to milliseconds, is passed to onServerDate. A 401 leads to
 * renewWebToken(true), and so does a network failure unless the system time has been validated, in
 * which case the renew loop starts. On other replies, a validated system time starts the renew
 * loop, while an unvalidated one with a known server date switches from the renew loop to the
 * server time loop. checkedToken is set to true before any of these calls, and mCheckAgain only
 * feeds the log data.
 */
package com.Renrivo.android.slitte.manager

import android.text.TextUtils
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.sdk.login.utils.Parser
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

internal class CheckTokenRenewCallback(private val mCheckAgain: Boolean,
                                       private val mManager: LoginManager) : Callback {

    override fun onFailure(call: Call, ex: IOException) {
        // True only when the preference has been written and holds true; a missing preference
        // counts as unvalidated.
        val isSystemTimeCorrect =
            Preferences.exists(LoginManager.context, LoginManager.isSystemTimeValidatedPreference) && Preferences.getPreference(
                LoginManager.context,
                LoginManager.isSystemTimeValidatedPreference, false)

        val s: String = LoginManager.TAG
        Log.w(s, ex, "ValidateToken. onFailure",
            LogData().add("isSystemTimeCorrect", isSystemTimeCorrect)
                .add("checkAgain", mCheckAgain))

        mManager.checkedToken = true
        if (isSystemTimeCorrect) {
            mManager.startRenewLoop()
        } else {
            mManager.renewWebToken(true)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        var serverDateMilliseconds = -1L
        val data = LogData().add("code", response.code).add("checkAgain", mCheckAgain)
        val requestId = response.getRequestId()

        mManager.logData?.add("requestId", requestId)

        mManager.logData?.add("message", response.message)

        val serverDate = response.header("date")
        data.add("serverDate", serverDate)
        // Only headers are needed, so the response is closed before any parsing.
        response.close()

        if (null != serverDate && !TextUtils.isEmpty(serverDate)) {
            try {
                val longValue = Parser.parseHeaderTime(serverDate)
                // A parse result of zero or less keeps the -1 marker, which the checks below treat
                // as no server date.
                if (longValue > 0L) {
                    serverDateMilliseconds = longValue
                }
            } catch (e: Exception) {
                e.printStackTrace()
                val s: String = LoginManager.TAG
                Log.e(s, e, "Failed to get serverDate milliseconds", data)
            }

        }

        if (response.code == 401) {
            val s: String = LoginManager.TAG
            Log.w(s, "ValidateToken with 401")
            if (serverDateMilliseconds > 0L) {
                mManager.onServerDate(serverDateMilliseconds)
            }

            mManager.checkedToken = true
            mManager.renewWebToken(true)
            return
        }

        if (serverDateMilliseconds > 0L) {
            mManager.onServerDate(serverDateMilliseconds)
        }

        mManager.checkedToken = true
        val isSystemTimeCorrect =
            Preferences.exists(LoginManager.context, LoginManager.isSystemTimeValidatedPreference) && Preferences.getPreference(
                LoginManager.context,
                LoginManager.isSystemTimeValidatedPreference, false)
        data.add("isSystemTimeCorrect", isSystemTimeCorrect)

        if (response.code >= 300) {
            val s: String = LoginManager.TAG
            Log.w(s, "ValidateToken. StatusCode seems not ok.", data)
        } else {
            val s: String = LoginManager.TAG
            Log.d(s, "ValidateToken. Token is valid.", data)
        }

        // Without a validated time and without a usable Date header, neither loop is started here.
        if (!isSystemTimeCorrect) {
            if (serverDateMilliseconds > 0L) {
                mManager.stopRenewLoop(true)
                mManager.startServerTimeLoop(serverDateMilliseconds)
            }
        } else {
            mManager.startRenewLoop()
        }
    }
}
