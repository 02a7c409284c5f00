package com.Renrivo.android.slitte.qrscanner.utils

import android.graphics.Bitmap
import androidx.camera.core.ImageProxy
import com.google.mlkit.vision.common.InputImage

/**
 * The centre of the camera image, enlarged by [zoomFactor] to the full image size, for the barcode scanner
 * (small codes far away are found in it); null when the image cannot be read or no zoom is asked for.
 */
fun ImageProxy.getScaledImageInput(zoomFactor: Float): InputImage? {
    if (zoomFactor <= 1f) return null
    val bitmap = try {
        toBitmap()
    } catch (e: Exception) {
        return null
    }
    return bitmap.zoomCenter(zoomFactor)?.let { InputImage.fromBitmap(it, imageInfo.rotationDegrees) }
}

/** The centre 1/[zoomFactor] of the bitmap scaled up to the bitmap's size. */
internal fun Bitmap.zoomCenter(zoomFactor: Float): Bitmap? {
    val w = (width / zoomFactor).toInt()
    val h = (height / zoomFactor).toInt()
    if (w <= 0 || h <= 0) return null
    val cropped = Bitmap.createBitmap(this, (width - w) / 2, (height - h) / 2, w, h)
    return Bitmap.createScaledBitmap(cropped, width, height, true)
}
