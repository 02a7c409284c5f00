/*
 * Fetches a QR-style PNG for a user name from a remote generator and keeps one copy on disk,
 * remembering in preferences which name it was made for. savePseudoQRWithUserName checks that
 * cache, then sends an asynchronous request whose callbacks write the file, record the name and
 * post OnUserImageChanged. deletePseudoQR removes the file and clears the recorded name, so the
 * next save downloads again. Both use the same file name and preference key, and
 * encodeURIComponent prepares the name for the query string.
 */
package com.Renrivo.android.slitte.qrgenerator

import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.renrivo.javaLogger.Log
import java.io.BufferedInputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a pseudo QR code image for the user name and caches it on disk.
 */
class QRGeneratorHelper {

    companion object {
        internal val TAG = "QRGeneratorHelper"

        private val QR_GENERATOR_BASE_URL = "https://qrcodes.example/qrCodeGenerator/png"

        /**
         * Preference key holding the name the cached image was made for; it is set only after a
         * successful save and cleared by deletePseudoQR.
         */
        private val PREFERENCE_PSEUDO_QR_NAME = "PREFERENCE_PSEUDO_QR_NAME"

        /**
         * Returns at once, because the download and save happen later in OkHttp callbacks.
         * Exceptions thrown while building the request are logged here, not rethrown.
         */
        @Suppress("TooGenericExceptionCaught")
        fun savePseudoQRWithUserName(name: String) {
            try {
                val qrImagePath = FileManager.getImagePath(
                    SlitteApp.appContext,
                    FileManager.eImageTypes.chaynsPseudoQR,
                    "pseudoqr.png"
                )

                // already cached for this name
                if (FileManager.existsFile(qrImagePath) && Preferences.getPreference(
                        SlitteApp.appContext,
                        PREFERENCE_PSEUDO_QR_NAME,
                        null
                    ) == name
                ) {
                    // A cache hit returns without posting OnUserImageChanged.
                    return
                }

                val client = OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .build()
                // An empty name yields an empty text parameter, so the request is still sent.
                val encodedText = encodeURIComponent(name)

                val queryUrl =
                    "$QR_GENERATOR_BASE_URL?color=005EB8&pseudo=1&width=120&height=120&text=$encodedText"
                val request: Request =
                    Request.Builder().url(queryUrl).build()
                // enqueue runs the callbacks on a background thread, and they use the qrImagePath
                // and name captured from this call.
                client.newCall(request)
                    .enqueue(object : Callback {
                        override fun onFailure(call: Call, ex: IOException) {
                            try {
                                // A network failure still posts the change event, so listeners
                                // refresh even though no new image was stored.
                                EventBus.getInstance().post(OnUserImageChanged(true, true))
                            } catch (e: Exception) {
                                ex.printStackTrace()
                                Log.e(TAG, e, "onFailure exception")
                            }
                        }

                        @Suppress("TooGenericExceptionCaught")
                        @Throws(IOException::class)
                        override fun onResponse(call: Call, response: Response) {
                            try {
                                // A non-success reply closes the response and returns without
                                // posting an event or touching the cached file.
                                if (!response.isSuccessful) { response.close(); return }
                                val filestream = response.body?.byteStream() ?: return
                                val input = BufferedInputStream(filestream)

                                if (FileManager.saveFile(
                                        qrImagePath,
                                        input
                                    )
                                ) {
                                    // The name is recorded only when the write succeeded, so after
                                    // a failed write the cache check fails and the next call
                                    // downloads again.
                                    Preferences.setPreference(
                                        SlitteApp.appContext,
                                        PREFERENCE_PSEUDO_QR_NAME,
                                        name
                                    )
                                }
                                // Posted whether or not saveFile succeeded.
                                EventBus.getInstance().post(OnUserImageChanged(true, true))
                            } catch (e: Exception) {
                                e.printStackTrace()

                                Log.e(TAG, e, "onResponse exception")
                            }
                        }
                    })
            } catch (e: Exception) {
                e.printStackTrace()

                Log.e(TAG, e, "savePseudoQRWithUserName exception")
            }
        }

        fun deletePseudoQR() {
            val qrImagePath = FileManager.getImagePath(
                SlitteApp.appContext,
                FileManager.eImageTypes.chaynsPseudoQR,
                "pseudoqr.png"
            ) ?: return


            FileManager.deleteFile(qrImagePath)

            // Clearing the stored name makes the cache check in savePseudoQRWithUserName fail even
            // if a file remains, forcing a new download.
            Preferences.setPreference(SlitteApp.appContext, PREFERENCE_PSEUDO_QR_NAME, null)
        }

        /**
         * Turns URLEncoder's form encoding into URI-component style by restoring space as %20 and
         * leaving ! ' ( ) ~ unescaped. For example, "a b!" becomes "a+b%21" and then "a%20b!". A
         * literal plus in the input is already encoded as %2B, so only spaces become %20. Null or
         * empty input gives "".
         */
        fun encodeURIComponent(uriString: String?): String {
            if (uriString.isNullOrEmpty())
                return ""

            return try {
                URLEncoder.encode(uriString, "UTF-8")
                    .replace("\\+".toRegex(), "%20")
                    .replace("%21".toRegex(), "!")
                    .replace("%27".toRegex(), "'")
                    .replace("%28".toRegex(), "(")
                    .replace("%29".toRegex(), ")")
                    .replace("%7E".toRegex(), "~")
            } catch (e: UnsupportedEncodingException) {
                // Falls back to the raw, unencoded input.
                uriString
            }
        }

    }
}
