package com.Renrivo.android.slitte.qrscanner.SlidePanel

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/**
 * A layout whose last child is a panel that slides over the others: pulled down by hand from the top edge it opens
 * (the QR scanner above the main screen), pushed back up it closes. Other touches on the closed panel go to the screen below.
 */
class SlidingUpPanelLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    enum class PanelState { EXPANDED, COLLAPSED }

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val topEdge = 24 * resources.displayMetrics.density
    private var touchEnabled = true
    private var downY = 0f
    private var startOffset = 0f
    private var dragging = false

    var panelState: PanelState = PanelState.COLLAPSED
        set(value) {
            field = value
            applyOffset(targetOffset(value))
        }

    /** Whether the panel follows the user's finger. */
    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    private val panel get() = if (childCount > 1) getChildAt(childCount - 1) else null

    private fun targetOffset(state: PanelState): Float =
        if (state == PanelState.EXPANDED) 0f else -(panel?.height ?: 0).toFloat()

    private fun applyOffset(offset: Float) {
        panel?.translationY = offset
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (!dragging) applyOffset(targetOffset(panelState))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!touchEnabled || panel == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                startOffset = panel!!.translationY
            }
            MotionEvent.ACTION_MOVE -> if (abs(ev.y - downY) > touchSlop && (panelState == PanelState.EXPANDED || downY <= topEdge)) {
                dragging = true
                return true
            }
        }
        return false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val p = panel
        if (!touchEnabled || p == null) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                if (panelState == PanelState.COLLAPSED && ev.y > topEdge) return false
                downY = ev.y
                startOffset = p.translationY
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = true
                applyOffset((startOffset + ev.y - downY).coerceIn(targetOffset(PanelState.COLLAPSED), 0f))
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // Settle on the nearer end
                panelState = if (p.translationY > targetOffset(PanelState.COLLAPSED) / 2) PanelState.EXPANDED else PanelState.COLLAPSED
            }
        }
        return true
    }
}
