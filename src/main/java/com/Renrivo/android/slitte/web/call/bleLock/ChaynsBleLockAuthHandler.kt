/*
 * Obtains an unlock authorization for a BLE lock from a remote backend and falls back to a cached
 * authorization when that call fails. requestUnlockKey first purges expired cache entries, then
 * executeRemoteAuth builds a POST url from the lock id or name plus optional query parameters. It
 * runs the request on a new background thread and blocks up to 15 seconds for the Volley future.
 * Successful responses are cached when the action allows it and passed to the caller's callback.
 * HTTP and parsing failures become BleLockException error types, and an UNAUTHORIZED error
 * suppresses the cache fallback.
 */
package com.Renrivo.android.slitte.web.call.bleLock

import android.os.Looper
import com.Renrivo.android.chayns.calls.action.general.BleLockActionCall
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BleLockActionBundle
import com.Renrivo.android.slitte.data.model.BleLockCachedEntry
import com.Renrivo.android.slitte.data.model.RemoteLockAuthResponse
import com.Renrivo.android.slitte.manager.LoginManager
import com.android.volley.Request
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.RequestFuture
import com.android.volley.toolbox.Volley
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no per-call state apart from the Gson instance, so one handler can serve several requests.
 * The Volley queue in the companion object is shared by all instances.
 */
class ChaynsBleLockAuthHandler {

    private val TAG = ChaynsBleLockAuthHandler::class.java.simpleName

    /**
     * Used only to serialize a cache entry into the log data when a cached response is used.
     */
    private val gson = Gson()

    /**
     * Delivers the result only through callback. Remote results usually arrive on a background
     * thread, while the multi-device-search shortcut calls back on the caller's thread. Exceptions
     * thrown by callback are logged and swallowed.
     */
    fun requestUnlockKey(
        lockAction: BleLockActionBundle,
        callback: RemoteLockAuthResponse.Callback
    ) {

        // ensure remove expired entries
        ChaynsBleLockCachingFactory.getInstance().removeExpiredEntries()

        // This wrapper sits between the remote call and the caller. It caches successful responses
        // and, on error, tries the cache before reporting the failure.
        executeRemoteAuth(lockAction, object : RemoteLockAuthResponse.Callback {

            override fun onResponseReceived(
                isMultiSearch: Boolean,
                response: RemoteLockAuthResponse?
            ) {
                try {
                    if (response != null) {
                        // A null response, as produced by the multi-device-search shortcut, is
                        // never cached. Non-null responses are stored only when the action allows
                        // cache use.
                        if (lockAction.useCacheEntryIsAllowed()) {
                            val newCacheEntry = BleLockCachedEntry(lockAction, response)
                            ChaynsBleLockCachingFactory.getInstance()
                                .addOrUpdateEntry(newCacheEntry)
                        }
                    }

                    callback.onResponseReceived(isMultiSearch, response)
                } catch (e: Exception) {
                    // If the caller's callback throws, the exception is only logged and no error
                    // is reported back.
                    Log.w(TAG, e, "onResponseReceived, onError exception")
                }
            }

            override fun onError(be: BleLockActionCall.BleLockActionResult.BleLockException?) {

                try {

                    // An UNAUTHORIZED error falls through to callback.onError, so a server refusal
                    // is never replaced by an earlier cached grant. A null exception gives a null
                    // type here, so the cache is still tried.
                    if (be?.exceptionType == ProgressErrorType.UNAUTHORIZED.numVal) {

                        // unlock is not allowed
                    } else if (useCachedEntryIfPossible(lockAction, callback)) {

                        // Returning here means the caller sees only a successful response from the
                        // cache and never the original error.
                        return
                    }

                    callback.onError(be)

                } catch (e: Exception) {
                    Log.w(TAG, e, "requestUnlockKey, onError exception")
                }
            }
        })
    }

    /**
     * Returns true only after it has already delivered a cached response through callback. The
     * caller must then not report the error as well.
     */
    private fun useCachedEntryIfPossible(
        lockAction: BleLockActionBundle,
        callback: RemoteLockAuthResponse.Callback
    ): Boolean {

        val cacheEntry =
            ChaynsBleLockCachingFactory.getInstance().getValidCachedEntry(lockAction)
        if (cacheEntry != null) {

            // The entry's reference time is updated before the cached response is handed out.
            ChaynsBleLockCachingFactory.getInstance().updateReferenceTime(cacheEntry)

            val info = LogData()
            info.add("cachedEntry", gson.toJson(cacheEntry))

            Log.i(TAG, "ble-lock, using cached entry", info)

            // entry we got, is valid for this action. so use it here
            val cachedResponse = cacheEntry.authResponse
            // The multi-search flag comes from the action here, whereas a fresh remote response is
            // always reported with false.
            callback.onResponseReceived(lockAction.isMultiDeviceSearch(), cachedResponse)

            return true
        }

        return false
    }

    companion object {

        /**
         * With LOCK_TYPE__BOTH the lockType query parameter is left out of the auth url; any other
         * value is sent as is.
         */
        val LOCK_TYPE__BOTH = 0
        val LOCK_TYPE__UAC = 1
        val LOCK_TYPE__SHARING = 2

        /**
         * Returns null when LoginManager has no instance.
         */
        fun getTobitUserId(): Int? {
            return LoginManager.getInstance()?.currentTobitUserId
        }

        val isOffline: Boolean
            get() = !NetworkUtils.isNetworkAvailable()

        /**
         * Created lazily on first use with the application context. It is then reused by every
         * request from every handler instance.
         */
        private val requestQueue by lazy { Volley.newRequestQueue(SlitteApp.appContext) }
    }

    // ===========================================================================================
    // create call parameter
    // ===========================================================================================

    private fun executeRemoteAuth(
        lockAction: BleLockActionBundle,
        callback: RemoteLockAuthResponse.Callback
    ) {

        // get call url
        var authCallUrl: String? = ""
        // A non-empty lockId takes precedence; lockName is used only when the id is null or empty.
        val lockId: String? = lockAction.lockId
        if (!lockId.isNullOrEmpty()) {
            authCallUrl = getAuthUrlByLockId(
                lockId,
                lockAction.lockType,
                lockAction.setUnlockKey,
                lockAction.qa
            )
        } else {
            val lockName = lockAction.lockName
            if (!lockName.isNullOrEmpty()) {
                authCallUrl = getAuthUrlByLockName(
                    lockName,
                    lockAction.lockType,
                    lockAction.setUnlockKey,
                    lockAction.qa
                )
            } else if (ChaynsBleLockFactoryV2.isMultiDeviceSearch(lockAction.lockId, lockAction.lockName)) {

                // no lockId and no lockName is allowed in case of multi device search,
                // so we simply call the onResponseReceived callback, with a null entry
                callback.onResponseReceived(true, null)
                // No network request is made on this path, and the wrapper forwards the null
                // response without caching it.
                return
            }
        }

        // call auth
        object : Thread() {
            /**
             * Each call starts a fresh Thread, so Looper.prepare below runs at most once per
             * thread. Waiting on the future does not block the caller.
             */
            override fun run() {

                // Used as the exception message wherever no detail text is available.
                val _NO_INFO = ""

                var authResponse: RemoteLockAuthResponse?
                val execTime = System.currentTimeMillis()
                // Stays -1 when the failure carries no HTTP response; that value then appears in
                // the execution-exception log.
                var httpStatusCode = -1

                try {

                    Looper.prepare()

                    // get shared queue instance
                    val queue = requestQueue

                    // create future
                    val future: RequestFuture<JSONObject> = RequestFuture.newFuture()

                    // get json body
                    var jsonBody = JSONObject()
                    // requestBody is parsed as a JSON string. Malformed text throws JSONException,
                    // which is reported as INVALID_PARAMETER; a null body sends an empty object.
                    lockAction.requestBody?.let {
                        jsonBody = JSONObject(it)
                    }

                    // create request
                    val request: JsonObjectRequest =
                        object : JsonObjectRequest(
                                Request.Method.POST, authCallUrl, jsonBody, future, future
                        ) {

                            // Volley calls this when it sends the request, so the token is read at
                            // that moment rather than when the request is built.
                            override fun getHeaders(): MutableMap<String, String> {
                                val headers: MutableMap<String, String> = HashMap()
                                headers["Authorization"] =
                                        "Bearer " + LoginManager.getInstance()!!
                                                .currentToken

                                return headers
                            }
                        }

                    // The future serves as both success and error listener, so future.get either
                    // returns the JSONObject or throws ExecutionException wrapping the
                    // VolleyError.
                    queue.add(request)

                    // wait for the response, at most 15 seconds
                    val response = future.get(
                            15000L, TimeUnit.MILLISECONDS
                    )

                    // The JSONObject is turned back into text and parsed with the shared BaseUtil
                    // Gson into a tree, then mapped onto RemoteLockAuthResponse.
                    val jsonElement = BaseUtil.gson.fromJson(
                            response.toString(), JsonElement::class.java
                    )
                    authResponse = BaseUtil.gson.fromJson(
                            jsonElement, RemoteLockAuthResponse::class.java
                    )

                    // A null mapping result is reported as AUTHENTICATE_ERROR instead of being
                    // passed on as a success.
                    if (authResponse == null) {

                        Log.w(TAG, "no auth response received")
                        callback.onError(
                                BleLockActionCall
                                        .BleLockActionResult.BleLockException(
                                                ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                                _NO_INFO
                                        )
                        )

                        return
                    }

                    // Measured from thread start, so this also includes queue and network wait
                    // time.
                    val execTimeMs = System.currentTimeMillis() - execTime
                    Log.d(
                            TAG,
                            "execTime:  " + execTimeMs + " ms, " + "RemoteLockAuthResponse: " + authResponse
                    )

                    // callback
                    callback.onResponseReceived(/* isMultiDeviceSearch */
                            false, authResponse
                    )

                } catch (e: JSONException) {

                    // Reached mainly when requestBody is not valid JSON.
                    Log.w(
                            TAG, e, "invalid json body required",
                            LogData().add("info", "execTime:  " +
                                    (System.currentTimeMillis() - execTime) + " ms")
                    )

                    callback.onError(
                            BleLockActionCall
                                    .BleLockActionResult.BleLockException(
                                            ProgressErrorType.INVALID_PARAMETER.numVal,
                                            _NO_INFO
                                    )
                    )

                    return
                } catch (e: ExecutionException) {

                    var httpErrorMsg: String? = null

                    // Only a VolleyError cause with a networkResponse gets the status-specific
                    // handling. Anything else falls through to the generic AUTHENTICATE_ERROR
                    // below.
                    val volleyException = e.cause
                    if (volleyException != null && volleyException is VolleyError) {
                        if (volleyException.networkResponse != null) {

                            httpStatusCode = volleyException.networkResponse.statusCode

                            //
                            // getting httpErrorMsg
                            try {
                                // The response body is decoded as UTF-8 to use as the error
                                // message. If the data is null the conversion throws, the
                                // exception is logged, and httpErrorMsg stays null.
                                httpErrorMsg =
                                    String(volleyException.networkResponse.data, Charsets.UTF_8)
                            } catch (e: Exception) {
                                Log.w(TAG, e, "failed to parse errorMsg")
                            }

                            // These checks must come before the 400..499 range, or 401, 403 and
                            // 409 would get the generic client-error message. A 401 or 403 yields
                            // UNAUTHORIZED, which makes requestUnlockKey skip the cache fallback.
                            if (httpStatusCode == 401 || httpStatusCode == 403) {

                                Log.w(
                                    TAG,
                                    "remoteLock, unauthorized (httpStatus: $httpStatusCode)"
                                )
                                callback.onError(
                                    BleLockActionCall.BleLockActionResult.BleLockException(
                                        ProgressErrorType.UNAUTHORIZED.numVal,
                                        httpErrorMsg ?: _NO_INFO
                                    )
                                )

                                return

                            } else if (httpStatusCode == 409) {

                                Log.w(TAG, "remoteLock, conflict (httpStatus: $httpStatusCode)")
                                callback.onError(
                                    BleLockActionCall.BleLockActionResult.BleLockException(
                                        ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                        httpErrorMsg ?: "conflict (409)"
                                    )
                                )

                                return

                            } else if (httpStatusCode in 400..499) {

                                Log.w(
                                    TAG,
                                    "remoteLock, client error (httpStatus: $httpStatusCode)"
                                )
                                callback.onError(
                                    BleLockActionCall.BleLockActionResult.BleLockException(
                                        ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                        httpErrorMsg ?: "client error (httpStatus:$httpStatusCode)"
                                    )
                                )

                                return

                            } else if (httpStatusCode == 503) {

                                // The body text is not used for 503; the message is always
                                // "service unavailable (503)".
                                Log.e(TAG, "remoteLock, server is unavailable (can't exec auth)")
                                callback.onError(
                                        BleLockActionCall
                                            .BleLockActionResult.BleLockException(
                                                ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                                "service unavailable (503)"))

                                return
                            }
                        }
                    }


                    // Reached for statuses without their own branch, such as 500, and for failures
                    // with no HTTP response at all.
                    Log.w(
                        TAG,
                        e,
                        "authenticateUser error , executionException",
                            LogData().add("info",
                                    "execTime:  " + (System.currentTimeMillis() - execTime) +
                                            " ms: , httpStatusCode: $httpStatusCode"))

                    callback.onError(
                        BleLockActionCall
                            .BleLockActionResult.BleLockException(
                                ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                _NO_INFO
                            )
                    )
                    return

                } catch (e: Exception) {

                    // Catches failures that are not JSON or execution errors. This includes a
                    // TimeoutException after the 15-second wait, which is reported as
                    // AUTHENTICATE_ERROR and so allows the cache fallback.
                    Log.w(TAG, e, "authenticateUser error",
                            LogData().add("info", "execTime:  " +
                                    (System.currentTimeMillis() - execTime) + " ms"))

                    callback.onError(
                        BleLockActionCall
                            .BleLockActionResult.BleLockException(
                                ProgressErrorType.AUTHENTICATE_ERROR.numVal,
                                _NO_INFO
                            )
                    )

                    return
                }
            }
        }.start()
    }

    // builds the "open" url of the remote lock backend for the given lock id
    private fun getAuthUrlByLockId(
        lockId: String?,
        lockType: Int,
        setUnlockKey: Boolean,
        qa: Boolean
    ): String {
        // Example: lockId "abc", lockType 1, setUnlockKey true gives prefix +
        // "/id/abc/open?lockType=1&setUnlockKey=true". The id is appended without encoding.
        return (getRemoteLockBackendUrlPrefix(qa)
                + "/id/" + lockId + "/open" + getAuthQueryParameter(lockType, setUnlockKey))
    }

    // builds the "open" url of the remote lock backend for the given lock name
    private fun getAuthUrlByLockName(
        lockName: String?,
        lockType: Int,
        setUnlockKey: Boolean,
        qa: Boolean
    ): String {
        // Same shape as the id variant, with "/name/" and the unencoded lock name.
        return (getRemoteLockBackendUrlPrefix(qa)
                + "/name/" + lockName + "/open" + getAuthQueryParameter(lockType, setUnlockKey))
    }

    /**
     * Traced results: (0, false) gives "", (2, false) gives "?lockType=2", (0, true) gives
     * "?setUnlockKey=true", and (1, true) gives "?lockType=1&setUnlockKey=true".
     */
    private fun getAuthQueryParameter(lockType: Int, setUnlockKey: Boolean): String {
        var queryParam = "?"
        if (lockType != LOCK_TYPE__BOTH) {
            queryParam += ("lockType=$lockType")
        }

        if (setUnlockKey) {
            // A length above one means a parameter already follows the "?", so a separator is
            // needed.
            if (queryParam.length > 1) {
                queryParam += "&"
            }

            queryParam += ("setUnlockKey=$setUnlockKey")
        }

        // A bare "?" becomes an empty string, so the url ends in "/open" when there are no
        // parameters.
        return if (queryParam.length > 1) {
            queryParam
        } else {
            ""
        }
    }

    /**
     * The qa flag of the action picks the QA backend; otherwise the production prefix is used.
     */
    private fun getRemoteLockBackendUrlPrefix(qa: Boolean): String {
        var backendUrlPrefix = ""
        if (qa) {
            backendUrlPrefix = "https://qa-api.example/RemoteLockBackend/v1.0/lock"
        } else {
            backendUrlPrefix = "https://api.example/RemoteLockBackend/v1.0/lock"
        }

        return backendUrlPrefix
    }

}
