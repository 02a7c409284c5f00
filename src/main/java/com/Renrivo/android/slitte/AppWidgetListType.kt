/*
 * Gson type token that captures a nullable ArrayList of nullable AppWidgetDetails for generic
 * deserialization.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.slitte.widgets.appwidget.AppWidgetDetails
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class AppWidgetListType : TypeToken<ArrayList<AppWidgetDetails?>?>()
