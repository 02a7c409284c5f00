package com.Renrivo.android.slitte.qrscanner.utils

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageProxyUtilsTest {
    @Test
    fun zoomShowsTheCentreAtFullSize() {
        val bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.WHITE)
            for (x in 25 until 75) for (y in 20 until 60) setPixel(x, y, Color.BLACK)
        }
        val zoomed = bitmap.zoomCenter(2f)!!
        assertEquals(100, zoomed.width)
        assertEquals(80, zoomed.height)
        assertEquals(Color.BLACK, zoomed.getPixel(2, 2))
        assertEquals(Color.BLACK, zoomed.getPixel(97, 77))
    }
}
