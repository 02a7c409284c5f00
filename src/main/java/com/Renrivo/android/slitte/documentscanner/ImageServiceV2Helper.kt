/*
 * Uploads an image file to a remote image service by HTTP POST and returns the stored image's
 * address, built from the response's base and key, or null on any failure. A private request body
 * streams the file in chunks and reports the running byte count. When progress is requested, the
 * upload turns that count into a percentage for the activity's wait cursor. The call in flight is
 * kept in a shared companion field that each upload overwrites. When progress was shown, the wait
 * cursor is hidden after a short pause whatever the outcome.
 */
package com.Renrivo.android.slitte.documentscanner

import android.text.TextUtils
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import java.io.IOException
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.source
import okio.Source
import org.json.JSONException
import org.json.JSONObject

class ImageServiceV2Helper {
    companion object {
        val TAG = ImageServiceV2Helper::class.java.name

        /**
         * Holds the most recently started call; it is overwritten by each upload and never cleared
         * afterwards.
         */
        private var activeUpload: Call? = null

        suspend fun upload(
            activity: BaseFragmentActivity,
            image: File,
            showUploadProgress: Boolean = false
        ): String? {
            // The synchronous execute below blocks, so the whole request runs on the IO dispatcher
            // rather than on the caller's thread.
            return withContext(Dispatchers.IO) {
                try {
                    val fileLength = image.length()

                    val client = OkHttpClient.Builder().build()
                    val requestBuilder = Request.Builder()
                        .post(CountingFileRequestBody(image) { uploaded: Long ->
                            if (showUploadProgress) {
                                // Example: 4,096 of 10,000 bytes gives 40.96, rounded to 41.
                                val progress = ((uploaded.toDouble() / fileLength) * 100.0).roundToInt()
                                activity.showWaitCursor(progress = progress)
                            }
                        })
                        .header("Authorization", "Bearer ${LoginManager.getInstance().currentToken}")
                        .url("https://api.tsimg.cloud/image")

                    // The person header is added only when an id is present.
                    LoginManager.getInstance().currentPersonId?.let { personId ->
                        requestBuilder.header("X-Person-Id", "$personId")
                    }

                    // The content type is set here because the request body reports no type of its
                    // own.
                    requestBuilder.header("Content-Type", "image/*")
                    val request = requestBuilder.build()

                    activeUpload = client.newCall(request)
                    val response = activeUpload?.execute()
                    // Only exactly 200 counts as success, so any other status, including other 2xx
                    // codes, goes to the warning branch.
                    if (response != null && response.code == 200) {
                        val body = response.body?.string()
                        if (body != null) {
                            val json = JSONObject(body)
                            // getString throws JSONException when a field is missing, and the
                            // catch below then makes the result null.
                            val key = json.getString("key")
                            val base = json.getString("base")

                            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(base)) {
                                // Example: base "b" and key "k" give "b/k".
                                return@withContext "$base/$key"
                            } else {
                                Log.e(
                                    TAG,
                                    "Invalid response body from image service v2",
                                    LogData().add("json", body)
                                )
                            }
                        } else {
                            Log.e(
                                TAG,
                                "Empty response body from image service v2",
                                LogData().add("code", response.code)
                            )
                        }
                    } else {
                        Log.w(
                            TAG,
                            "Invalid status code from image service v2",
                            LogData().add("code", response?.code)
                        )
                        // On the success path, string() has already consumed and closed the body.
                        response?.close()
                    }

                    return@withContext null
                } catch (e: IOException) {
                    Log.v(TAG, "Could not upload to image service v2")
                    return@withContext null
                } catch (e: JSONException) {
                    Log.e(TAG, "Invalid response body from image service v2")
                    return@withContext null
                } finally {
                    // This runs on every exit path, including the returns above, so the cursor
                    // shown by the progress callback is removed after a 200 ms pause.
                    if (showUploadProgress) {
                        delay(200)
                        activity.hideWaitCursor()
                    }
                }
            }
        }

        // Request body that reports the number of bytes written so far
        private class CountingFileRequestBody(
            private val file: File,
            private val progressListener: (Long) -> Unit
        ) : RequestBody() {
            /**
             * With no type here, the request's Content-Type header decides the type.
             */
            override fun contentType(): MediaType? = null

            /**
             * The length is read from the file again, so it matches the earlier fileLength only if
             * the file is unchanged.
             */
            override fun contentLength(): Long = file.length()

            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = file.source()
                    var uploaded: Long = 0L
                    while (true) {
                        // Each step moves at most 8 KiB straight into the sink's buffer, and read
                        // returns -1 at end of file.
                        val read = source.read(sink.buffer, 8 * 1024)
                        if (read == -1L) break

                        uploaded += read
                        // Flushing before each report makes the count reflect bytes handed on, not
                        // just buffered; a 20,000-byte file reports 8,192, 16,384, then 20,000.
                        sink.flush()

                        progressListener(uploaded)
                    }
                } finally {
                    if (source != null) {
                        // This closes the file source even when a read or flush throws.
                        source.closeQuietly()
                    }
                }
            }
        }
    }
}
