/*
 * Checks how NLevelAdapter builds its visible list from a three-level tab tree plus one admin tab,
 * and how its lookups treat the admin tab in user and admin mode. Visible rows are recomputed by
 * filterItems and postItemsFilter after each toggle.
 */
package com.Renrivo.android.slitte.nlevellist

import android.app.Activity
import android.view.View
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.TabGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NLevelAdapterTest {
    /**
     * Activity giving the adapter a fixed user mode; it counts as admin only in Admin mode.
     */
    private class Host(val mode: Globals.eUserModes) : Activity(), NLevelAdapter.IActivityInfo {
        override fun toggleMode(mode: Globals.eUserModes) {}
        override fun isAdmin() = mode == Globals.eUserModes.Admin
        override fun getUserMode() = mode
    }

    private val rowView = NLevelView { View(null) }

    /**
     * Each item wraps a Tab at the given level, with its tapp id set to the name's hashCode, which
     * the tapp id lookup below uses.
     */
    private fun item(name: String, parent: NLevelItem?, level: Int, type: Int = TabGroup.TYPE.OTHER.ordinal) =
        NLevelItem(TabWrap(Tab().apply { setName(name); setType(type); setTappID(name.hashCode()) }, level), parent, rowView)

    private val group = item("group", null, 0)
    private val child = item("child", group, 1)
    private val grandChild = item("grandChild", child, 2)
    private val admin = item("admin", null, 0, TabGroup.TYPE.ADMIN.ordinal)

    // Built as TabManager.tabsToListView does: NLevelAdapter(activity, tabItems)
    private fun adapter(mode: Globals.eUserModes = Globals.eUserModes.User) =
        NLevelAdapter(Host(mode), listOf(group, child, grandChild, admin))

    /**
     * runBlocking runs the suspend refilter to its end so the list is current before it is read.
     */
    private fun NLevelAdapter.refilter() = runBlocking { postItemsFilter(filterItems() as ArrayList<NLevelListItem>) }

    private fun NLevelAdapter.names() = (0 until count).map { ((getItem(it) as NLevelItem).wrappedObject as TabWrap).tab.name }

    @Test
    fun expandingShowsChildrenAndCollapsingHidesTheWholeSubtree() {
        val a = adapter()
        // Only level-0 items show until a group is expanded.
        assertEquals(listOf("group", "admin"), a.names())
        // Toggling position 0 expands group and makes it the selected tab.
        a.toggle(0); a.refilter()
        assertSame(group, a.selectedTab)
        assertEquals(listOf("group", "child", "admin"), a.names())
        a.toggle(1); a.refilter()
        assertEquals(listOf("group", "child", "grandChild", "admin"), a.names())
        a.toggle(0); a.refilter() // child stays expanded, but its parent is collapsed
        assertEquals(listOf("group", "admin"), a.names())
    }

    @Test
    fun lookupsSkipAdminTappsInUserModeOnly() {
        // By the name ADMIN, user mode finds nothing while Admin mode finds the admin tab.
        assertNull(adapter().getTappByName("ADMIN"))
        assertEquals("admin", adapter(Globals.eUserModes.Admin).getTappByName("ADMIN")!!.tapp.name)
        assertEquals("grandChild", adapter().getTappByTappId("grandChild".hashCode())!!.tapp.name)
        // Position 3 gives admin in Admin mode and null in user mode.
        assertEquals("admin", adapter(Globals.eUserModes.Admin).getTappByPosition(3, false)!!.tapp.name)
        assertNull(adapter().getTappByPosition(3, false))
    }
}
