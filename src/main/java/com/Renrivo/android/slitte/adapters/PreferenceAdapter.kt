package com.Renrivo.android.slitte.adapters

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.Renrivo.android.slitte.data.model.ThreeStateCheckBoxPreference

/**
 * Rows of the push settings: each push type with its title, summary and whether its pushes show
 * (key 998, the e-mail settings entry, has no check box). Disabled types are greyed out.
 */
class PreferenceAdapter(context: Context, resource: Int, objects: List<ThreeStateCheckBoxPreference>) :
    ArrayAdapter<ThreeStateCheckBoxPreference>(context, resource, objects) {

    private class Row(context: Context) : LinearLayout(context) {
        val title = TextView(context)
        val summary = TextView(context)
        val checkBox = CheckBox(context).apply {
            isClickable = false
            isFocusable = false
        }

        init {
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
            gravity = Gravity.CENTER_VERTICAL
            val texts = LinearLayout(context).apply { orientation = VERTICAL }
            texts.addView(title)
            texts.addView(summary)
            addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
            addView(checkBox)
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val row = convertView as? Row ?: Row(context)
        val preference = getItem(position) ?: return row
        row.title.text = preference.title
        row.summary.text = preference.summary
        row.summary.visibility = if (preference.summary.isNullOrEmpty()) View.GONE else View.VISIBLE
        row.checkBox.visibility = if (preference.key == 998) View.GONE else View.VISIBLE
        row.checkBox.isChecked = preference.activePush
        // the types below "all pushes" are switched off with it
        row.alpha = if (preference.isEnabled || preference.key == 0) 1f else 0.5f
        return row
    }
}
