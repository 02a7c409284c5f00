/*
 * Decodes barcodes from CameraX frames and from single still images with an ML Kit scanner,
 * passing decoded raw values to the listener given to the constructor. setCodeType builds the
 * scanner: getPossibleCodeFormats turns the requested code type and format numbers into ML Kit
 * format constants, which are split into one required format plus the rest for
 * BarcodeScannerOptions. analyze runs once per frame, optionally scaling the frame by zoomFactor.
 * processImageFile scans one picked image and shows an error dialog when nothing is found. Both
 * paths use the same scanner field, so a later setCodeType changes what both of them detect from
 * then on.
 */
package com.Renrivo.android.slitte.qrscanner

import android.annotation.SuppressLint
import android.app.Activity
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.qrscanner.utils.getScaledImageInput
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData

class QrCodeAnalyzer(_qrCodeListener: (code: String) -> Unit, codeType: QRScanCall.CodeType, _codeFormats: IntArray?) :
    ImageAnalysis.Analyzer {

    /**
     * Read on every frame; any value other than 1.0 makes analyze try a scaled input first.
     */
    var zoomFactor: Float = 1.0f

    private var qrCodeListener: ((code: String) -> Unit)? = _qrCodeListener
    /**
     * Starts as null, so the setCodeType call from init never matches it and always configures the
     * scanner.
     */
    private var currentCodeType: QRScanCall.CodeType? = null
    private var codeFormats: IntArray? = null
    /**
     * Unconfigured default client, which init replaces straight away through setCodeType.
     */
    private var scanner: BarcodeScanner = BarcodeScanning.getClient()

    init {
        setCodeType(codeType, _codeFormats, false)
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // Frames without a backing media image are skipped.
        imageProxy.image?.let { mediaImage ->

            val rotationDegrees = imageProxy.imageInfo.rotationDegrees

            // When zoomed, the scaled input is used; if getScaledImageInput returns null, the
            // unscaled frame with its rotation is used instead.
            val imageInput = if (zoomFactor != 1.0f) {
                imageProxy.getScaledImageInput(zoomFactor)
                    ?: run {
                        InputImage.fromMediaImage(mediaImage, rotationDegrees)
                    }
            } else {
                InputImage.fromMediaImage(mediaImage, rotationDegrees)
            }

            // process runs asynchronously, so the proxy stays open until the task ends and is
            // closed in the complete listener, which runs after either success or failure.
            scanner.process(imageInput)
                .addOnSuccessListener {
                    it.forEach {
                        // Every barcode found in the frame triggers a listener call, so one frame
                        // can report several codes; a null rawValue is passed as an empty string.
                        qrCodeListener?.invoke(it.rawValue ?: "")
                    }
                }
                .addOnFailureListener {
                    Log.e(TAG, it, "Failed to process scanner image")
                }
                .addOnCompleteListener {
                    imageProxy.close()
                }
        }
    }

    /**
     * Rebuilds the scanner unless the call is not forced, the type is unchanged and formatChanged
     * reports no difference. The old scanner is closed before its replacement is assigned.
     */
    fun setCodeType(
        codeType: QRScanCall.CodeType = QRScanCall.CodeType.QR, newCodeFormats: IntArray?, forced: Boolean,
    ) {
        if (!forced && currentCodeType == codeType && !formatChanged(newCodeFormats)) {
            return
        }

        currentCodeType = codeType
        codeFormats = newCodeFormats
        val options = BarcodeScannerOptions.Builder().apply {
            val formatList = getPossibleCodeFormats(codeType, codeFormats)
            // setBarcodeFormats takes one format plus varargs. The fallback in
            // getPossibleCodeFormats leaves at least one entry, so index 0 exists.
            setBarcodeFormats(formatList[0], *formatList.toIntArrayWithoutFirstEntry())
        }.build()

        scanner.close()
        scanner = BarcodeScanning.getClient(options)
    }

    /**
     * Two null arrays count as equal and one null array counts as a change. Otherwise sizes are
     * compared, then each stored format is looked up in the new array, so order is ignored: [1, 2]
     * against [2, 1] returns false.
     */
    private fun formatChanged(newCodeFormats: IntArray?): Boolean {
        if (codeFormats == null && newCodeFormats == null) {
            return false
        }

        if (codeFormats == null || newCodeFormats == null) {
            return true
        }

        if (codeFormats!!.size != newCodeFormats.size) {
            return true
        }

        for (formatToCheck in codeFormats!!) {
            if (!newCodeFormats.contains(formatToCheck)) {
                return true
            }
        }

        return false
    }

    /**
     * Each requested number is matched against the ordinal of a QRScanCall.BarcodeFormat entry.
     * Linear formats are kept only for BARCODE or ALL, and QR_CODE or AZTEC only for QR or ALL.
     * Numbers that match nothing are dropped. For example, type QR with only the CODE_128 ordinal
     * adds nothing here and ends up with the QR and Aztec defaults.
     */
    private fun getPossibleCodeFormats(
        codeType: QRScanCall.CodeType, codeFormats: IntArray?,
    ): MutableList<Int> {
        val formatList = mutableListOf<Int>()

        if (codeFormats?.isNotEmpty() == true) {
            codeFormats.forEach {
                if (codeType == QRScanCall.CodeType.BARCODE || codeType == QRScanCall.CodeType.ALL) {
                    if (it == QRScanCall.BarcodeFormat.CODABAR.ordinal) {
                        formatList.add(Barcode.FORMAT_CODABAR)
                    } else if (it == QRScanCall.BarcodeFormat.CODE_39.ordinal) {
                        formatList.add(Barcode.FORMAT_CODE_39)
                    } else if (it == QRScanCall.BarcodeFormat.CODE_93.ordinal) {
                        formatList.add(Barcode.FORMAT_CODE_93)
                    } else if (it == QRScanCall.BarcodeFormat.CODE_128.ordinal) {
                        formatList.add(Barcode.FORMAT_CODE_128)
                    } else if (it == QRScanCall.BarcodeFormat.EAN_8.ordinal) {
                        formatList.add(Barcode.FORMAT_EAN_8)
                    } else if (it == QRScanCall.BarcodeFormat.EAN_13.ordinal) {
                        formatList.add(Barcode.FORMAT_EAN_13)
                    } else if (it == QRScanCall.BarcodeFormat.ITF.ordinal) {
                        formatList.add(Barcode.FORMAT_ITF)
                    } else if (it == QRScanCall.BarcodeFormat.UPC_A.ordinal) {
                        formatList.add(Barcode.FORMAT_UPC_A)
                    } else if (it == QRScanCall.BarcodeFormat.UPC_E.ordinal) {
                        formatList.add(Barcode.FORMAT_UPC_E)
                    }
                }
                if (codeType == QRScanCall.CodeType.QR || codeType == QRScanCall.CodeType.ALL) {
                    if (it == QRScanCall.BarcodeFormat.QR_CODE.ordinal) {
                        formatList.add(Barcode.FORMAT_QR_CODE)
                    } else if (it == QRScanCall.BarcodeFormat.AZTEC.ordinal) {
                        formatList.add(Barcode.FORMAT_AZTEC)
                    }
                }
            }
        }

        // Reached for null or empty input or when nothing matched. BARCODE gets the nine linear
        // formats, ALL gets FORMAT_ALL_FORMATS, and any other type gets QR and Aztec.
        if (formatList.size <= 0) {
            when (codeType) {
                QRScanCall.CodeType.BARCODE -> {
                    formatList.add(Barcode.FORMAT_CODABAR)
                    formatList.add(Barcode.FORMAT_CODE_39)
                    formatList.add(Barcode.FORMAT_CODE_93)
                    formatList.add(Barcode.FORMAT_CODE_128)
                    formatList.add(Barcode.FORMAT_EAN_8)
                    formatList.add(Barcode.FORMAT_EAN_13)
                    formatList.add(Barcode.FORMAT_ITF)
                    formatList.add(Barcode.FORMAT_UPC_A)
                    formatList.add(Barcode.FORMAT_UPC_E)
                }
                QRScanCall.CodeType.ALL -> {
                    formatList.add(Barcode.FORMAT_ALL_FORMATS)
                }
                else -> {
                    formatList.add(Barcode.FORMAT_QR_CODE)
                    formatList.add(Barcode.FORMAT_AZTEC)
                }
            }
        }

        return formatList
    }

    /**
     * Drops the first element, which setBarcodeFormats already receives separately: [a, b, c]
     * becomes [b, c], and a list of size 0 or 1 gives an empty array.
     */
    private fun List<Int>.toIntArrayWithoutFirstEntry(): IntArray {
        return if (size <= 1) {
            intArrayOf()
        } else {
            IntArray(size - 1) {
                get(it + 1)
            }
        }
    }

    /**
     * Scans one image with the current scanner. A hit reports only the first barcode. An empty
     * result and a failed task both show the same confirm dialog with an OK button and a no-op
     * callback, and log a warning.
     */
    fun processImageFile(imageFile: InputImage, activity: Activity) {

        val inputImage = imageFile.mediaImage

        // Tags the log entries with the logged-in person id, or with the literal text "null" when
        // there is none.
        val ld = LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")

        // Inline HTML for the dialog body: an animated SVG graphic followed by the localized
        // no-code-found message.
        val errorDialog = """<html><style>@keyframes checkmark { 0% { stroke-dashoffset: 50px } 100% { stroke-dashoffset: 0 } } @keyframes checkmark-circle { 0% { stroke-dashoffset: 240px } 100% { stroke-dashoffset: 480px } } </style> <svg xmlns='http://www.w3.org/2000/svg' width='72px' height='72px' style='display: block; margin: auto;'> <g fill='none' stroke='#AE0000' stroke-width='3'> <circle cx='36' cy='36' r='34' style='stroke-dasharray:240px, 240px; stroke-dashoffset: 480px; animation: checkmark-circle 0.6s ease-in-out backwards;'></circle> <path d='M23.28,48.7L48.72,23.3' style='stroke-dasharray: 50, 50; animation: checkmark 0.25s ease-in-out 0.7s backwards;' transform='translate(0 0)'></path> <path d='M23.28,23.3L48.72,48.7' style='stroke-dasharray: 50, 50; animation: checkmark 0.25s ease-in-out 0.7s backwards;' transform='translate(0 0)'></path> </g> </svg><p style='text-align: center; margin-top: 15px;'>${ activity.getString(R.string.qrscanner_scan_no_code_found)}</p></html>"""

        scanner.process(imageFile)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isNotEmpty()) {
                    // Unlike analyze, only the first barcode is passed on, even when the image
                    // holds several.
                    qrCodeListener?.invoke(barcodes[0].rawValue ?: "")

                    Log.i("processImageFile", "QR code found in the image file: " + barcodes[0].rawValue, ld)
                } else {
                    WebDialogUtil.createConfirmWebDialog(activity, "", errorDialog, activity.getString(R.string.ok),
                        null, object : OnConfirmDialogResultCallback {
                            override fun onResult(confirmButtonType: Int) {

                            }
                        }, null
                    )
                    Log.w("processImageFile", "Scan succeeded but barcodes array is empty", ld)
                }
            }
            .addOnFailureListener {
                WebDialogUtil.createConfirmWebDialog(activity, "", errorDialog, activity.getString(R.string.ok),
                    null, object : OnConfirmDialogResultCallback {
                        override fun onResult(confirmButtonType: Int) {
                        }
                    }, null
                )
                Log.w("processImageFile", it, "Could not detect code in the image", ld)
            }
            .addOnCompleteListener {}
    }

    companion object {
        private val TAG = QrCodeAnalyzer::class.java.name
    }

}
