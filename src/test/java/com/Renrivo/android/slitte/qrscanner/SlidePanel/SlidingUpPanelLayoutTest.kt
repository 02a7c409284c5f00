/*
 * Robolectric tests of SlidingUpPanelLayout, built as a 400 by 800 layout holding a content view
 * and a panel view. One test checks that setting panelState moves the panel's translationY between
 * -800 and 0. The other sends a synthetic down, move and up gesture through dispatchTouchEvent and
 * checks that the gesture changes the state only while touch is enabled. setUp measures and lays
 * out the layout before each test, so the panel has a height that the expected offsets depend on.
 */
package com.Renrivo.android.slitte.qrscanner.SlidePanel

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout.PanelState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SlidingUpPanelLayoutTest {
    private lateinit var layout: SlidingUpPanelLayout
    private lateinit var panel: View

    @Before
    fun setUp() {
        val ctx = RuntimeEnvironment.getApplication()
        layout = SlidingUpPanelLayout(ctx)
        layout.addView(View(ctx))
        panel = View(ctx)
        layout.addView(panel)
        // Exact measure specs followed by layout give every child its size; the collapsed offset
        // of -800 equals this 800 px height.
        layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 400, 800)
    }

    private fun drag(fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        // All three events share one timestamp and x = 200, the middle of the 400 px width, so
        // only the y values differ between the gestures.
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to fromY, MotionEvent.ACTION_MOVE to toY, MotionEvent.ACTION_UP to toY)) {
            val e = MotionEvent.obtain(t, t, action, 200f, y, 0)
            layout.dispatchTouchEvent(e)
            // The event goes back to the MotionEvent pool once the layout has handled it.
            e.recycle()
        }
    }

    @Test
    fun stateMovesThePanelInAndOut() {
        // Before any state is set, the panel already sits one full layout height above its open
        // position.
        assertEquals(-800f, panel.translationY, 0f)
        layout.panelState = PanelState.EXPANDED
        assertEquals(0f, panel.translationY, 0f)
        layout.panelState = PanelState.COLLAPSED
        assertEquals(-800f, panel.translationY, 0f)
    }

    @Test
    fun pullingDownOpensUnlessTouchIsDisabled() {
        layout.setTouchEnabled(false)
        drag(10f, 600f)
        assertEquals(PanelState.COLLAPSED, layout.panelState)
        layout.setTouchEnabled(true)
        drag(10f, 600f)
        assertEquals(PanelState.EXPANDED, layout.panelState)
        // An upward drag from 600 to 100 brings the state back to COLLAPSED.
        drag(600f, 100f)
        assertEquals(PanelState.COLLAPSED, layout.panelState)
    }
}
