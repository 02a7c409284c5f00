package com.Renrivo.android.slitte.web.call

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.Renrivo.android.chayns.calls.action.general.ScreencastCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.renrivo.javaLogger.Log
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File

/**
 * Records the screen for a page (screencast) with Android's MediaProjection: the first call asks the user
 * to allow the capture and starts recording into an MP4 file; the call that stops it saves the video in the
 * gallery and/or uploads it, and answers with the video's URL.
 */
class ChaynsScreenRecordingFactory private constructor() {
    private var projection: MediaProjection? = null
    private var virtualDisplay: VirtualDisplay? = null
    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null
    private var currentChaynsLocationWebView: ChaynsLocationWebView? = null

    /** The site's web view shown while recording (null when the site is closed). */
    fun setCurrentChaynsLocationWebview(webView: ChaynsLocationWebView?) {
        currentChaynsLocationWebView = webView
    }

    fun screencastCall(
        activity: SlitteActivity,
        callback: Callback<ScreencastCall.Result>?,
        recording: Boolean,
        saveInGallery: Boolean,
        microphoneEnabled: Boolean,
        uploadUrl: String?,
        formParameterName: String?
    ) {
        if (recording) {
            if (recorder != null) {
                callback?.callback(ScreencastCall.Result(STATUS_NOT_EXECUTED, null))
                return
            }
            val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            lateinit var launcher: ActivityResultLauncher<Intent>
            launcher = activity.activityResultRegistry.register(
                REGISTRY_KEY, ActivityResultContracts.StartActivityForResult()
            ) { result ->
                launcher.unregister()
                val data = result.data
                if (result.resultCode != Activity.RESULT_OK || data == null) {
                    callback?.callback(ScreencastCall.Result(STATUS_NO_PERMISSION, null))
                    return@register
                }
                try {
                    startRecording(activity, manager.getMediaProjection(result.resultCode, data), microphoneEnabled)
                    callback?.callback(ScreencastCall.Result(STATUS_OK, null))
                } catch (e: Exception) {
                    Log.w(TAG, e, "screencast start failed")
                    release()
                    callback?.callback(ScreencastCall.Result(STATUS_FAILED, null))
                }
            }
            launcher.launch(manager.createScreenCaptureIntent())
        } else {
            val file = stopRecording()
            if (file == null) {
                callback?.callback(ScreencastCall.Result(STATUS_NOT_EXECUTED, null))
                return
            }
            Thread {
                var url: String? = file.toURI().toString()
                var status = STATUS_OK
                try {
                    if (saveInGallery) {
                        url = saveInGallery(activity, file) ?: url
                    }
                    if (!uploadUrl.isNullOrEmpty()) {
                        url = upload(file, uploadUrl, formParameterName ?: "file")
                        if (url == null) status = STATUS_FAILED
                    }
                } catch (e: Exception) {
                    Log.w(TAG, e, "screencast save/upload failed")
                    status = STATUS_FAILED
                }
                callback?.callback(ScreencastCall.Result(status, url))
            }.start()
        }
    }

    @Suppress("DEPRECATION")
    private fun startRecording(activity: Activity, mediaProjection: MediaProjection, microphoneEnabled: Boolean) {
        projection = mediaProjection
        val metrics = activity.resources.displayMetrics
        val width = metrics.widthPixels / 2 * 2
        val height = metrics.heightPixels / 2 * 2
        val file = File(activity.cacheDir, "screencast_${System.currentTimeMillis()}.mp4")
        val mediaRecorder = MediaRecorder().apply {
            recorder = this
            if (microphoneEnabled) setAudioSource(MediaRecorder.AudioSource.MIC)
            setVideoSource(MediaRecorder.VideoSource.SURFACE)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            if (microphoneEnabled) setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoSize(width, height)
            setVideoFrameRate(30)
            setVideoEncodingBitRate(5_000_000)
            setOutputFile(file.absolutePath)
            prepare()
        }
        outputFile = file
        virtualDisplay = mediaProjection.createVirtualDisplay(
            "screencast", width, height, metrics.densityDpi,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.surface, null, null
        )
        mediaRecorder.start()
    }

    /** Stops the recording; the recorded file, or null if none was running. */
    private fun stopRecording(): File? {
        val mediaRecorder = recorder ?: return null
        val file = outputFile
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: RuntimeException) {
            Log.w(TAG, e, "screencast stop failed")
            false
        }
        release()
        return if (stopped) file else null
    }

    private fun release() {
        recorder?.release()
        virtualDisplay?.release()
        projection?.stop()
        recorder = null
        virtualDisplay = null
        projection = null
        outputFile = null
    }

    private fun saveInGallery(context: Context, file: File): String? {
        val values = ContentValues().apply {
            put(MediaStore.Video.Media.DISPLAY_NAME, file.name)
            put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
        }
        val uri = context.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) ?: return null
        context.contentResolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        return uri.toString()
    }

    /** Posts the video as a form file; the server's answer (the video's URL) or null on failure. */
    private fun upload(file: File, uploadUrl: String, formParameterName: String): String? {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart(formParameterName, file.name, file.asRequestBody("video/mp4".toMediaType()))
            .build()
        val request = Request.Builder().url(uploadUrl).post(body).build()
        OkHttpClientHelper.getCertificateClient().newCall(request).execute().use { response ->
            return if (response.isSuccessful) response.body?.string() else null
        }
    }

    companion object {
        private const val TAG = "ChaynsScreenRecordingFactory"
        private const val REGISTRY_KEY = "chayns_screencast"
        const val STATUS_OK = 0
        const val STATUS_FAILED = 1
        const val STATUS_NO_PERMISSION = 2
        const val STATUS_NOT_EXECUTED = 3
        private val instance = ChaynsScreenRecordingFactory()

        @JvmStatic
        fun getInstance(): ChaynsScreenRecordingFactory = instance
    }
}
