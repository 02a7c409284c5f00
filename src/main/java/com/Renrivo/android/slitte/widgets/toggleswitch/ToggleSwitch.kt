package com.Renrivo.android.slitte.widgets.toggleswitch

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

/**
 * A row of toggle buttons of which one is checked at a time (the scanner's mode switch).
 * Its children are the buttons; tapping one checks it and unchecks the others.
 */
class ToggleSwitch @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    override fun onViewAdded(child: View) {
        super.onViewAdded(child)
        child.setOnClickListener { check(indexOfChild(it)) }
    }

    private fun check(position: Int) {
        for (i in 0 until childCount) getChildAt(i).isSelected = i == position
    }
}
