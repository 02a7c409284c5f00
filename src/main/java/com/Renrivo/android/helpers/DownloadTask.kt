/*
 * Downloads a URL to a local file on an IO coroutine while holding a partial wake lock, and
 * reports progress and the result through optional callbacks on the main thread. Construction
 * takes the wake lock with a ten-minute timeout. startDownload runs downloadTask, which streams
 * the body in 4096-byte chunks and sends percentages through onProgressDownload. postDownload then
 * releases the lock and passes on null for success or an error message.
 */
package com.Renrivo.android.helpers

import android.content.Context
import android.net.Uri
import android.os.PowerManager
import com.Renrivo.android.chayns.calls.data.Callback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadTask(context: Context) {
    var onPreDownload: Callback<*>? = null
    var onUpdateDownload: Callback<Int>? = null
    var onPostDownload: Callback<String?>? = null
    /**
     * Gets the reported content length; returning true ends the download before any file is
     * touched, and the post callback still receives null.
     */
    var onInterceptDownload: ((contentLength: Int) -> Boolean)? = null
    private var mWakeLock: PowerManager.WakeLock?

    init{
        //Get wakelock to avoid sleep while download is active
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, javaClass.name)
        mWakeLock?.acquire(10 * 60 * 1000L /*10 minutes*/)
    }

    fun startDownload(url: String, downloadDestination: String){
        CoroutineScope(Dispatchers.IO).launch {
            // Null means the download finished or was intercepted; otherwise it holds an error
            // message.
            val error = downloadTask(url, downloadDestination)
            // Callbacks are switched to Main so listeners may update UI.
            withContext(Dispatchers.Main){
                postDownload(error)
            }
        }
    }

    //This runs on a separate thread!
    private suspend fun downloadTask(fileUrl: String?, downloadDestination: String?): String? {
        var output: OutputStream? = null
        var input: InputStream? = null
        var connection: HttpURLConnection? = null
        try {
            val url = URL(fileUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connect()
            // expect HTTP 200 OK, so we don't mistakenly save error report instead of the file
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // A non-200 response returns this message instead of saving the server's error
                // body as the file.
                return "Server returned HTTP " + connection.responseCode + " " + connection.responseMessage
            }

            // this will be useful to display download percentage might be -1: server did not report the length
            val contentLength = connection.contentLength
            // A length of -1 (unknown) skips both interception and progress reporting.
            if (contentLength > 0) {
                val cancelDownload = onInterceptDownload?.invoke(contentLength) ?: false
                if(cancelDownload){
                    return null
                }
            }

            var path = Uri.parse(downloadDestination).path!!

            val outputFile = File(path)
            input = connection.inputStream
            if(!outputFile.exists()){
                outputFile.createNewFile()
            }
            output = FileOutputStream(downloadDestination)
            val data = ByteArray(4096)
            var total: Long = 0
            var count: Int
            while (input.read(data).also { count = it } != -1) {
                // Cancellation check
                if (NonCancellable.isCancelled){
                    input.close()
                    break
                }

                total += count.toLong()
                // publishing the progress....
                if (contentLength > 0) // only if total length is known
                    // Multiplying as Long before dividing avoids Int overflow, e.g. 2048 of 8192
                    // bytes gives 2048*100/8192 = 25.
                    onProgressDownload((total * 100 / contentLength).toInt())
                output.write(data, 0, count)
            }
        } catch (e: Exception) {
            // Any failure, such as a malformed URL or a null path from the !! above, becomes its
            // toString as the error.
            return e.toString()
        } finally {
            try {
                output?.close()
                input?.close()
            } catch (ignored: IOException) {
            }

            connection?.disconnect()
        }
        return null
    }

    private suspend fun onProgressDownload(progress: Int) = withContext(Dispatchers.Main) {
        onUpdateDownload?.callback(progress)
    }

    private fun postDownload(error: String?) {
        // The timed lock may already have expired, and releasing a lock that is not held throws,
        // hence the isHeld check.
        if (mWakeLock?.isHeld == true) mWakeLock?.release()
        onPostDownload?.callback(error)
    }
}
