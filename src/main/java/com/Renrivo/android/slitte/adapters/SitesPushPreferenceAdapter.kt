/*
 * Lists the user's sites in a RecyclerView, one row per site with an icon, a name and a push
 * switch. When the adapter is attached it takes its listener and the current dark-mode state from
 * the RecyclerView. A switch toggle writes the new state into the site's data and reports it to
 * the listener, and remove drops a row and reports its location id. checkForColorModeChange only
 * works after attachment, because it needs the stored RecyclerView.
 */
package com.Renrivo.android.slitte.adapters

import android.content.res.Configuration
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.Renrivo.android.slitte.data.model.MyChaynsPushDatas
import com.bumptech.glide.Glide

/**
 * The user's sites with a switch for their pushes. The screen showing the list (a [PushChanges])
 * learns of each switch and of each site removed.
 */
class SitesPushPreferenceAdapter(val pushData: MyChaynsPushDatas) : RecyclerView.Adapter<SitesPushPreferenceAdapter.ViewHolder>() {

    interface PushChanges {
        fun onRemoveSitePushSettings(locationId: Int)
        fun onUpdateSitePushSettings(locationId: Int, enabled: Boolean)
    }

    /**
     * The listener stays null when the RecyclerView's context does not implement PushChanges; the
     * model is then still updated, but no one is told.
     */
    private var listener: PushChanges? = null
    private var recyclerView: RecyclerView? = null
    private var darkMode = false

    class ViewHolder(val row: LinearLayout, val icon: ImageView, val name: TextView, val switch: SwitchCompat) : RecyclerView.ViewHolder(row)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
        listener = recyclerView.context as? PushChanges
        /**
         * The text colour is chosen at bind time from this cached value.
         */
        darkMode = isDarkMode(recyclerView)
    }

    /**
     * Masks uiMode down to its night bits, because the infix `and` binds tighter than `==`.
     */
    private fun isDarkMode(view: android.view.View) =
        view.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Sizes are given in dp and converted with the density. With a density of 2.0, for example,
     * the icon is 64 px square and the row padding is 32 px at the sides and 16 px at the top and
     * bottom.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val density = context.resources.displayMetrics.density
        val row = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            val pad = (16 * density).toInt()
            setPadding(pad, pad / 2, pad, pad / 2)
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
        val icon = ImageView(context)
        val name = TextView(context)
        val switch = SwitchCompat(context)
        row.addView(icon, LinearLayout.LayoutParams((32 * density).toInt(), (32 * density).toInt()))
        row.addView(name, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = (12 * density).toInt() })
        row.addView(switch)
        return ViewHolder(row, icon, name, switch)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = pushData.datas[position]
        holder.name.text = data.name
        holder.name.setTextColor(if (darkMode) Color.WHITE else Color.BLACK)
        Glide.with(holder.icon).load(data.iconUrl).into(holder.icon)
        // The old listener must be detached first: setting isChecked on a recycled holder would
        // otherwise fire the previous site's listener and report a change the user never made.
        holder.switch.setOnCheckedChangeListener(null)
        holder.switch.isChecked = data.enabled
        // The lambda captures this binding's data, so each toggle updates and reports the site
        // currently shown in the row.
        holder.switch.setOnCheckedChangeListener { _, checked ->
            data.enabled = checked
            listener?.onUpdateSitePushSettings(data.contents.locationId, checked)
        }
    }

    /**
     * A null list counts as zero rows.
     */
    override fun getItemCount() = pushData.datas?.size ?: 0

    /** Removes the site at [position]: it no longer sends pushes. */
    fun remove(position: Int) {
        val datas = pushData.datas ?: return
        // Positions outside the list are ignored, so nothing is removed or reported.
        if (position !in datas.indices) return
        val data = datas.removeAt(position)
        // The row animation is triggered before the listener learns of the removal.
        notifyItemRemoved(position)
        listener?.onRemoveSitePushSettings(data.contents.locationId)
    }

    /** Redraws the rows when the system switched between light and dark mode. */
    fun checkForColorModeChange() {
        val view = recyclerView ?: return
        val dark = isDarkMode(view)
        if (dark != darkMode) {
            darkMode = dark
            // A full rebind is needed, because each row's text colour is only set in
            // onBindViewHolder.
            notifyDataSetChanged()
        }
    }
}
