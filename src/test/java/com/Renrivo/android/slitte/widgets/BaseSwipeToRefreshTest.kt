/*
 * Sends synthetic touch gestures to a BaseSwipeToRefresh under Robolectric to check that a
 * downward pull starts a refresh only when the inner view has no room to scroll up. SwipePage
 * returns a Page from every factory overload, so refreshView is always a Page whose scrolledDown
 * flag the test can flip. The layout is attached to an activity, then measured and laid out at
 * 480×800 before any gesture, and the same pull is sent twice with the flag changed in between.
 */
package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.slitte.data.model.Tab
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric

@RunWith(RobolectricTestRunner::class)
class BaseSwipeToRefreshTest {
    /** A page that is scrolled down or not. */
    class Page(context: Context) : View(context) {
        var scrolledDown = false
        /**
         * Reports room to scroll only toward the top (negative direction) and only while
         * scrolledDown is set, so the page counts as not being at its top.
         */
        override fun canScrollVertically(direction: Int) = direction < 0 && scrolledDown
    }

    /**
     * All four factory overloads ignore their extra arguments and return a Page, and the unused
     * type parameters are filled with Any.
     */
    class SwipePage(context: Context) : BaseSwipeToRefresh<Page, Any, Any, Any, Any>(context, null) {
        override fun createRefreshableView(_context: Context) = Page(_context)
        override fun createRefreshableView(_context: Context, relativeLayout: Any?, tab: Tab?) = Page(_context)
        override fun createRefreshableView(_context: Context, relativeLayout: Any?, progressbar: Any?, fabButton: Any?, _bridge: Any?, tab: Tab?) = Page(_context)
        override fun createRefreshableView(_context: Context, attrs: AttributeSet?) = Page(_context)
    }

    private fun pullDown(view: View) {
        val t = SystemClock.uptimeMillis()
        val y = 10f
        // The gesture is DOWN at y=10, ten MOVE steps of 60 px ending at y=610, and then UP at
        // 610, which makes a straight 600 px pull at x=100.
        val events = listOf(MotionEvent.ACTION_DOWN to y) + (1..10).map { MotionEvent.ACTION_MOVE to (y + it * 60f) } + listOf(MotionEvent.ACTION_UP to 610f)
        for ((action, ey) in events) {
            // Every event uses the same down time and event time t, with meta state 0.
            val e = MotionEvent.obtain(t, t, action, 100f, ey, 0)
            view.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    @Test
    fun pullingDownThePageAtItsTopStartsARefresh() {
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val layout = SwipePage(activity)
        activity.setContentView(layout)
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout.layout(0, 0, 480, 800)
        // First pass: the page can still scroll up, so the pull must not start a refresh.
        layout.refreshView.scrolledDown = true
        pullDown(layout)
        assertFalse(layout.isRefreshing)
        // Second pass: the page is at its top, and the same pull now refreshes.
        layout.refreshView.scrolledDown = false
        pullDown(layout)
        assertTrue(layout.isRefreshing)
    }
}
