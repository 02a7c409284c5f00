package com.Renrivo.android.slitte.widgets.appwidget

/**
 * Size of one placed home-screen widget, kept (as JSON) in SlitteApp.appWidgetArray.
 */
class AppWidgetDetails(var id: Int, var width: Int, var height: Int)
