package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView

/**
 * A one-line TextView that shrinks its text size until the text fits its width.
 */
class FontFitTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle) :
    AppCompatTextView(context, attrs, defStyleAttr) {

    private val maxTextSize = textSize
    private val testPaint = Paint(paint)

    init {
        maxLines = 1
    }

    private fun refitText(text: String, textWidth: Int) {
        if (textWidth <= 0) return
        val targetWidth = textWidth - paddingLeft - paddingRight
        var hi = maxTextSize
        var lo = 2f
        testPaint.set(paint)
        // Binary search for the largest size at which the text still fits
        while (hi - lo > 0.5f) {
            val size = (hi + lo) / 2
            testPaint.textSize = size
            if (testPaint.measureText(text) >= targetWidth) hi = size else lo = size
        }
        testPaint.textSize = maxTextSize
        val size = if (testPaint.measureText(text) < targetWidth) maxTextSize else lo
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        refitText(text.toString(), MeasureSpec.getSize(widthMeasureSpec))
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        refitText(text.toString(), width)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (w != oldw) refitText(text.toString(), w)
    }
}
