/*
 * Models a detected document as four corner points, ordered top-left, top-right, bottom-right,
 * bottom-left, together with the image size those points refer to. Helpers derive the perimeter
 * and signed area and map the corners through an Android Matrix into another image size. They can
 * also average the corners with a nearby earlier detection and compare bounding boxes. Instances
 * cross Android components as a Parcelable, so the parcel constructor must read the ten doubles in
 * the same order writeToParcel writes them.
 */
package com.renrivo.documentscanner.data

import android.graphics.Matrix
import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

import org.opencv.core.Point
import org.opencv.core.Size

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * The points list must hold at least four entries; indices 0 to 3 become tl, tr, br and bl, and no
 * entry past the fourth is used by the geometry here.
 */
data class Corners(val points: List<Point>, val size: Size) : Parcelable {
    val tl = points[0]
    val tr = points[1]
    val br = points[2]
    val bl = points[3]
    /**
     * Perimeter, recomputed on every read from the four side lengths.
     */
    val outline: Double
        get() = (distanceBetweenPoints(tl, tr)
                + distanceBetweenPoints(bl, br)
                + distanceBetweenPoints(tl, bl)
                + distanceBetweenPoints(tr, br))
    /**
     * Shoelace formula over tl, tr, br, bl, computed once at construction, so its sign follows the
     * winding. Example: tl(0,0), tr(10,0), br(10,5), bl(0,5) gives (50+50+0+0)/2 = 50.
     */
    val area: Double =
        (tr.x * br.y - tr.y * br.x + (br.x * bl.y - br.y * bl.x) + (bl.x * tl.y - bl.y * tl.x) + (tl.x * tr.y - tl.y * tr.x)) / 2

    /**
     * Reads four x/y pairs, then width and height. Kotlin evaluates arguments left to right, so
     * the points are read before the size.
     */
    constructor(parcel: Parcel) : this(
        parcel.let {
            listOf(
                Point(it.readDouble(), it.readDouble()), Point(
                    it.readDouble(),
                    it.readDouble()
                ),
                Point(it.readDouble(), it.readDouble()), Point(
                    it.readDouble(),
                    it.readDouble()
                )
            )
        },
        parcel.let { Size(it.readDouble(), it.readDouble()) })

    /**
     * Maps all corners through the matrix in float precision, keeps their order and tags the
     * result with targetSize.
     */
    fun transform(matrix: Matrix, targetSize: Size): Corners {
        val src = floatArrayOf(tl.x.toFloat(),
            tl.y.toFloat(),
            tr.x.toFloat(),
            tr.y.toFloat(),
            br.x.toFloat(),
            br.y.toFloat(),
            bl.x.toFloat(),
            bl.y.toFloat())
        val floats = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
        matrix.mapPoints(floats, src)
        return Corners(listOf(
            Point(floats[0].toDouble(), floats[1].toDouble()),
            Point(floats[2].toDouble(), floats[3].toDouble()),
            Point(floats[4].toDouble(), floats[5].toDouble()),
            Point(floats[6].toDouble(), floats[7].toDouble())
        ), targetSize)
    }

    /**
     * Max minus min is the absolute difference, so this is Euclidean distance; (0,0) to (3,4)
     * gives 5.
     */
    private fun distanceBetweenPoints(firstPoint: Point, secondPoint: Point): Double {
        return sqrt((max(firstPoint.x,
            secondPoint.x) - min(firstPoint.x,
            secondPoint.x)).pow(2.0) + (max(firstPoint.y,
            secondPoint.y) - min(firstPoint.y,
            secondPoint.y)).pow(2.0))
    }

    /**
     * Averages each corner with the matching corner of other only when all four pairs lie within
     * (width + height) / 20 of this size, e.g. 75 for 1000x500. Otherwise, or for null, it returns
     * this unchanged.
     */
    fun mergeCorners(other: Corners?): Corners {
        if (other == null) return this
        return if (distanceBetweenPoints(tl,
                other.tl) <= (size.width + size.height) / 20 && distanceBetweenPoints(tr,
                other.tr) <= (size.width + size.height) / 20 && distanceBetweenPoints(br,
                other.br) <= (size.width + size.height) / 20 && distanceBetweenPoints(bl,
                other.bl) <= (size.width + size.height) / 20
        ) {
            Corners(listOf(centerBetweenPoints(tl, other.tl), centerBetweenPoints(tr, other.tr), centerBetweenPoints(br, other.br), centerBetweenPoints(bl, other.bl)), size)
        } else {
            this
        }
    }

    /**
     * Builds axis-aligned boxes from the outer edges of each quad, truncated to Int; true when
     * this box lies within other's box.
     */
    fun isIn(other: Corners?): Boolean {
        if (other == null) return false
        val rectBigger = Rect(min(other.tl.x,
            other.bl.x).toInt(),
            min(other.tl.y,
                other.tr.y).toInt(),
            max(other.tr.x,
                other.br.x).toInt(),
            max(other.br.y,
                other.bl.y).toInt())

        val rectThis = Rect(min(tl.x, bl.x).toInt(),
            min(tl.y, tr.y).toInt(),
            max(tr.x, br.x).toInt(),
            max(br.y, bl.y).toInt())

        return rectBigger.contains(rectThis)
    }

    /**
     * Midpoint of the two points; (2,8) and (6,4) give (4,6).
     */
    private fun centerBetweenPoints(firstPoint: Point, secondPoint: Point): Point {
        return Point(min(firstPoint.x,
            secondPoint.x) + (max(firstPoint.x,
            secondPoint.x) - min(firstPoint.x,
            secondPoint.x)) / 2,
            min(firstPoint.y,
                secondPoint.y) + (max(firstPoint.y,
                secondPoint.y) - min(firstPoint.y,
                secondPoint.y)) / 2)
    }

    /**
     * The write order must match the order the parcel constructor reads in.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.run {
            writeDouble(tl.x)
            writeDouble(tl.y)
            writeDouble(tr.x)
            writeDouble(tr.y)
            writeDouble(br.x)
            writeDouble(br.y)
            writeDouble(bl.x)
            writeDouble(bl.y)
            writeDouble(size.width)
            writeDouble(size.height)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Corners> {
        /**
         * Any read failure prints its stack trace and yields null instead of throwing.
         */
        override fun createFromParcel(parcel: Parcel): Corners? {
            return try {
                Corners(parcel)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        override fun newArray(size: Int): Array<Corners?> {
            return arrayOfNulls(size)
        }
    }
}
