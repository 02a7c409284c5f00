package com.Renrivo.android.barcode.core

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import java.io.ByteArrayOutputStream

/**
 * Draws QR codes (with ZXing).
 */
object BarcodeUtils {

    /** The QR code of [data] as a black-on-white bitmap of [width] x [height] pixels; null when it cannot be encoded. */
    @JvmStatic
    fun createQRCode(data: String?, width: Int, height: Int): Bitmap? {
        if (data.isNullOrEmpty()) return null
        val matrix = try {
            QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, width, height, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8", EncodeHintType.MARGIN to 1))
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }

    /** The QR code of [data] as a base64 PNG; null when it cannot be encoded. */
    @JvmStatic
    fun createQRCodeBase64(data: String?, width: Int, height: Int): String? {
        val bitmap = createQRCode(data, width, height) ?: return null
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
