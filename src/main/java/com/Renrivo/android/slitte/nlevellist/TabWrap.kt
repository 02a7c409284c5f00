package com.Renrivo.android.slitte.nlevellist

import com.Renrivo.android.slitte.data.model.Tab

/** A tapp of the left menu with its depth in the menu tree. */
class TabWrap(val tab: Tab, val level: Int)
