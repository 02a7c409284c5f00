package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

/**
 * The QR scanner in the main screen's sliding panel. In PERMANENT mode it keeps scanning after a code was read.
 */
class QRScannerSlidingDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class ScannerMode { SINGLE, PERMANENT }

    var scannerMode = ScannerMode.SINGLE

    /** Releases the camera: unbinds the preview and analysis from the app's camera. */
    fun stopCamera() {
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({ runCatching { future.get().unbindAll() } }, ContextCompat.getMainExecutor(context))
    }
}
