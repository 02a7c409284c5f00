/*
 * Calls the given function with the view's new width whenever its laid-out width or height
 * changes. Moves that keep both sizes are ignored, and a change in height alone still passes the
 * width.
 */
package com.Renrivo.android.slitte.components

import android.graphics.Rect
import android.view.View

class SizeChangeListener(private val runnable: (width : Int) -> Unit) : View.OnLayoutChangeListener {
    override fun onLayoutChange(v : View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        val newRect: Rect = Rect(left, top, right, bottom)
        val oldRect: Rect = Rect(oldLeft, oldTop, oldRight, oldBottom)
        if (newRect.width() != oldRect.width() || newRect.height() != oldRect.height()) {
            runnable(newRect.width())
        }
    }
}
