/*
 * Draws a filled pie wedge that grows clockwise from the top, with its sweep set by the drawable's
 * level read as a percentage. onBoundsChange must run before draw, because draw uses the inset
 * rectangle it stores.
 */
package com.Renrivo.android.slitte.ar

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable

class PieProgressDrawable : Drawable() {
    private var mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mInnerBoundsF: RectF? = null
    private var mBoundsF: RectF? = null
    private var START_ANGLE = 0f
    var mDrawTo = 0f

    fun setColor(color: Int) {
        mPaint.color = color
    }

    override fun draw(canvas: android.graphics.Canvas) {
        val saveCount = canvas.save()
        // Turning the canvas by -90 degrees about the centre puts angle 0 at the top.
        canvas.rotate(-90f, bounds.centerX().toFloat(), bounds.centerY().toFloat())
        mPaint.style = Paint.Style.STROKE
        mPaint.style = Paint.Style.FILL
        canvas.drawArc(mInnerBoundsF!!, START_ANGLE, mDrawTo, true, mPaint)
        canvas.restoreToCount(saveCount)
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        mInnerBoundsF = RectF(bounds)
        mBoundsF = mInnerBoundsF
        // Insets by half the stroke width, rounded; a width of 3 gives (1.5 + 0.5).toInt() = 2 on
        // each side.
        val strokeInset = (mPaint.strokeWidth / 2f + 0.5f).toInt()
        mInnerBoundsF!!.inset(strokeInset.toFloat(), strokeInset.toFloat())
    }

    override fun onLevelChange(level: Int): Boolean {
        // Level 25 gives a 90-degree sweep and level 100 a full circle; returning true only on a
        // change tells Drawable to redraw.
        val next = START_ANGLE + 360f * level / 100
        val ret = next == mDrawTo
        mDrawTo = next

        return !ret
    }

    override fun setAlpha(alpha: Int) {
        mPaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        mPaint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
