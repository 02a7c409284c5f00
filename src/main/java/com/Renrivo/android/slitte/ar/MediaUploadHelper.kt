/*
 * Uploads a list of files one at a time on a background thread and reports progress across the
 * whole batch, the URLs it got back, and the files that were not uploaded. Names ending in ".jpeg"
 * go to uploadImage as a raw body, and every other file goes to uploadVideo as a multipart form.
 * Both wrap the file in CountingFileRequestBody, which streams it in 2048-byte reads and reports
 * the running byte count. The shared isUploading flag makes a second uploadMedia call return at
 * once while a batch is still running.
 */
package com.Renrivo.android.slitte.ar

import com.Renrivo.android.slitte.manager.LoginManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.internal.closeQuietly
import okio.BufferedSink
import okio.Source
import okio.source
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class MediaUploadHelper {

    companion object {

        private const val UPLOAD_IMAGE_URL = "https://upload.example/image"
        private const val UPLOAD_VIDEO_URL = "https://video.example/Video"

        /**
         * Set when uploadMedia starts and cleared just before onResult, so a call made mid-batch
         * returns without starting work or calling either callback.
         */
        private var isUploading = false

        private val TAG = MediaUploadHelper::class.java.name

        /**
         * A getter, so each request reads the token current at the moment the request is built.
         */
        private val webToken get() = LoginManager.getInstance().webToken
        /**
         * Only the write timeout is set, to one minute, and other timeouts keep OkHttp's defaults.
         */
        private val okHttpClient = OkHttpClient.Builder()
                .writeTimeout(1, TimeUnit.MINUTES)
                .build()
        private val gson = Gson()

        /**
         * Both callbacks run on the worker thread; onProgress receives (bytes sent across the
         * batch, total bytes of all files).
         */
        fun uploadMedia(files: ArrayList<File>, onProgress: (Long, Long) -> Unit, onResult: (ArrayList<String>, ArrayList<File>) -> Unit) {
            if (isUploading) return
            isUploading = true
            thread {
                val uploadedUrls = ArrayList<String>()
                // The loop iterates the caller's list, so removals go to this copy.
                val filesLeft = files.toMutableList() as ArrayList<File>
                // The total is measured once up front: with files of 3 MB and 5 MB, the second one
                // half sent reports 3 + 2.5 of 8 MB.
                val sizeOfAllFiles = getSizeInBytes(filesLeft)
                var uploaded = 0L
                for (file in files) {
                    try {
                        // The match ignores case, so ".JPEG" is sent as an image while ".jpg" or
                        // ".png" takes the video path.
                        val result: MediaUploadResult = if (file.name.endsWith(".jpeg", true)) {
                            uploadImage(file) {
                                onProgress(uploaded + it, sizeOfAllFiles)
                            } ?: continue
                        } else {
                            uploadVideo(file) {
                                onProgress(uploaded + it, sizeOfAllFiles)
                            } ?: continue
                        }
                        // Reached only with a non-null result; a null result hits continue,
                        // leaving the file in filesLeft and uploaded unchanged.
                        filesLeft.remove(file)
                        uploadedUrls.add(result.url)
                        uploaded += file.length()
                    } catch (e: Exception) {
                        // Catching per file lets the loop go on, and the failed file stays in
                        // filesLeft.
                        Log.e(TAG, e, "Unknown exception during upload")
                    }
                }
                // Cleared before onResult so the callback can start a new batch.
                isUploading = false
                onResult(uploadedUrls, filesLeft)
            }
        }

        /**
         * Upload [file] as raw request body using [progressListener] to report back progress and parse the result as [ImageResult].
         */
        private fun uploadImage(file: File, progressListener: (Long) -> Unit): MediaUploadResult? {
            val request = Request.Builder()
                    .url(UPLOAD_IMAGE_URL)
                    .post(CountingFileRequestBody(file, progressListener))
                    .header("Authorization", "Bearer $webToken")
                    .header("Content-Type", "image/*")
                    .build()
            try {
                val response = okHttpClient.newCall(request).execute()
                // Only status 200 counts as success; any other status closes the response and
                // returns null.
                if (response.code == 200) {
                    val json = response.body?.string() ?: return null
                    val result: JsonObject = gson.fromJson(json, JsonObject::class.java)
                    // Expects a JSON object with string fields "base" and "key", which ImageResult
                    // joins into the URL.
                    val base = result["base"].asString
                    val key = result["key"].asString
                    return ImageResult(base, key)
                }
                response.close()
            } catch (e: IOException) {
                Log.d(TAG, e, "Failed to upload image!")
            } catch (e: JsonParseException) {
                Log.e(TAG, e, "Received malformed image result.")
            }
            return null
        }

        /**
         * Upload [file] as [MultipartBody] using [progressListener] to report back progress and parse the result as [MediaUploadResult].
         */
        private fun uploadVideo(file: File, progressListener: (Long) -> Unit): MediaUploadResult? {
            val body = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("files", file.name, CountingFileRequestBody(file, progressListener))
                    .addFormDataPart("disableIntercom", "true")
                    .build()
            val request = Request.Builder()
                    .url(UPLOAD_VIDEO_URL)
                    .header("Authorization", "Bearer $webToken")
                    .addHeader("Content-Type", "multipart/form-data")
                    .post(body)
                    .build()
            try {
                val response = okHttpClient.newCall(request).execute()
                // This endpoint reports success with 202, and its body is a JSON array of results.
                if (response.code == 202) {
                    val json = response.body?.string() ?: return null
                    val responseType = object : TypeToken<ArrayList<MediaUploadResult>>() {}.type
                    val results = gson.fromJson<ArrayList<MediaUploadResult>>(json, responseType)
                    return results?.get(0) // Only one video is uploaded at a time.
                }
                response.close()
            } catch (e: IOException) {
                Log.d(TAG, "Failed to upload video!")
            } catch (e: JsonParseException) {
                Log.e(TAG, "Received malformed video result(s).")
            }
            return null
        }

        /**
         * Get the combined size of all [files] in megabytes.
         */
        fun getSizeInMegaBytes(files: List<File>): Double {
            return convertToMB(getSizeInBytes(files))
        }

        /**
         * Get the combined size of all [files] in bytes.
         */
        fun getSizeInBytes(files: List<File>): Long {
            // Sums File.length, which is 0 for a file that does not exist.
            return files.map { it.length() }.sum()
        }

        /**
         * Convert [bytes] to megabytes.
         */
        fun convertToMB(bytes: Long): Double {
            // 1 shl 20 is 1,048,576, so 2,097,152 bytes gives 2.0.
            return bytes.toDouble() / (1 shl 20)
        }


        /**
         * For base "a" and key "b", url is "a/b".
         */
        data class ImageResult(private val base: String, private val key: String) : MediaUploadResult(base + "/" + key)

        open class MediaUploadResult(val url: String)

        /**
         * A [RequestBody] that reports the number of bytes written so far using [progressListener].
         */
        private class CountingFileRequestBody(private val file: File, private val progressListener: (Long) -> Unit) : RequestBody() {
            /**
             * With no type here, the Content-Type header comes from the request or the multipart
             * part.
             */
            override fun contentType(): MediaType? = null

            /**
             * A known length lets OkHttp send a fixed Content-Length and lets the multipart body
             * compute its own size.
             */
            override fun contentLength(): Long = file.length()

            override fun writeTo(sink: BufferedSink) {
                var source: Source? = null
                try {
                    source = file.source()
                    var bytesWritten = 0L
                    while (true) {
                        // Reads up to 2048 bytes straight into the sink's buffer; -1 marks end of
                        // file.
                        val readCount = source.read(sink.buffer, 2048L)
                        if (readCount == -1L) break
                        bytesWritten += readCount
                        // Flushing each chunk makes the reported count follow bytes pushed out of
                        // the sink, not bytes left waiting in its buffer.
                        sink.flush()
                        progressListener(bytesWritten)
                    }
                } finally {
                    if (source != null) {
                        // Sits in finally so the file source is closed even when writing throws.
                        source.closeQuietly()
                    }
                }
            }
        }


    }


}
