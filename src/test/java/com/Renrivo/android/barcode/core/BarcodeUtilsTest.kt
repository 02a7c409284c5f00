package com.Renrivo.android.barcode.core

import android.graphics.BitmapFactory
import android.util.Base64
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BarcodeUtilsTest {
    private fun decode(bitmap: android.graphics.Bitmap): String {
        val px = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(px, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, px)))).text
    }

    @Test
    fun qrCodeReadsBackAsTheData() {
        val bitmap = BarcodeUtils.createQRCode("https://example.org/ä?x=1", 256, 256)!!
        assertEquals(256, bitmap.width)
        assertEquals("https://example.org/ä?x=1", decode(bitmap))
        val png = Base64.decode(BarcodeUtils.createQRCodeBase64("42", 128, 128), Base64.DEFAULT)
        assertEquals("42", decode(BitmapFactory.decodeByteArray(png, 0, png.size)))
    }

    @Test
    fun noDataGivesNoCode() {
        assertNull(BarcodeUtils.createQRCode("", 64, 64))
        assertNull(BarcodeUtils.createQRCodeBase64(null, 64, 64))
    }
}
