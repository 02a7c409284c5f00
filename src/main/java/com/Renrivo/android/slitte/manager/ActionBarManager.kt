package com.Renrivo.android.slitte.manager

import android.util.TypedValue
import com.Renrivo.android.slitte.SlitteApp

/** The action bar's height, for content that scrolls beneath it. */
object ActionBarManager {

    /** A view whose content moves with the action bar ("freaky" scrolling: the bar slides away). */
    interface FreakyScrolling {
        fun scrollView(distance: Int)
    }

    /** Height of the action bar in pixels (the theme's actionBarSize). */
    @JvmStatic
    val actionBarHeight: Int
        get() {
            val context = SlitteApp.appContext ?: return 0
            val value = TypedValue()
            if (!context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true)) {
                return 0
            }
            return TypedValue.complexToDimensionPixelSize(value.data, context.resources.displayMetrics)
        }

    /** Height of the action bar in the web view's CSS pixels (dp). */
    @JvmStatic
    val actionBarHeightForWebView: Int
        get() {
            val context = SlitteApp.appContext ?: return 0
            return (actionBarHeight / context.resources.displayMetrics.density).toInt()
        }
}
