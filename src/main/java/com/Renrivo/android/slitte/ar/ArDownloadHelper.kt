/*
 * Downloads AR model files and matching PNG reference images into the app cache, reusing cached
 * copies whose length matches the server's Content-Length, and drives a wait cursor with one
 * combined percentage. getModels and getReferenceImages are the entry points. Each calls a batch
 * method that first sends parallel HEAD requests through getDownloadSize to decide which files to
 * fetch, then downloads the rest one after another through downloadModel or
 * downloadReferenceImage. Those single-file methods store their OkHttp call in the shared
 * lastDownload, which the wait cursor's cancel action cancels and which callers read to tell a
 * cancellation from a failure.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context
import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.math.ceil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.internal.http2.StreamResetException
import okio.buffer
import okio.sink

class ArDownloadHelper {
    companion object {
        internal val TAG: String = ArDownloadHelper::class.java.name

        /**
         * Shared by model and reference-image downloads and overwritten by each new request, so
         * cancel() and isCanceled() only ever reach the most recent call.
         */
        internal var lastDownload: Call? = null

        /**
         * Redirects are not followed, so a 3xx answer reaches the download methods as a non-200
         * code and is treated as an invalid status.
         */
        internal val client = OkHttpClient.Builder().followRedirects(false).build()

        data class ReferenceImage(var referenceImageUrl: String)

        /**
         * shouldDownload and downloadSize are mutable so the progress listener can fill in the
         * size from the GET body when the HEAD request reported 0.
         */
        internal data class FileModelDownload(
            val model: OpenARViewCall.Model,
            val file: File,
            var shouldDownload: Boolean = true,
            var downloadSize: Long = 0,
        )

        internal data class FileReferenceImageDownload(
            val referenceImage: ReferenceImage,
            val file: File,
            var shouldDownload: Boolean = true,
            var downloadSize: Long = 0,
        )

        /**
         * Cuts everything from the first dot that is not at position 0, e.g. "chair.v2.glb"
         * becomes "chair" and ".a.b" becomes ".a", while ".hidden" stays unchanged; null or empty
         * input is returned as is.
         */
        fun removeFileExtension(filename: String?): String? {
            if (filename.isNullOrEmpty()) return filename
            val regex = Regex("(?<!^)[.].*")
            return filename.replace(regex, "")
        }

        internal fun getFileName(url: String): String {
            val url = URL(url)
            val path = url.path
            return path.substring(path.lastIndexOf('/') + 1)
        }

        /**
         * Returns the cached or freshly downloaded files in model order with failed models
         * skipped, or null if none succeeded or the current download was canceled.
         */
        private suspend fun downloadModels(
            context: Context,
            models: List<OpenARViewCall.Model>,
            onProgress: (Int) -> Unit,
        ): ArrayList<File>? {
            return withContext(Dispatchers.IO) {
                // List of new files with information about their state and download size
                val fileDownloads = models.map { model ->
                    async {
                        val file = File(context.cacheDir, getFileName(model.modelUrl))

                        val downloadSize = getDownloadSize(model.modelUrl)
                        // A cached file is reused only if it is non-empty and its length equals
                        // the reported size. A HEAD failure reports 0, which forces a new download
                        // of any non-empty cached file.
                        val shouldDownload = !file.exists() || file.length() <= 0 || downloadSize != file.length()

                        FileModelDownload(model, file, shouldDownload, downloadSize)
                    }
                }.awaitAll()

                // Get the total download size
                var totalDownloadSize = 0L
                // Only files that will be fetched count toward the total, so reused cache hits do
                // not dilute the percentage.
                for (download in fileDownloads) {
                    if (download.shouldDownload) {
                        totalDownloadSize += download.downloadSize
                    }
                }

                var totalDownloadedBytes = 0.0
                val fileList = ArrayList<File>()

                for (download in fileDownloads) {
                    if (!download.shouldDownload) {
                        fileList.add(download.file)
                    } else {
                        // lastPublishedValue is kept per file, while totalDownloadedBytes and
                        // totalDownloadSize span the whole batch. Example: with 400 and 600 bytes
                        // pending, reading 200 bytes of the first gives ceil(200 / 1000 * 100) =
                        // 20.
                        var lastPublishedValue = 0
                        val progressListener: (Long, Long) -> Unit = { read, total ->
                            if (download.downloadSize == 0L) {
                                download.downloadSize = total
                                totalDownloadSize += total
                            }

                            totalDownloadedBytes += read
                            val combinedProgress = ceil((totalDownloadedBytes / totalDownloadSize) * 100).toInt()
                            if (combinedProgress != lastPublishedValue) {
                                onProgress(combinedProgress)
                            }
                            lastPublishedValue = combinedProgress
                        }

                        val downloadedFile = downloadModel(download.file, download.model.modelUrl, progressListener)

                        // A null result means either a user cancellation, which aborts the whole
                        // batch, or a failure of this one file.
                        if (downloadedFile == null) {
                            if (lastDownload?.isCanceled() == true) {
                                return@withContext null
                            } else {
                                // The failed file's size is removed from the total. Its bytes were
                                // already subtracted through the negative progress callback, so
                                // the remaining files can still reach 100.
                                totalDownloadSize -= download.downloadSize
                                continue
                            }
                        } else {
                            fileList.add(downloadedFile)
                        }
                    }
                }

                // An empty list is reported as null so callers have a single "nothing available"
                // case.
                if (fileList.size > 0) fileList else null
            }
        }

        private suspend fun downloadReferenceImages(
            context: Context,
            models: List<OpenARViewCall.Model>,
            onProgress: (Int) -> Unit,
        ): ArrayList<File>? {
            return withContext(Dispatchers.IO) {
                val referenceImages = models.map { model ->
                    var url = model.modelUrl
                    if (url.lastIndexOf(".") > url.lastIndexOf("/")) url = url.substring(0, url.lastIndexOf("."))
                    ReferenceImage("$url.png")
                }

                // List of new files with information about their state and download size
                val fileDownloads = referenceImages.map { referenceImage ->
                    async {
                        val file = File(context.cacheDir, getFileName(referenceImage.referenceImageUrl))

                        val downloadSize = getDownloadSize(referenceImage.referenceImageUrl)
                        val shouldDownload = !file.exists() || file.length() <= 0 || downloadSize != file.length()

                        FileReferenceImageDownload(referenceImage, file, shouldDownload, downloadSize)
                    }
                }.awaitAll()

                // Get the total download size
                var totalDownloadSize = 0L
                for (download in fileDownloads) {
                    if (download.shouldDownload) {
                        totalDownloadSize += download.downloadSize
                    }
                }

                var totalDownloadedBytes = 0.0
                val fileList = ArrayList<File>()

                for (download in fileDownloads) {
                    if (!download.shouldDownload) {
                        fileList.add(download.file)
                    } else {
                        var lastPublishedValue = 0
                        val progressListener: (Long, Long) -> Unit = { read, total ->
                            if (download.downloadSize == 0L) {
                                download.downloadSize = total
                                totalDownloadSize += total
                            }

                            totalDownloadedBytes += read
                            val combinedProgress = ceil((totalDownloadedBytes / totalDownloadSize) * 100).toInt()
                            if (combinedProgress != lastPublishedValue) {
                                onProgress(combinedProgress)
                            }
                            lastPublishedValue = combinedProgress
                        }

                        val downloadedFile = downloadReferenceImage(download.file, download.referenceImage.referenceImageUrl, progressListener)

                        if (downloadedFile == null) {
                            if (lastDownload?.isCanceled() == true) {
                                return@withContext null
                            } else {
                                totalDownloadSize -= download.downloadSize
                                continue
                            }
                        } else {
                            fileList.add(downloadedFile)
                        }
                    }
                }

                if (fileList.size > 0) fileList else null
            }
        }

        /**
         * Sends a HEAD request and parses the Content-Length header; a missing header or an
         * IOException yields 0.
         */
        internal suspend fun getDownloadSize(url: String): Long {
            return withContext(Dispatchers.IO) {
                val request = Request.Builder().head().url(url).build()
                try {
                    client.newCall(request).execute().use { response ->
                        response.headers["content-length"]?.toLong() ?: 0
                    }
                } catch (e: IOException) {
                    0L
                }
            }
        }

        /**
         * Streams the model body into file and reports each chunk through onProgress(bytesRead,
         * contentLength). Returns the file on success, an existing cached file if the body is
         * empty or not glTF, and null on a non-200 status, an exception or an empty result.
         */
        internal suspend fun downloadModel(
            file: File,
            url: String,
            onProgress: (Long, Long) -> Unit,
        ): File? {
            var totalRead = 0L

            return withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .get()
                    .header("Accept", "model/gltf+json, model/gltf-binary")
                    .url(url)
                    .build()
                var result: File? = null

                try {
                    // Stored before execute() so the wait cursor's cancel action can reach the
                    // blocking call.
                    lastDownload = client.newCall(request)
                    var response = lastDownload?.execute()
                    if (response?.code == 200) {
                        val body = response.body

                        // The content type is checked by its string form, which is "null" when
                        // absent, so a missing type is also rejected.
                        if (body == null || !"${body.contentType()}".startsWith("model/gltf")) {
                            Log.v(TAG, "Empty or invalid model data received")
                            response.close()
                            // Falls back to whatever copy is already in the cache and bypasses the
                            // final length check.
                            return@withContext if (file.exists()) file else null
                        } else {
                            val totalBytes = body.contentLength()
                            val source = body.source()
                            val sink = file.sink()
                            val buffer = sink.buffer()
                            try {
                                // Reads up to 8192 bytes per step and emits them to the file right
                                // away. totalBytes can be -1 when the server sends no length.
                                var read = source.read(buffer.buffer, 8192L)
                                while (read != -1L) {
                                    buffer.emit()
                                    totalRead += read
                                    onProgress(read, totalBytes)
                                    read = source.read(buffer.buffer, 8192L)
                                }
                                buffer.flush()
                            } finally {
                                buffer.close()
                                source.close()
                            }

                            result = file
                            Log.v(TAG, "Model downloaded successfully", LogData().add("url", url))
                        }
                    } else {
                        // Result stays null here even if an older cached copy exists, so a non-200
                        // answer never returns a cached file.
                        Log.v(TAG, "Invalid status code received")
                        response?.close()
                    }
                } catch (e: IOException) {
                    // A partially written file is removed so a later run does not treat it as a
                    // cache hit.
                    if (file.exists()) {
                        file.delete()
                    }

                    // A stream reset is logged as a cancellation and returns without the rollback
                    // callback.
                    if (e is StreamResetException) {
                        Log.v(TAG, "Download was canceled.", LogData().add("url", url))
                        return@withContext null
                    } else {
                        Log.w(TAG, e, "Error while downloading model", LogData().add("url", url))
                        // Reports the bytes already counted for this file as negative, so the
                        // batch listener subtracts them from totalDownloadedBytes.
                        onProgress(-totalRead, -1)
                    }
                }

                // Guards the success path against an empty body: a zero-length file counts as a
                // failure.
                if (!file.exists() || file.length() <= 0) {
                    result = null
                }

                return@withContext result
            }
        }

        /**
         * Same flow as downloadModel, but it accepts only bodies whose content type starts with
         * "image/png".
         */
        internal suspend fun downloadReferenceImage(
            file: File,
            url: String,
            onProgress: (Long, Long) -> Unit,
        ): File? {
            var totalRead = 0L

            return withContext(Dispatchers.IO) {
                val request = Request.Builder()
                    .get()
                    .header("Accept", "image/png")
                    .url(url)
                    .build()
                var result: File? = null

                try {
                    lastDownload = client.newCall(request)
                    val response = lastDownload?.execute()
                    if (response?.code == 200) {
                        val body = response.body

                        if (body == null || !"${body.contentType()}".startsWith("image/png")) {
                            Log.v(TAG, "Empty or invalid model data received")
                            response.close()
                            return@withContext if (file.exists()) file else null
                        } else {
                            val totalBytes = body.contentLength()
                            val source = body.source()
                            val sink = file.sink()
                            val buffer = sink.buffer()
                            try {
                                var read = source.read(buffer.buffer, 8192L)
                                while (read != -1L) {
                                    buffer.emit()
                                    totalRead += read
                                    onProgress(read, totalBytes)
                                    read = source.read(buffer.buffer, 8192L)
                                }
                                buffer.flush()
                            } finally {
                                buffer.close()
                                source.close()
                            }

                            result = file
                            Log.v(TAG, "Model downloaded successfully", LogData().add("url", url))
                        }
                    } else {
                        Log.v(TAG, "Invalid status code received")
                        response?.close()
                    }
                } catch (e: IOException) {
                    if (file.exists()) {
                        file.delete()
                    }

                    if (e is StreamResetException) {
                        Log.v(TAG, "Download was canceled.", LogData().add("url", url))
                        return@withContext null
                    } else {
                        Log.w(TAG, e, "Error while downloading model", LogData().add("url", url))
                        onProgress(-totalRead, -1)
                    }
                }

                if (!file.exists() || file.length() <= 0) {
                    result = null
                }

                return@withContext result
            }
        }

        /**
         * Only reflects the most recent call stored in lastDownload.
         */
        private fun wasCancelled(): Boolean {
            return (lastDownload?.isCanceled() == true)
        }

        /**
         * Shows a wait cursor whose cancel action cancels the current call. After the batch it
         * waits 200 ms, hides the cursor and shows an error dialog only when nothing is available
         * and the user did not cancel.
         */
        suspend fun getReferenceImages(
            activity: BaseFragmentActivity,
            models: List<OpenARViewCall.Model>,
        ): ArrayList<File>?{
            val files = downloadReferenceImages(
                activity,
                models,
                onProgress = {
                    activity.showWaitCursor(
                        progress = it,
                    ) { lastDownload?.cancel() }
                },
            )

            delay(200)
            activity.hideWaitCursor()

            // Show error if no model could be downloaded
            if (files == null && !wasCancelled()) {
                // Reached when every reference image failed or none was requested, since an empty
                // list is also turned into null.
                Log.e(TAG, "Could not download any models", LogData().add("models", models))
                NativeDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.unityPlayer_dialog_downloadError))
                    .addButton(activity.getString(R.string.ok)) { dialog -> dialog.dismiss() }
                    .build()
                    .show()
            }

            return files
        }

        /**
         * Same flow as getReferenceImages, run through downloadModels for the model files
         * themselves.
         */
        suspend fun getModels(
            activity: BaseFragmentActivity,
            models: List<OpenARViewCall.Model>,
        ): ArrayList<File>?{
            val files = downloadModels(
                activity,
                models,
                onProgress = {
                    activity.showWaitCursor(
                        progress = it,
                    ) { lastDownload?.cancel() }
                },
            )

            delay(200)
            activity.hideWaitCursor()

            // Show error if no model could be downloaded
            if (files == null && !wasCancelled()) {
                Log.e(TAG, "Could not download any models", LogData().add("models", models))
                NativeDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.unityPlayer_dialog_downloadError))
                    .addButton(activity.getString(R.string.ok)) { dialog -> dialog.dismiss() }
                    .build()
                    .show()
            }

            return files
        }
    }
}
