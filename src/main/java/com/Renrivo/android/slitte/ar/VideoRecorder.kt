/*
 * Records the AR scene to an MP4 file by mirroring the SceneView into the input surface of a
 * MediaRecorder. startWithOptimalProfile picks a camcorder profile and posts start to the
 * captureThread handler. export posts to the same handler, so starting, stopping and handing over
 * the file run on one thread in posting order. The single mediaRecorder is reused: it is reset
 * after each stop or failed start, and isRecording guards start and stop against repeated calls.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context
import android.content.res.Configuration
import android.media.CamcorderProfile
import android.media.MediaRecorder
import android.os.Handler
import android.util.Log
import android.widget.Toast
import com.google.ar.sceneform.SceneView
import java.io.File
import java.io.IOException

/**
 * A helper class for recording and exporting video for AR sessions.
 */
class VideoRecorder(
    private val context: Context,
    private val sceneView: SceneView,
    private val captureThread: Handler
) {
    private val mediaRecorder: MediaRecorder = MediaRecorder()

    private var file: File? = null

    var isRecording = false
        private set

    /**
     * Takes the first profile the device reports, trying 720P, then 480P, then QUALITY_HIGH; if
     * none is available it shows a toast and posts nothing.
     */
    fun startWithOptimalProfile(context: Context) {
        val profile = when {
            CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P) -> {
                CamcorderProfile.get(CamcorderProfile.QUALITY_720P)
            }
            CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P) -> {
                CamcorderProfile.get(CamcorderProfile.QUALITY_480P)
            }
            CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH) -> {
                CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH)
            }
            else -> null
        }

        if (profile == null) {
            Toast.makeText(context, "No suitable quality found!", Toast.LENGTH_LONG).show()
            return
        }

        captureThread.post { start(profile) }
    }

    fun start(profile: CamcorderProfile) {
        if (isRecording) {
            return
        }

        try {
            file = videoFile(context, ".mp4").apply {
                createNewFile()
            }
            // MediaRecorder requires this order: video source, then output format, then file,
            // rate, size and encoder, then prepare and start. The SURFACE source means frames come
            // from mediaRecorder.surface.
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setOutputFile(file!!.absolutePath)
            mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate)
            mediaRecorder.setVideoFrameRate(profile.videoFrameRate)
            mediaRecorder.setVideoSize(width(profile), height(profile))
            mediaRecorder.setVideoEncoder(profile.videoCodec)
            mediaRecorder.prepare()
            mediaRecorder.start()
        } catch (ex: IOException) {
            Log.e(TAG, "Exception starting recorder", ex)
            // Only IOException is handled here; reset lets a later start configure the recorder
            // again, and isRecording stays false.
            mediaRecorder.reset()
            return
        }

        // The recorder surface is usable only after prepare, so mirroring starts last and covers
        // the full width by height frame from the origin.
        sceneView.startMirroringToSurface(mediaRecorder.surface, 0, 0, width(profile), height(profile))

        isRecording = true
    }

    fun stop() {
        if (!isRecording) {
            return
        }

        sceneView.stopMirroringToSurface(mediaRecorder.surface)

        mediaRecorder.stop()
        mediaRecorder.reset()

        isRecording = false
    }

    /**
     * Runs on the capture thread after any start already posted, and stops an active recording
     * first. The callback then receives the last created file, and is skipped while file is still
     * null.
     */
    fun export(onCreatedCallback: (File) -> Unit) {
        captureThread.post {
            if (isRecording) {
                stop()
            }
            file?.let { onCreatedCallback(it) }
        }
    }

    private val orientation: Int
        get() = context.resources.configuration.orientation

    private fun isLandscape(): Boolean {
        return orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    /**
     * Landscape keeps the profile's frame width, while portrait swaps the axes: a 1280×720 profile
     * records 720 wide and 1280 high.
     */
    private fun width(profile: CamcorderProfile): Int {
        return if (isLandscape()) profile.videoFrameWidth else profile.videoFrameHeight
    }

    private fun height(profile: CamcorderProfile): Int {
        return if (isLandscape()) profile.videoFrameHeight else profile.videoFrameWidth
    }

    companion object {
        private const val TAG = "VideoRecorder"
    }
}
