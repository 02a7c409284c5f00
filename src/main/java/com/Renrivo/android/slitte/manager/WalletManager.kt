/*
 * Fetches the signed-in user's green pass data from a remote endpoint and hands it back through a
 * callback. requestGreenPassInfo checks login and token state, then posts a fixed JSON body with a
 * bearer token on the manager's OkHttp client. On a good response it parses the body with Gson,
 * stores the result in walletGreenPass, reports it and saves a JSON copy to private
 * SharedPreferences. Every failure inside the response callbacks clears walletGreenPass and
 * reports null. cancelAllRequests aborts all calls queued or running on that client, and the
 * companion hands out one shared instance.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.WalletGreenPass
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class WalletManager {
    private var requestList = ArrayList<String>()

    /**
     * Last parsed result. It is set and cleared from OkHttp's callback thread, not from the thread
     * that called requestGreenPassInfo.
     */
    var walletGreenPass: WalletGreenPass? = null

    fun requestGreenPassInfo(
        activity: Context,
        walletCallback: Callback<WalletGreenPass?>
    ) {
        // When not logged in, it reports null at once and leaves walletGreenPass and the network
        // untouched.
        if (!LoginManager.getInstance().isLoggedIn) {
            walletCallback.callback(null)
            return
        }

        Log.d(TAG, "RequestGreenPassInfo", LogData())

        requestList = ArrayList()
        requestCancelled = false

        val webToken = LoginManager.getInstance().webToken

        // A missing or expired token ends the call with null before any request is built, so no
        // request goes out without a valid bearer token.
        if (webToken == null || LoginManager.getInstance().isWebTokenExpired) {
            Log.w(TAG, "RequestGreenPassInfo. Missing token or expired")
            walletCallback.callback(null)
            return
        }

        val mediaType = "application/json; charset=utf-8".toMediaType()
        // The body asks for every data group the endpoint offers: all six flags are true.
        val body = "{\n  \"shouldGetVaccinations\": true,\n  \"shouldGetTest\": true,\n  \"shouldGetPcrTest\": true,\n  \"shouldGetRecovery\": true,\n  \"shouldGetLevel\": true,\n  \"shouldGetUserData\": true\n}".toRequestBody(mediaType)
        val request: Request = Request.Builder()
            .addHeader("Content-Type", "application/json")
            .addHeader("User-Agent", SlitteApp.userAgent)
            .addHeader("Authorization", "Bearer $webToken")
            .url(greenPassUrl)
            .post(body)
            .build()

        // enqueue returns at once, and the callbacks below run later on an OkHttp worker thread,
        // so walletCallback is always invoked off the caller's thread.
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                Log.w(TAG, e, "RequestGreenPassInfo. OnFailure")
                walletGreenPass = null
                walletCallback.callback(null)
            }

            override fun onResponse(call: Call, response: Response) {
                val logData = LogData().add("code", response.code).add("message", response.message)

                // A 401 is split out only for its own warning log. Here the callback runs before
                // walletGreenPass is cleared, so a callback that reads the field still sees the
                // previous value.
                if (response.code == 401) {
                    Log.w(TAG, "RequestGreenPassInfo. OnResponse 401", logData)
                    response.close()
                    walletCallback.callback(null)
                    walletGreenPass = null
                    return
                }

                // Codes of 300 and above report null; for example, 500 ends here, while 200 or 204
                // continues to the body checks.
                if (response.code >= 300) {
                    Log.e(TAG, "RequestGreenPassInfo. OnResponse request not successful", logData)
                    response.close()
                    walletGreenPass = null
                    walletCallback.callback(null)
                    return
                }

                // string() reads the whole body and closes it, which is why the branches after
                // this one do not call close.
                val json = response.body?.string()

                if (json == null) {
                    Log.e(TAG, "RequestGreenPassInfo. OnResponse missing body", logData)
                    walletGreenPass = null
                    walletCallback.callback(null)
                    return
                }

                // An empty body, such as from a 204, reports null without logging.
                if (json.isEmpty()) {
                    walletGreenPass = null
                    walletCallback.callback(null)
                    return
                }

                try {
                    // Gson parses straight into WalletGreenPass; a malformed body throws and lands
                    // in the catch below.
                    val listType = object : TypeToken<WalletGreenPass>() {}.type
                    val tempWalletGreenPass: WalletGreenPass = Gson().fromJson(json, listType)
                    walletGreenPass = tempWalletGreenPass

                    // The callback gets the result before it is saved, so an exception while
                    // serialising or saving reaches the catch and sends a second callback, with
                    // null.
                    walletCallback.callback(tempWalletGreenPass)

                    val saveJson = Gson().toJson(tempWalletGreenPass)

                    // The copy is stored in the private prefs file WALLET_GREENPASS under the key
                    // WALLET_GREENPASS_ITEM; apply writes it in the background.
                    activity.getSharedPreferences(WALLET_GREENPASS, Context.MODE_PRIVATE)
                        .edit().putString(WALLET_GREENPASS_ITEM, saveJson).apply()

                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, e, "RequestGreenPassInfo. OnResponse exception", logData)
                    walletGreenPass = null
                    walletCallback.callback(null)
                }
            }
        })
    }

    private var requestCancelled = false

    fun cancelAllRequests() {
        requestCancelled = true
        // Cancelling through the dispatcher stops every queued and running call of this client;
        // each cancelled enqueued call then goes through onFailure and reports null.
        client.dispatcher.cancelAll()
    }

    companion object {
        private const val TAG = "WalletManager"

        private const val ownPaymentProcessorUrl = "https://webapi.vendor.example/AccountService/v1.0/opm/PaymentData?personId=%s"
        private const val pkPassUrl = "https://webapi.vendor.example/WalletImport/v1.0/pkpass/%s"
        private const val paymentProcessorUrl = "https://webapi.vendor.example/paymentprocessors/opm/coupon/assigned?withcouponimages=true"
        private const val reservationUrl = "https://webapi.vendor.example/AccountService/v1.0/Reservation/Reservation"
        private const val greenPassUrl = "https://passcheck.example/Info/1"
        private const val greenPassShareUrl = "https://passcheck.example/Sharing/wallet/%s"
        private const val chaynsCodePersonUrl = "https://webapi.vendor.example/ChaynsCodeAdministration/v1.0/ChaynsCode/Person"
        const val WALLET_GREENPASS_ITEM = "WALLET_GREENPASS_ITEM"
        const val WALLET_GREENPASS = "WALLET_GREENPASS"

        var INSTANCE: WalletManager? = null

        fun getInstance(): WalletManager {
            if (INSTANCE == null) {
                INSTANCE = WalletManager()
                try {
                    return INSTANCE!!
                } catch (e: Exception) {
                    e.printStackTrace()
                    return WalletManager()
                }
            }
            return INSTANCE!!
        }
    }

    /**
     * Each manager has its own client with a 3-second connect timeout, while read and write
     * timeouts keep OkHttp defaults. It is initialised at construction, before any request can use
     * it.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(3, TimeUnit.SECONDS)
        .build()

    private var paymentProcessorId: String = "paymentProcessor"
}
