package com.renrivo.documentscanner.presentation

import org.junit.Assert.assertEquals
import org.junit.Test
import org.opencv.core.Point

class BaseScannerActivityTest {
    @Test
    fun cornersAreOrderedClockwiseFromTopLeft() {
        // a tilted sheet, its corners found in any order
        val tl = Point(12.0, 20.0); val tr = Point(300.0, 5.0); val br = Point(320.0, 420.0); val bl = Point(2.0, 400.0)
        assertEquals(listOf(tl, tr, br, bl), BaseScannerActivity.sortCorners(listOf(br, bl, tr, tl)))
    }
}
