/*
 * Authenticates a bike action against a sharing backend over HTTP, and keeps a cache of successful
 * answers to fall back on. executeAuth is the public entry point. It wraps executeAuthInner with a
 * callback that stores each non-null response in BikeCachingFactory when the action allows
 * caching. When a request fails for any reason other than UNAUTHORIZED, that callback answers from
 * a still-valid cached entry instead. executeAuthInner purges expired entries, builds the URL and
 * runs a blocking Volley POST on a new thread. Results and errors therefore reach the callback on
 * that background thread, except the multi-search answer, which arrives on the calling thread.
 */
package com.Renrivo.android.slitte.web.call.bike

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.BikeControlCall
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BikeActionBundle
import com.Renrivo.android.slitte.data.model.BikeBookingCacheEntry
import com.Renrivo.android.slitte.data.model.BikeControlAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets

/**
 * Fields are only read after construction, and each call gets its own thread and request queue, so
 * calls on one instance share no request state.
 */
class BikeOnlineAuthFactory {

    val TAG = "BikeOnlineAuthFactory"

    private val AUTH_URL_PREFIX_QA = "https://qa.sharing-backend.example/eSharingBackend/v1.0/booking/validate"
    private val AUTH_URL_PREFIX_LIVE = "https://api.sharing-backend.example/eSharingBackend/v2.0/booking/validate"

    /**
     * Used only to write cached entries into log output; responses are parsed with BaseUtil.gson
     * instead.
     */
    private val gson = Gson()

    private fun getSharingBackendUrlPrefix(qa: Boolean): String {
        return if (qa) {
            AUTH_URL_PREFIX_QA
        } else {
            AUTH_URL_PREFIX_LIVE
        }
    }

    private fun getAuthUrlByBikeId(bikeId: String?,
                                  authType: Int,
                                  qa: Boolean): String {
        // With qa false, bikeId "42" and authType 3, the result is the live prefix followed by
        // /id/42?authType=3.
        return getSharingBackendUrlPrefix(qa) + "/id/" + bikeId + getAuthQueryParameter(authType)
    }

    private fun getAuthQueryParameter(authType: Int): String {
        return "?authType=$authType"
    }

    fun executeAuth(bikeAction: BikeActionBundle,
                    callback: BikeControlAuthResponse.Callback) {

        executeAuthInner(bikeAction, object : BikeControlAuthResponse.Callback {

            override fun onResponseReceived(authResponse: BikeControlAuthResponse?) {

                if (authResponse != null) {

                    // A null response, such as the multi-search answer, is passed on but never
                    // cached.
                    if (bikeAction.useCacheEntryIsAllowed()) {

                        val cacheEntry = BikeBookingCacheEntry(bikeAction, authResponse)

                        BikeCachingFactory.getInstance().addOrUpdateEntry(cacheEntry)
                    }
                }

                callback.onResponseReceived(authResponse)
            }

            override fun onError(e: BikeControlCall.BikeControlCallResult.BikeException) {

                try {

                    // UNAUTHORIZED comes only from a 401 or 403 below, so the cached grant for
                    // this action is dropped and the error goes through. Every other error type
                    // tries the cache first, so a timeout or a 404 can still end in
                    // onResponseReceived.
                    if (e.type == ProgressErrorType.UNAUTHORIZED.numVal) {

                        BikeCachingFactory.getInstance().removeEntry(bikeAction)
                    }
                    else {

                        if (useCachedEntryIfPossible(bikeAction, callback)) {
                            return
                        }
                    }

                    callback.onError(e)
                }
                catch (e: Exception) {
                    // If the exception is thrown before callback.onError runs, the caller receives
                    // no callback at all.
                    Log.w(TAG, e, "executeAuth, onError exception")
                }
            }
        })
    }

    internal fun useCachedEntryIfPossible(bikeAction: BikeActionBundle,
                                   callback: BikeControlAuthResponse.Callback): Boolean {

        // Returns false without touching the callback when no valid entry exists, which leaves
        // error delivery to the caller. On true, the entry's reference time has been refreshed and
        // the callback has already been answered.
        val validCachedEntry = BikeCachingFactory.getInstance().getValidCachedEntry(bikeAction)

        if (validCachedEntry != null) {

            BikeCachingFactory.getInstance().updateReferenceTime(validCachedEntry)

            Log.d(TAG, "bike factory, using cached entry", LogData().apply {
                add("cachedEntry", gson.toJson(validCachedEntry))
            })

            callback.onResponseReceived(validCachedEntry.authResponse)

            return true
        }

        return false
    }

    private fun executeAuthInner(bikeAction: BikeActionBundle,
                                 callback: BikeControlAuthResponse.Callback) {

        // remove expired cache-entries
        BikeCachingFactory.getInstance().removeExpiredEntries()

        // abort for multi-search
        if (bikeAction.isMultiSearch) {
            // Answers synchronously, without a token check or network call.
            callback.onResponseReceived(null)
            return
        }

        // add logdata if QA-URL is used
        if (bikeAction.qa) {

            // Whenever the QA backend is chosen, the signed-in user's names and ids are logged at
            // warning level.
            Log.w(TAG, "BikeControl, QA-URL for authentication is used", LogData().apply {
                add("firstName", LoginManager.getInstance().currentFirstName)
                add("lastName", LoginManager.getInstance().currentLastName)
                add("tobitUserID", LoginManager.getInstance().currentTobitUserId)
                add("personID", LoginManager.getInstance().currentPersonId)
            })
        }

        // prepare request data
        val authUrl = getAuthUrlByBikeId(
            bikeId = bikeAction.bikeId,
            authType = bikeAction.authType,
            qa = bikeAction.qa)

        // execute auth request in a separate thread
        Thread{

            // Start of the execTime reported in every log below, which covers token lookup, the
            // request and parsing.
            var startTime = System.currentTimeMillis()

            // Declared outside try so finally can stop the queue. It stays null when the thread
            // returns before the queue exists, for example when the token is missing.
            var queueToStop: RequestQueue? = null

            try {

                // auth-request needs a valid token
                val accessToken = LoginManager.getInstance().currentToken

                if (accessToken.isNullOrEmpty()) {

                    // Missing token is reported as AUTHENTICATE_ERROR, which executeAuth treats as
                    // a cache-fallback case rather than as UNAUTHORIZED.
                    callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "no access token"))

                    return@Thread
                }

                // prepare volley for auth-request
                Looper.prepare()

                // A fresh queue is created per call and stopped in finally.
                val requestQueue: RequestQueue = Volley.newRequestQueue(SlitteApp.appContext)
                queueToStop = requestQueue

                // The future serves as both the success listener and the error listener; reading
                // it below blocks this thread until Volley completes it.
                val future = RequestFuture.newFuture<JSONObject>()

                // A missing body is sent as an empty JSON object, so the POST always carries JSON.
                val requestBody = bikeAction.requestBody ?: JSONObject()

                val request = object : JsonObjectRequest(Request.Method.POST, authUrl, requestBody, future, future) {

                    // Sends only the bearer header with the token captured above.
                    override fun getHeaders(): MutableMap<String, String> {

                        val headers: MutableMap<String, String> = HashMap()
                        headers["Authorization"] = "Bearer $accessToken"

                        return headers
                    }
                }

                // send the request and extract auth-response
                requestQueue.add(request)

                // Waits at most 15000 ms. A timeout throws TimeoutException, which lands in the
                // generic catch with an empty message; Volley failures arrive wrapped in
                // ExecutionException.
                val authResult = future[15000L, TimeUnit.MILLISECONDS]

                // Converts the JSONObject to text and then to a Gson tree; the next line maps that
                // tree onto BikeControlAuthResponse.
                val authResultJsonTree = BaseUtil.gson.fromJson(authResult.toString(), JsonElement::class.java)

                val response = BaseUtil.gson.fromJson(authResultJsonTree, BikeControlAuthResponse::class.java)

                // A null mapping becomes AUTHENTICATE_ERROR, so onResponseReceived receives null
                // only from the multi-search branch.
                if (response == null) {

                    callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "no auth response received"))

                    return@Thread
                }

                Log.d(TAG, "bikeControl, auth OK", LogData().apply {
                    add("execTime", "${System.currentTimeMillis() - startTime} ms")
                    add("BikeControlAuthResponse", response.toString())
                    add("authType", bikeAction.authType)
                })

                callback.onResponseReceived(response)

                return@Thread
            }
            catch (executionException: ExecutionException) {

                val cause = executionException.cause

                val logData = LogData().apply {

                    add("execTime", "${System.currentTimeMillis() - startTime} ms")
                }

                // Only a VolleyError that carries an HTTP response is mapped by status. Other
                // causes, and unmapped statuses such as 500, fall through to the generic report at
                // the end.
                if (cause != null && cause is VolleyError) {

                    val volleyError = cause

                    if (volleyError.networkResponse != null) {

                        val httpStatus = volleyError.networkResponse.statusCode

                        logData.add("httpStatusCode", httpStatus)

                        var errorMsg: String? = null

                        try {

                            // The response body, decoded as UTF-8, becomes the error message; if
                            // decoding fails, each branch uses its fixed fallback text.
                            errorMsg = String(volleyError.networkResponse.data, Charsets.UTF_8)
                        }
                        catch (e: Exception) {
                            Log.w(TAG, e, "failed to parse errorMsg", logData)
                        }

                        // Only these two statuses map to UNAUTHORIZED, which makes executeAuth
                        // delete the cached entry instead of falling back to it.
                        if (httpStatus == 401 || httpStatus == 403) {

                            Log.w(TAG, "bikeControlFactory, unauthorized", logData)

                            callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.UNAUTHORIZED.numVal, errorMsg ?: "unauthorized"))
                            return@Thread
                        }
                        else if (httpStatus == 404) {

                            Log.w(TAG, "bikeControlFactory, auth error", logData)

                            callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "not found (404)"))
                            return@Thread
                        }
                        else if (httpStatus == 409) {

                            Log.w(TAG, "bikeControlFactory, auth error", logData)

                            callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "conflict (409)"))
                            return@Thread
                        }
                        else if (httpStatus in 400..499) {

                            // 404 and 409 are tested first only so they get their own fallback
                            // texts. Any other 4xx, such as 400 or 422, ends here with the same
                            // error type.
                            Log.w(TAG, "bike auth, client error", logData)

                            callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, errorMsg ?: "client error (httpStatus:$httpStatus)"))
                            return@Thread
                        }
                        else if (httpStatus == 503) {

                            Log.w(TAG, "bike auth, service unavailable", logData)

                            // This message is fixed and ignores the response body.
                            callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, "service unavailable (503)"))
                            return@Thread
                        }
                    }
                }

                // Covers a non-Volley cause, a missing network response, or a status none of the
                // branches above matched; the exception message is empty.
                Log.w(TAG, executionException, "authenticateUser error, executionException", logData)

                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
            }
            catch (e: JSONException) {

                // Raised if the request's body cannot be turned into JSON; handled like the other
                // failures, with execTime logged and an empty message.
                Log.w(TAG, e, "invalid json body received", LogData().apply {

                    add("execTime", "${System.currentTimeMillis() - startTime} ms")
                })

                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
            }
            catch (e: Exception) {

                Log.w(TAG, e, "authenticateUser error", LogData().apply {

                    add("execTime", "${System.currentTimeMillis() - startTime} ms")
                })

                callback.onError(BikeControlCall.BikeControlCallResult.BikeException(ProgressErrorType.AUTHENTICATE_ERROR.numVal, ""))
            }
            finally {
                // Runs after every return inside try, including the successful one, so the queue
                // is stopped only after the callback has returned.
                queueToStop?.stop()
            }
        }.start()
    }

}
