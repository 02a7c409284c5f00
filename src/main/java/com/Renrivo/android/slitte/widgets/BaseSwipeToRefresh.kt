package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.Renrivo.android.slitte.data.model.Tab

/**
 * A pull-to-refresh layout around one view that it builds itself ([refreshView], e.g. a tapp's web view):
 * pulling down while that view is scrolled to its top starts a refresh.
 * V: the view; RL, PB, FAB, B: its placeholder container, progress bar, floating button and bridge.
 */
abstract class BaseSwipeToRefresh<V : View, RL, PB, FAB, B> : SwipeRefreshLayout {

    /** The view that is refreshed. */
    val refreshView: V

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        refreshView = createRefreshableView(context, attrs)
        addRefreshView()
    }

    constructor(context: Context, relativeLayout: RL?, progressbar: PB?, fabButton: FAB?, bridge: B?, tab: Tab?) : super(context) {
        refreshView = createRefreshableView(context, relativeLayout, progressbar, fabButton, bridge, tab)
        addRefreshView()
    }

    private fun addRefreshView() {
        addView(refreshView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    protected abstract fun createRefreshableView(_context: Context): V
    protected abstract fun createRefreshableView(_context: Context, relativeLayout: RL?, tab: Tab?): V
    protected abstract fun createRefreshableView(_context: Context, relativeLayout: RL?, progressbar: PB?, fabButton: FAB?, _bridge: B?, tab: Tab?): V
    protected abstract fun createRefreshableView(_context: Context, attrs: AttributeSet?): V
}
