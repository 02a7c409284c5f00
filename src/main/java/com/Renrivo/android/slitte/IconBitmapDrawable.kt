/*
 * Builds an IconDrawable whose draw sizes the first character of the text to the drawable's
 * height, shrinks it when it is wider than tall, and centres it. Each draw writes the measured
 * glyph size back through the caller's IntRefs, so those values exist only after a draw.
 */
package com.Renrivo.android.slitte

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.text.TextPaint

import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.IconDrawable
import com.Renrivo.android.icons.iconify.Iconify

import kotlin.jvm.internal.Ref

fun prepareIconBitmapDrawable(paint: TextPaint, text: String, textBounds: Rect, iconWidth: Ref.IntRef, iconHeight: Ref.IntRef, activity: SlitteActivity, icon: FAIcon, finalIconStyle: Iconify.FAIconStyle): IconDrawable {
    return object : IconDrawable(activity, icon, Color.WHITE, finalIconStyle) {
        override fun draw(canvas: Canvas) {

            paint.textSize = this.bounds.height().toFloat()
            paint.getTextBounds(text, 0, 1, textBounds)

            // Records the glyph's size as measured at full height, before any shrink below.
            iconWidth.element = textBounds.right
            iconHeight.element = textBounds.height()

            if (textBounds.right > this.bounds.height()){
                // Example: a height of 100 and a glyph right edge of 125 give a ratio of 0.8 and a
                // text size of 80, so the glyph is about 100 wide.
                val ratio = (this.bounds.height() / textBounds.right.toFloat())
                paint.textSize = this.bounds.height() * ratio
                paint.getTextBounds(text, 0, 1, textBounds)
            }

            // The baseline centres the glyph box vertically: half the free space, plus the box
            // height, minus the descent below the baseline held in textBounds.bottom.
            val yPos = (((this.bounds.height() - textBounds.height()) / 2.0F) + textBounds.height() - textBounds.bottom)

            canvas.drawText(text, this.bounds.width() / 2.0F, yPos, paint)
        }
    }
}
