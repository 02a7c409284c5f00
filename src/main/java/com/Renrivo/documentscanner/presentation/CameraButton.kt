/*
 * Draws a round shutter-style button by hand: a white stroked ring around a white filled disc. On
 * press, the disc shrinks to 85% of its size over 300 ms, and on release it grows back; the
 * release also calls the registered listener while the view is enabled. Each press or release
 * starts a new ValueAnimator that writes innerSizePct and invalidates, and onDraw reads that
 * fraction to size the disc.
 */
package com.renrivo.documentscanner.presentation

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatButton
import com.renrivo.documentscanner.R

class CameraButton : AppCompatButton {
    companion object {
        /**
         * Used both as the ring's stroke width and as the gap taken off each radius in onDraw.
         */
        private const val OUTER_STROKE_WIDTH = 14f
        private const val ANIMATION_DURATION: Long = 300
        private const val SIZE_INITIAL = 1.0f
        private const val SIZE_SHRUNK = 0.85f
    }

    private val insidePaint: Paint = Paint()
    private val outerPaint: Paint = Paint()
    private var touched: Boolean = false
    /**
     * Fraction of the inner radius to draw, moved between SIZE_INITIAL and SIZE_SHRUNK by
     * doUpdate.
     */
    private var innerSizePct: Float = SIZE_INITIAL
    private var innerPhotoColor: Int = 0

    private var onScreenshotListener: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs,
        R.attr.borderlessButtonStyle
    ) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        R.attr.borderlessButtonStyle
    ) {
        init()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        // Masking off the pointer bits lets events that carry a pointer index still match the
        // plain down and up cases.
        when (action.and(MotionEvent.ACTION_MASK)) {
            MotionEvent.ACTION_DOWN -> {
                touched = true
                doUpdate()
            }

            MotionEvent.ACTION_UP -> {
                touched = false
                if (isEnabled) {
                    onScreenshotListener?.let { it() }
                }
                doUpdate()
            }
        }
        // Handing every event to super keeps the normal button click and pressed-state handling.
        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
        // Radius is based on the smaller of the two view dimensions
        val size: Float = (if (height < width) height else width).toFloat()
        val centerY: Float = (height / 2).toFloat()
        val centerX: Float = (width / 2).toFloat()
        // A 200 by 300 view gives size 200 and radius 100 - 14 = 86, so the inner disc is (86 -
        // 14) * 0.85 = 61.2 when shrunk.
        val radius: Float = size / 2 - OUTER_STROKE_WIDTH
        canvas.drawCircle(centerX, centerY, radius, outerPaint)
        canvas.drawCircle(
            centerX,
            centerY,
            (radius - OUTER_STROKE_WIDTH) * innerSizePct,
            insidePaint
        )
    }

    private fun init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = false
        }
        innerPhotoColor = Color.WHITE
        setOutsideColor(Color.WHITE)
        setInsideColor(innerPhotoColor)
    }

    private fun doUpdate() {
        setInsideColor(innerPhotoColor)
        val animator = if (touched) {
            ValueAnimator.ofFloat(SIZE_INITIAL, SIZE_SHRUNK)
        } else {
            ValueAnimator.ofFloat(SIZE_SHRUNK, SIZE_INITIAL)
        }
        animator.duration = ANIMATION_DURATION
        // The value is cast to Float because the animator was built with ofFloat.
        animator.addUpdateListener { animation ->
            innerSizePct = animation.animatedValue as Float
            invalidate()
        }
        animator.start()
    }

    private fun setOutsideColor(color: Int) {
        outerPaint.isAntiAlias = true
        outerPaint.color = color
        outerPaint.strokeWidth = OUTER_STROKE_WIDTH
        outerPaint.style = Paint.Style.STROKE
        invalidate()
    }

    private fun setInsideColor(color: Int) {
        insidePaint.isAntiAlias = true
        insidePaint.color = color
        insidePaint.style = Paint.Style.FILL_AND_STROKE
        invalidate()
    }

    fun setScreenshotListener(callback: () -> Unit) {
        // Replaces any earlier callback, so only one listener is held at a time.
        this.onScreenshotListener = callback
    }
}
