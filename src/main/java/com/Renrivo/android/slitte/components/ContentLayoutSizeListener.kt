/*
 * Keeps the content layout no wider than 80% of the screen. When the watched view's size changes
 * and its new width exceeds that cap, the width in the layout params is set to the cap and the
 * menu's content layout is asked to lay out again.
 */
package com.Renrivo.android.slitte.components

import android.graphics.Rect
import android.view.View
import android.widget.RelativeLayout
import com.Renrivo.android.slitte.SlitteApp

class ContentLayoutSizeListener(private val contentLayoutParams: RelativeLayout.LayoutParams, private val menu: AccountsMenu) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View?,
        left: Int, top: Int, right: Int, bottom: Int,
        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
    ) {
        val newRect = Rect(left, top, right, bottom)
        val oldRect = Rect(oldLeft, oldTop, oldRight, oldBottom)
        if (newRect.width() != oldRect.width() || newRect.height() != oldRect.height()) {
            // For example, a screen width of 1000 gives a cap of 800, so a new width of 900 is cut
            // to 800.
            val maxWidth = SlitteApp.screenWidth * 0.8f
            if (newRect.width() > maxWidth) {
                contentLayoutParams.width = maxWidth.toInt()
                menu.contentLayout.requestLayout()
            }
        }
    }
}
