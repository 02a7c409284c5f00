package com.renrivo.documentscanner.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.renrivo.documentscanner.data.Corners

/**
 * Overlay of the camera preview that outlines the document found in the picture.
 */
class PaperRectangle @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(64, 0, 150, 255); style = Paint.Style.FILL }
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0, 150, 255)
        style = Paint.Style.STROKE
        strokeWidth = 3 * resources.displayMetrics.density
    }
    private val path = Path()

    /** The outline drawn, in view coordinates; null when nothing is found. */
    var outline: FloatArray? = null
        private set

    /** Outlines [corners], found in a picture of corners.size, scaled to this view. */
    fun onCornersDetected(corners: Corners) {
        val sx = width / corners.size.width
        val sy = height / corners.size.height
        outline = listOf(corners.tl, corners.tr, corners.br, corners.bl)
            .flatMap { listOf((it.x * sx).toFloat(), (it.y * sy).toFloat()) }.toFloatArray()
        invalidate()
    }

    fun onCornersNotDetected() {
        outline = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val o = outline ?: return
        path.reset()
        path.moveTo(o[0], o[1])
        for (i in 2 until o.size step 2) path.lineTo(o[i], o[i + 1])
        path.close()
        canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, linePaint)
    }
}
