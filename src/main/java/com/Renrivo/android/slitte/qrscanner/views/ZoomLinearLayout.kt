/*
 * Zooms the layout's single child by scaling it equally on both axes, animating from the current
 * factor to the requested one over 500 ms. The stored scale always holds the target, while the
 * animator pushes each intermediate value to the child through applyScale. Scaling does nothing
 * unless the layout has exactly one child.
 */
package com.Renrivo.android.slitte.qrscanner.views

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

class ZoomLinearLayout : LinearLayout
{
    companion object
    {
        private val TAG = ZoomLinearLayout::class.java.name
        private const val MIN_ZOOM = 1f
        private const val MAX_ZOOM = 10f
    }

    // The target zoom factor. It changes as soon as scale() accepts a value, not when the
    // animation finishes.
    private var scale = MIN_ZOOM

    constructor(context: Context?) : super(context)
    {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    {
        init()
    }

    // Null when there are zero children or more than one, which turns every applyScale call into a
    // no-op.
    private val child: View?
        get()
        {
            return when (childCount)
            {
                1 ->
                {
                    getChildAt(0)
                }
                else ->
                {
                    null
                }
            }
        }

    fun init()
    {
        if (childCount == 1)
        {
            applyScale(scale)
        }
    }

    /**
     * Sets the view's zoom
     * @param newScale The new zoom, must be between 1 and 10
     * @return True if the zoom was set
     */
    fun scale(newScale: Float): Boolean
    {
        // The range is inclusive, so 1 and 10 are accepted, while 0.5 or 10.5 return false and
        // leave the scale unchanged.
        if (newScale !in MIN_ZOOM..MAX_ZOOM)
        {
            return false
        }

        // Requesting the current target again reports success without starting another animation.
        if (newScale == scale)
        {
            return true
        }

        val oldScale = scale
        scale = newScale

        val  valueAnimator = ValueAnimator.ofFloat(oldScale, scale)
        valueAnimator.duration = 500
        valueAnimator.addUpdateListener { applyScale(it.animatedValue as Float) }
        valueAnimator.start()

        return true
    }

    private fun applyScale(newScale: Float)
    {
        val child = child
        if (child != null)
        {
            child.scaleX = newScale
            child.scaleY = newScale
        }
    }
}
