/*
 * Shows a full-screen CameraX preview and, once the camera permission is held, binds the preview
 * and frame analysis to the back camera. Each frame goes to ML Kit barcode scanning on one
 * background thread, and the first non-null raw value ends the activity through deliver. A denied
 * permission, a camera start failure or the finish broadcast end it with no result. onDestroy
 * unregisters the receiver, stops the analysis thread and closes the scanner, in that order.
 */
package com.Renrivo.android.barcode.activities

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.renrivo.javaLogger.Log
import java.util.concurrent.Executors

/**
 * Scans a code with the back camera and returns it (extra [INTENT_QR_CODE_RESULT]); closes without a
 * result when the camera may not be used or the page cancels its scan (broadcast [BROADCAST_FINISH_ACTIVITY]).
 */
class CameraActivity : AppCompatActivity() {

    /**
     * One thread, so frames are analysed one at a time; it is shut down in onDestroy.
     */
    private val analyzerExecutor = Executors.newSingleThreadExecutor()
    /**
     * Created on first use, so the close in onDestroy creates it if no frame was ever analysed.
     */
    private val scanner by lazy { BarcodeScanning.getClient() }
    private lateinit var previewView: PreviewView
    /**
     * Guards deliver so only the first code sets a result, even when several frames succeed before
     * finish takes effect.
     */
    private var delivered = false
    private val finishReceiver = object : BroadcastReceiver() {
        // Finishes without calling setResult, so the caller sees RESULT_CANCELED unless deliver
        // already ran.
        override fun onReceive(context: Context, intent: Intent) = finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        previewView = PreviewView(this)
        setContentView(previewView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val finishFilter = IntentFilter(BROADCAST_FINISH_ACTIVITY)
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts out; older
        // versions register without the flag.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(finishReceiver, finishFilter, RECEIVER_NOT_EXPORTED) else registerReceiver(finishReceiver, finishFilter)
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA_PERMISSION)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_CAMERA_PERMISSION) return
        // An empty grantResults, as when the request is interrupted, gives null here and so
        // finishes the activity.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) startCamera() else finish()
    }

    private fun startCamera() {
        val providerFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor because bindToLifecycle has to be called on the
        // main thread.
        providerFuture.addListener({
            try {
                val provider = providerFuture.get()
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while another is still being
                // scanned, so the scan never falls behind the camera.
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                    .build()
                analysis.setAnalyzer(analyzerExecutor) { imageProxy ->
                    val mediaImage = imageProxy.image
                    if (mediaImage == null) {
                        // Every ImageProxy has to be closed, or CameraX delivers no further
                        // frames.
                        imageProxy.close()
                        return@setAnalyzer
                    }
                    // The rotation lets the scanner read codes in any device orientation, and
                    // closing in the complete listener frees the frame after success and failure
                    // alike.
                    scanner.process(InputImage.fromMediaImage(mediaImage, imageProxy.imageInfo.rotationDegrees))
                        .addOnSuccessListener { codes -> codes.firstNotNullOfOrNull { it.rawValue }?.let { deliver(it) } }
                        .addOnCompleteListener { imageProxy.close() }
                }
                // Clears earlier bindings so a repeated startCamera does not bind the use cases
                // twice.
                provider.unbindAll()
                provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
            } catch (e: Exception) {
                Log.e(TAG, e, "Camera could not be started")
                // Any start failure ends the activity without a result.
                finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /** Returns the first code read, once. */
    internal fun deliver(code: String) {
        if (delivered) return
        delivered = true
        setResult(Activity.RESULT_OK, Intent().putExtra(INTENT_QR_CODE_RESULT, code))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
        analyzerExecutor.shutdown()
        scanner.close()
    }

    companion object {
        private val TAG = CameraActivity::class.java.name
        /**
         * Lets onRequestPermissionsResult ignore answers to other permission requests.
         */
        private const val REQUEST_CAMERA_PERMISSION = 44813

        const val INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT"
        const val REQUEST_IMAGE_CAPTURE = 44812
        const val BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY"
    }
}
