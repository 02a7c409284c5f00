package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.manager.PermissionManager
import com.renrivo.javaLogger.Log
import java.util.concurrent.Executors

/**
 * The QR scanner in the main screen's sliding panel: the back camera's preview, read by [QrCodeAnalyzer]; a code read
 * goes to the main screen ([SlitteActivity.sendQRScannerResult]), which closes the panel. In PERMANENT mode the
 * transparency scanner stops it before it takes the camera.
 */
class QRScannerSlidingDialog @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class ScannerMode { SINGLE, PERMANENT }

    var scannerMode = ScannerMode.SINGLE

    private val previewView = PreviewView(context).also { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    private var analyzerExecutor = Executors.newSingleThreadExecutor()
    private var scanning = false

    /** Shows the back camera and reads codes of [codeType] (the barcode [codeFormats]) once the user lets the app use the camera. */
    fun startCamera(codeType: QRScanCall.CodeType?, codeFormats: IntArray?) {
        val activity = context as? SlitteActivity ?: return
        PermissionManager.checkCustomPermission(activity, PermissionManager.PERMISSIONS.CAMERA_SCANNER) { status ->
            if (status != PermissionManager.PermissionStatus.GRANTED) return@checkCustomPermission
            scanning = true
            val future = ProcessCameraProvider.getInstance(context)
            future.addListener({
                try {
                    val preview = Preview.Builder().build().also { it.setSurfaceProvider(previewView.surfaceProvider) }
                    val analysis = ImageAnalysis.Builder().setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                    if (analyzerExecutor.isShutdown) analyzerExecutor = Executors.newSingleThreadExecutor()
                    analysis.setAnalyzer(analyzerExecutor, QrCodeAnalyzer(::onCodeRead, codeType ?: QRScanCall.CodeType.QR, codeFormats))
                    future.get().unbindAll()
                    future.get().bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                } catch (e: Exception) {
                    Log.e(TAG, e, "Camera could not be started")
                }
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /** The first code read goes to the page that opened the scanner. */
    internal fun onCodeRead(code: String) {
        if (!scanning) return
        scanning = false
        (context as SlitteActivity).sendQRScannerResult(Intent().putExtra(CameraActivity.INTENT_QR_CODE_RESULT, code), null)
    }

    /** Releases the camera: unbinds the preview and analysis from the app's camera. */
    fun stopCamera() {
        scanning = false
        val future = ProcessCameraProvider.getInstance(context)
        future.addListener({
            runCatching { future.get().unbindAll() }
            analyzerExecutor.shutdown()
        }, ContextCompat.getMainExecutor(context))
    }

    companion object {
        private val TAG = QRScannerSlidingDialog::class.java.name
    }
}
