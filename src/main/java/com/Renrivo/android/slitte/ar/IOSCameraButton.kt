package com.Renrivo.android.slitte.ar

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.Renrivo.android.slitte.R

/**
 * A camera button styled after the iOS camera button.
 *
 * This button supports both photo and video capture modes.
 *
 * **Single clicking** the button captures a photo.
 * **Long clicking** the button active a video recording until the button is released
 *
 * The inner circle uses the photo color in photo mode and the video color in video mode.
 *
 * The state of the inner circle is also animated using a [ValueAnimator].
 */
class IOSCameraButton : AppCompatButton {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, R.attr.borderlessButtonStyle) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, R.attr.borderlessButtonStyle) {
        init()
    }

    /**
     * Whether the button is currently being touched
     */
    private var touched = false

    /**
     * Whether the button is currently in video capture mode
     */
    private var isVideoMode = false

    /**
     * Listeners invoked on a screenshot and on the start and end of a video
     */
    private var onScreenshotListener: (() -> Unit)? = null
    private var onVideoStartListener: (() -> Unit)? = null
    private var onVideoEndListener: (() -> Unit)? = null

    private var innerVideoColor = 0
    private var innerPhotoColor = 0

    private val insidePaint = Paint()
    private val outerPaint = Paint()
    private var innerSizePct = SIZE_INITIAL

    private fun init() {
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            clipToOutline = false
        }

        innerPhotoColor = ContextCompat.getColor(context, R.color.ar_camera_photo)
        innerVideoColor = ContextCompat.getColor(context, R.color.ar_camera_video)

        setOutsideColor(innerPhotoColor)
        setInsideColor(innerPhotoColor)
    }

    /**
     * Animates the inner circle based on the current [touched] value
     */
    private fun doUpdate() {
        setInsideColor(innerPhotoColor)

        val va = if (touched) ValueAnimator.ofFloat(SIZE_INITIAL, SIZE_SHRUNK)
        else ValueAnimator.ofFloat(SIZE_SHRUNK, SIZE_INITIAL)
        va.duration = ANIMATION_DURATION

        va.addUpdateListener {
            innerSizePct = it.animatedValue as Float
            invalidate()
        }

        va.start()
    }

    private fun setOutsideColor(@ColorInt color: Int) {
        outerPaint.isAntiAlias = true
        outerPaint.color = color
        outerPaint.strokeWidth = OUTER_STROKE_WIDTH
        outerPaint.style = Paint.Style.STROKE

        // The colour has updated so we call for a redraw
        invalidate()
    }

    /**
     * Sets the color of the inside circle
     *
     * [color] the color to use
     */
    private fun setInsideColor(@ColorInt color: Int) {
        insidePaint.isAntiAlias = true
        insidePaint.color = color
        insidePaint.style = Paint.Style.FILL_AND_STROKE

        // The colour has updated so we call for a redraw
        invalidate()
    }

    /**
     * Switch button state to the video state
     *
     * This pulses the inner circle and updates the circle color to [innerVideoColor]
     */
    private fun switchToVideoMode() {
        isVideoMode = true
        onVideoStartListener?.invoke()
        setInsideColor(innerVideoColor)

        val va = ValueAnimator.ofFloat(SIZE_OUTER_PULSE, SIZE_SHRUNK)
        va.duration = ANIMATION_DURATION

        va.addUpdateListener {
            innerSizePct = it.animatedValue as Float
            invalidate()
        }
        va.start()
    }

    /**
     * A run-able used to delay the recording of video
     */
    private val switchToVideoModeRunnable = Runnable(::switchToVideoMode)

    fun setScreenshotListener(callback: () -> Unit) {
        this.onScreenshotListener = callback
    }

    fun setVideoStartListener(callback: () -> Unit) {
        this.onVideoStartListener = callback
    }

    fun setVideoEndListener(callback: () -> Unit) {
        this.onVideoEndListener = callback
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            (MotionEvent.ACTION_DOWN) -> {
                touched = true

                // If the button is being held for more than [SWITCH_TO_VIDEO_DELAY] ms
                // we switch the button to video mode
                postDelayed(switchToVideoModeRunnable, SWITCH_TO_VIDEO_DELAY)

                doUpdate()
            }

            (MotionEvent.ACTION_UP), (MotionEvent.ACTION_CANCEL) -> {
                touched = false

                // Remove video mode delay
                removeCallbacks(switchToVideoModeRunnable)

                if (isVideoMode) {
                    onVideoEndListener?.invoke()
                } else if ((event.action and MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    onScreenshotListener?.invoke()
                }

                isVideoMode = false
                doUpdate()
            }
        }

        return super.onTouchEvent(event)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        val size = (if (height < width) height else width).toFloat()
        val radius = size / 2 - OUTER_STROKE_WIDTH
        val centerX = (width / 2).toFloat()
        val centerY = (height / 2).toFloat()

        // The outside ring
        canvas.drawCircle(centerX, centerY, radius, outerPaint)

        // We inset the inside circle bounds to have a padding
        canvas.drawCircle(centerX, centerY, (radius - OUTER_STROKE_WIDTH) * innerSizePct, insidePaint)
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
        private const val OUTER_STROKE_WIDTH = 14F
        private const val SWITCH_TO_VIDEO_DELAY = 500L
        private const val SIZE_INITIAL = 1F
        private const val SIZE_OUTER_PULSE = 1.2F
        private const val SIZE_SHRUNK = .85F

    }
}
