package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException

/**
 * Surface view that displays a preview of the camera
 */
class CameraPreview(context: Context, camera: Camera?) : SurfaceView(
    context
), SurfaceHolder.Callback {

    private var mCamera: Camera?

    companion object {
        private val TAG = CameraPreview::class.java.name
    }

    init {
        mCamera = camera
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        holder.addCallback(this)
        // deprecated setting
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    @Suppress("TooGenericExceptionCaught")
    override fun surfaceCreated(holder: SurfaceHolder) {
        // The Surface has been created, now tell the camera where to draw the preview.
        try {
            val camera = mCamera
            if (camera != null) {
                camera.setPreviewDisplay(holder)
                camera.startPreview()
            }
        } catch (e: IOException) {
            Log.v(
                TAG, "Error setting camera preview", LogData()
                    .add("ex_message", e.message)
            )
        }
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    /**
     * Stops the current preview and starts it again on the given camera.
     * @param newCamera camera that replaces the current one
     */
    @Suppress("TooGenericExceptionCaught")
    private fun refreshCamera(newCamera: Camera?) {
        if (holder.surface == null) {
            // preview surface does not exist
            return
        }

        // stop preview before making changes
        try {
            mCamera?.stopPreview()
        } catch (e: Exception) {
            // ignored, the preview may not be running
        }

        // start preview with the new camera
        try {
            mCamera = newCamera
            if (newCamera != null) {
                newCamera.setPreviewDisplay(holder)
                newCamera.startPreview()
            }
        } catch (e: Exception) {
            Log.v(
                TAG, "Error starting camera preview", LogData()
                    .add("ex_message", e.message)
            )
        }
    }

    override fun surfaceChanged(
        holder: SurfaceHolder,
        format: Int,
        w: Int,
        h: Int
    ) {
        // restart the preview on the changed surface
        refreshCamera(mCamera)
    }

}
