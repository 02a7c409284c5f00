package com.Renrivo.android.slitte.web.call.heater

import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall
import com.Renrivo.android.chayns.calls.action.general.HeaterControlCall.HeaterControlResult.HeaterException
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.data.model.HeaterControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.loggerInterface.LogData
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Asks the sharing backend whether the user's booking allows the heater's action; its answer carries the
 * password to set and the longest heating time. A multi search or a call without a device needs none.
 */
class ChaynsHeaterOnlineAuthFactory {
    private val gson = Gson()

    fun executeAuth(call: HeaterControlCall, callback: HeaterControlAuthResponse.Callback) {
        if (call.multiSearch || call.deviceId.isNullOrEmpty()) {
            callback.onResponseReceived(null)
            return
        }
        val accessToken = LoginManager.getInstance().currentToken
        if (accessToken.isNullOrEmpty()) {
            callback.onError(HeaterException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "no access token"))
            return
        }
        Thread {
            try {
                val request = Request.Builder()
                    .url(AUTH_URL_PREFIX + "/id/" + call.deviceId)
                    .header("Authorization", "Bearer $accessToken")
                    .post("{}".toRequestBody("application/json".toMediaType()))
                    .build()
                OkHttpClientHelper.getCertificateClient().newCall(request).execute().use { response ->
                    val body = response.body?.string()
                    when {
                        response.code == 401 || response.code == 403 ->
                            callback.onError(HeaterException(ProgressErrorType.UNAUTHORIZED.numVal, body ?: "unauthorized"))
                        !response.isSuccessful ->
                            callback.onError(HeaterException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, body ?: "httpStatus ${response.code}"))
                        else -> {
                            val authResponse = gson.fromJson(body, HeaterControlAuthResponse::class.java)
                            if (authResponse == null) {
                                callback.onError(HeaterException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "no auth response received"))
                            } else {
                                callback.onResponseReceived(authResponse)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "heater auth failed", LogData().add("deviceId", call.deviceId))
                callback.onError(HeaterException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, e.message))
            }
        }.start()
    }

    companion object {
        private const val TAG = "ChaynsHeaterOnlineAuthFactory"
        private const val AUTH_URL_PREFIX = "https://api.sharing-backend.example/eSharingBackend/v2.0/booking/validate"
    }
}
