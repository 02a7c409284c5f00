/*
 * Turns a flat list of NLevelItem nodes into a ListView adapter that shows only the rows whose
 * whole ancestor chain is expanded. filterItems follows each item's parent links, and its result
 * is stored in filtered, which getCount, getItem, getView and isEnabled read. NLevelFilter
 * recomputes the visible rows on a background dispatcher and hands them to postItemsFilter on the
 * main thread. The lookup methods search the full list rather than filtered, and skip admin-type
 * tabs while the activity reports user mode.
 */
package com.Renrivo.android.slitte.nlevellist

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.manager.TabManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Adapter of nLevelList
 */
class NLevelAdapter(activity: Activity, var list: List<NLevelItem>) : BaseAdapter() {

    /**
     * Visible rows only; the list is replaced as a whole, never changed in place.
     */
    var filtered: List<NLevelListItem> = emptyList()

    init {
        // Initializers run in textual order, so this runs before activityInfo is assigned; it
        // works because filterItems reads only list.
        filtered = this.filterItems()
    }

    /**
     * Setter fÃ¼r the private "filtered"
     */
    private fun setFiltered(filtered : ArrayList<NLevelListItem>) {
        this.filtered = filtered
    }

    var selectedTab : NLevelItem? = null

    private val activityInfo : IActivityInfo

    interface IActivityInfo
    {
        fun toggleMode(mode: Globals.eUserModes)
        fun isAdmin() : Boolean
        fun getUserMode() : Globals.eUserModes
    }

    override fun isEnabled(position: Int): Boolean {
        // The cast requires every visible row to be an NLevelItem, otherwise it throws
        // ClassCastException.
        return (filtered[position] as NLevelItem).isEnabled
    }

    override fun getCount(): Int {
        return filtered.size
    }

    override fun getItem(position: Int): NLevelListItem {
        return filtered[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = getItem(position)
        // convertView is not reused; each item supplies its own view.
        return item.view
    }

    fun getFilter(): NLevelFilter {
        return NLevelFilter()
    }

    inner class NLevelFilter {
        fun filter() {
            CoroutineScope(Dispatchers.Default).launch {
                // filterItems builds an ArrayList, so this cast holds; the walk over list runs off
                // the main thread.
                val result = filterItems() as ArrayList<NLevelListItem>
                withContext(Dispatchers.Main) {
                    // The swap and notifyDataSetChanged happen on the main thread, so the ListView
                    // never sees filtered change mid-layout.
                    postItemsFilter(result)
                }
            }
        }
    }

    suspend fun postItemsFilter(result : ArrayList<NLevelListItem>) {
        setFiltered(result)
        notifyDataSetChanged()
    }

    /**
     * Returns the items whose parents are all expanded
     */
    fun filterItems() : List<NLevelListItem> {
        // Example: root A is expanded, its child B is collapsed, and C is B's child. C's walk
        // stops at B, so C is hidden. B's walk passes A and reaches null, so B is kept. Rows keep
        // their order in list.
        val r = ArrayList<NLevelListItem>()
        for (i in list) {
            val p = i.parent
            if (p == null) {
                r.add(i)
            } else {
                var add = true
                var pit : NLevelListItem? = p
                while (pit != null) {
                    if (!pit.isExpanded) {
                        add = false
                        break
                    }
                    pit = pit.parent
                }
                if (add)
                    r.add(i)
            }
        }
        return r
    }

    init {
        // Throws ClassCastException unless the activity implements IActivityInfo.
        activityInfo = activity as IActivityInfo
    }

    fun toggle(position: Int) {
        // Positions at or past the end of filtered are ignored.
        if (position < filtered.size) {
            val item = filtered[position] as NLevelItem
            selectedTab = item
            // This does not recompute filtered; the visible rows change only after
            // NLevelFilter.filter runs.
            item.toggle()
        }
    }

    class TappChooseResult(val tapp: Tab)

    /**
     * Gets a Tapp by Name from the list
     */
    fun getTappByName(name: String?): TappChooseResult? {
        if (name != null) {
            for (tab in list) {
                // In user mode, tabs whose type equals the ADMIN ordinal are skipped entirely,
                // including their subTapp.
                if (activityInfo.getUserMode() === Globals.eUserModes.User &&
                    (tab.wrappedObject as TabWrap).tab.type == TabGroup.TYPE.ADMIN.ordinal)
                    continue

                // check name before
                val tabIntern = (tab.wrappedObject as TabWrap).tab
                // The tab is checked before its subTapp, and the first match in list order wins.
                if ((tabIntern.name as String).equals(name, ignoreCase = true)){
                    return TappChooseResult((tab.wrappedObject as TabWrap).tab)
                }

                // check subTapp name
                if (tabIntern.subTapp != null && tabIntern.subTapp.name != null) {
                    if (tabIntern.subTapp.name.equals(name, ignoreCase = true)) {
                        return TappChooseResult(tabIntern.subTapp)
                    }
                }
            }
        }
        return null
    }

    /**
     * Gets a Tapp by ShowName from the list
     */
    fun getTappByShowName(showName: String?): TappChooseResult? {
        if (showName != null) {
            for (tab in list) {
                if (activityInfo.getUserMode() === Globals.eUserModes.User &&
                    (tab.wrappedObject as TabWrap).tab.type == TabGroup.TYPE.ADMIN.ordinal)
                    continue

                // check ShowName before
                val tabIntern = (tab.wrappedObject as TabWrap).tab
                // Same order as getTappByName, but it compares the display text instead of the
                // name.
                if (tabIntern.text.equals(showName, ignoreCase = true)){
                    return TappChooseResult((tab.wrappedObject as TabWrap).tab)
                }

                // check subTapp ShowName
                if (tabIntern.subTapp != null && tabIntern.subTapp.text != null) {
                    if (tabIntern.subTapp.text.equals(showName, ignoreCase = true)) {
                        return TappChooseResult(tabIntern.subTapp)
                    }
                }
            }
        }
        return null
    }

    /**
     * Gets a Tapp by ID from the list
     */
    fun getTappByTappId(tappID: Int): TappChooseResult? {
        for (tab in list) {
            if (activityInfo.getUserMode() === Globals.eUserModes.User &&
                (tab.wrappedObject as TabWrap).tab.type == TabGroup.TYPE.ADMIN.ordinal)
                continue

            // The tab's own id is checked before its subTapp's id, and the first match in list
            // order is returned.
            if ((tab.wrappedObject as TabWrap).tab.tappID == tappID){
                return TappChooseResult((tab.wrappedObject as TabWrap).tab)
            }

            val tabIntern = (tab.wrappedObject as TabWrap).tab
            if (tabIntern.subTapp != null && tabIntern.subTapp.tappID == tappID) {
                return TappChooseResult(tabIntern.subTapp)
            }
        }
        return null
    }

    /**
     * Gets a Tapp by Position in the list
     */
    fun getTappByPosition(position: Int, onlyNormalTapp: Boolean): TappChooseResult? {
        // i counts only the tabs that are not skipped, so position indexes list as filtered by
        // user mode, including rows hidden by collapsed parents.
        var i = 0
        for (tab in list) {
            if (activityInfo.getUserMode() === Globals.eUserModes.User &&
                (tab.wrappedObject as TabWrap).tab.type == TabGroup.TYPE.ADMIN.ordinal)
                continue

            val tappID = (tab.wrappedObject as TabWrap).tab.tappID
            if (position == i) {
                return TappChooseResult((tab.wrappedObject as TabWrap).tab)
            }
            i++
        }
        return null
    }

    fun getFirstTapp(tappID: Int): TappChooseResult {
        // Delegates to the TabManager singleton and wraps whatever it returns, without checking
        // it.
        val tab: Tab = TabManager.getINSTANCE().findFirstTappInGroup(tappID)
        return TappChooseResult(tab)
    }

}
