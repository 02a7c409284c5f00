/*
 * Checks that Corners.mergeCorners averages two quadrilaterals whose corners lie near each other.
 * It returns the receiver itself when the other one is far away or null.
 */
package com.renrivo.documentscanner.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.opencv.core.Point
import org.opencv.core.Size

class CornersTest {
    /**
     * A 100×50 rectangle shifted right by dx inside a 1000×1000 frame.
     */
    private fun quad(dx: Double) = Corners(listOf(Point(dx, 0.0), Point(100 + dx, 0.0), Point(100 + dx, 50.0), Point(dx, 50.0)), Size(1000.0, 1000.0))

    @Test
    fun nearCornersAreAveragedFarOnesKept() {
        // With shifts of 0 and 10, the merged top-left x is (0 + 10) / 2 = 5.
        assertEquals(5.0, quad(0.0).mergeCorners(quad(10.0)).tl.x, 1e-9)
        val a = quad(0.0)
        // A 150 px shift is too far, so the same instance comes back with no averaging.
        assertSame(a, a.mergeCorners(quad(150.0)))
        assertSame(a, a.mergeCorners(null))
    }
}
