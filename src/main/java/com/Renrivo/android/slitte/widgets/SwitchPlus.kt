package com.Renrivo.android.slitte.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.SwitchCompat

/**
 * The switch of the left menu's admin-mode row.
 */
open class SwitchPlus @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle) :
    SwitchCompat(context, attrs, defStyleAttr)
