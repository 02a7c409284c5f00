/*
 * Selects the smart-client menu entry at the given index, or clears the selection for any negative
 * index.
 */
package com.Renrivo.android.slitte

internal fun selectSmartClientEntry(index: Int, activity: SlitteActivity) {
    val smartClientCustomView = activity.davidMenuCustomView
    when {
        index < 0 -> smartClientCustomView?.clearSelection()
        else -> smartClientCustomView?.setSelectionIndex(index)
    }
}
