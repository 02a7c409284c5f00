/*
 * Builds a bottom navigation bar from a list of tabs. The list constructor inflates the bar, fills
 * a grid with one item per tab plus an optional "more" item, and wires every item to one shared
 * click callback. menuItems holds the items in grid order, and currentTabIndex holds the chosen
 * position. setSelectionIndex stores a position and refreshSelection redraws it, while selectTapp,
 * updateTabs and setTabIcon map tapp IDs to positions. The attribute constructor only inflates the
 * layout and leaves bottomTabs and menuItems null.
 */
package com.Renrivo.android.slitte.components

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.LinearLayout
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.TabManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import kotlin.math.min

class CustomBottomNavigationView : LinearLayout {
   private val TAG = CustomBottomNavigationView::class.java.name
   var bottomTabs: ArrayList<Tab>? = null
       private set
   var menuItems: ArrayList<CustomBottomNavigationMenuItem?>? = null
       private set
   private lateinit var clickCallback: Callback<Int>
   /**
    * List position of the last regular tab added. The more item is created with this as its index,
    * so its own list position is one higher.
    */
   private var moreItemPos = 4
   var isShowMore = true
   private lateinit var glOtherTabs: GridLayout
   private var mainMenu = false

   /**
    * -1 means nothing has been selected yet, and refreshSelection then does nothing.
    */
   var currentTabIndex = -1
       private set

   constructor(_context: Context, attrs: AttributeSet?) : super(_context, attrs) {
      val inflater = _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val view = inflater.inflate(R.layout.layout_bnv, null)
      addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      glOtherTabs = view.findViewById(R.id.otherTabs)
   }

   constructor(context: Context, tabs: ArrayList<Tab>?, showMore: Boolean, mainMenu: Boolean) : super(context) {
      val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
      val view = inflater.inflate(R.layout.layout_bnv, null)
      addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
      this.bottomTabs = tabs
      glOtherTabs = view.findViewById(R.id.otherTabs)
      // One grid column per tab, capped at maxNumberOfItems, so fewer tabs give fewer columns.
      glOtherTabs.columnCount = min(SlitteApp.Companion.maxNumberOfItems, this.bottomTabs!!.size)
      menuItems = ArrayList()
      // In the main menu, taps on position 4 or on items without a tab only hide the more-tabs
      // view and leave the selection unchanged.
      clickCallback = Callback { index: Int ->
         SlitteActivity.Companion.instance!!.hideMoreTabsView()
         if (mainMenu) {
            if (index == 4) {
               return@Callback
            }
            val menuItem = menuItems!![index]!!
            if (menuItem.tab == null) {
               return@Callback
            }
         }
         setSelectionIndex(index)
      }
      isShowMore = showMore
      this.mainMenu = mainMenu
      setBottomTabs()
   }

   private fun setBottomTabs() {
      if (bottomTabs == null) {
         return
      }
      if (bottomTabs!!.size > 0) {
         val tmpBottomTabs: ArrayList<Tab> = bottomTabs!!
         var additional = 0
         var tabsToShow = SlitteApp.Companion.maxNumberOfItems
         // With maxNumberOfItems 5 and 7 tabs, showMore gives 4 regular items plus the more item,
         // while without showMore it gives 5 regular items and no more item.
         if (tmpBottomTabs.size > SlitteApp.Companion.maxNumberOfItems) {
            additional = 1
            tabsToShow = if (isShowMore) SlitteApp.Companion.maxNumberOfItems - 1 else SlitteApp.Companion.maxNumberOfItems
         }
         // With fewer tabs than the limit, for example 3, only 3 items are built.
         tabsToShow = min(tabsToShow, tmpBottomTabs.size)
         try {
            if (tabsToShow > 0) {
               var currentTabId = 0
               do {
                  val currentTab = tmpBottomTabs[currentTabId++]
                  val onlyShowIcon = !currentTab.isShowText
                  val item = CustomBottomNavigationMenuItem(context, currentTab, onlyShowIcon, clickCallback, currentTabId - 1, false)
                  val colSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 0.1f)
                  val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
                  val layoutParams = GridLayout.LayoutParams(colSpec, rowSpec)
                  layoutParams.height = 0
                  layoutParams.width = 0
                  // INVISIBLE keeps the item's grid cell, so hidden tabs still take a slot and
                  // positions stay aligned with bottomTabs.
                  if (currentTab.isShowTab) {
                     item.visibility = VISIBLE
                  } else {
                     item.visibility = INVISIBLE
                  }
                  glOtherTabs.addView(item, layoutParams)
                  menuItems!!.add(item)
                  moreItemPos = currentTabId - 1
               } while (currentTabId < tabsToShow)
            }

            // Add "..." as last item
            val moreTab = Tab()
            moreTab.text = resources.getString(R.string.STR_BOTTOM_NAV_MORE)
            moreTab.icon = "ts-ellipsis-h"
            // Added only when tabs overflowed and showMore is set, so it always ends up last in
            // menuItems.
            if (additional != 0 && isShowMore) {
               val item = CustomBottomNavigationMenuItem(context, moreTab, false, clickCallback, moreItemPos, true)
               val colSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f / tmpBottomTabs.size)
               val rowSpec = GridLayout.spec(GridLayout.UNDEFINED, GridLayout.FILL, 1f)
               val layoutParams = GridLayout.LayoutParams(colSpec, rowSpec)
               layoutParams.height = 0
               layoutParams.width = 0
               glOtherTabs.addView(item, layoutParams)
               menuItems!!.add(item)
            }
         } catch (e: Exception) {
            // A failure while building keeps the items added so far, and the selection step below
            // still runs.
            e.printStackTrace()
         }
         // Tapp ID 0 selects the first item, a visible site view leaves nothing selected, and
         // otherwise the current tapp is looked up.
         if (mainMenu) {
            if (TabManager.getINSTANCE().currentTappId == 0) {
               setSelectionIndex(0)
            } else if (SlitteActivity.Companion.instance != null && SlitteActivity.Companion.instance!!.isChaynsSiteViewVisible) {
               clearSelection()
            } else {
               selectTapp(TabManager.getINSTANCE().currentTappId)
            }
         }
      }
   }

   /**
    * Selects the first item whose tab has this tapp ID. If none matches, the activity checks its
    * site view; then the more item is selected if more-view tapps exist, or the selection is
    * cleared. With items 0–3 and the more item created with index 3, itemPos is 4, the more item's
    * own position.
    */
   fun selectTapp(tappId: Int) {
      if (menuItems != null && menuItems!!.size > 0) {
         var i = 0
         val iterator = menuItems!!.iterator()
         while (iterator.hasNext()) {
            val item = iterator.next()
            if (item != null) {
               val tab = item.tab
               if (tab != null && tab.tappID == tappId) {
                  setSelectionIndex(i)
                  return
               }
            }
            i++
         }
         if (SlitteActivity.Companion.instance != null) {
            SlitteActivity.Companion.instance!!.checkChaynsSiteView(tappId, tappId)
         }
         if (SlitteApp.Companion.myChaynsMoreViewTapps().size > 0 && moreItem != null) {
            val itemPos = moreItem!!.index + 1
            if (menuItems == null || menuItems!![itemPos] == null) {
               return
            }
            setSelectionIndex(itemPos)
            return
         }
         clearSelection()
      }
   }

   /**
    * Updates badges for the regular items only, pairing each menu position with the tab at the
    * same position in bottomTabs. Tapps not found, or with ID -700, are skipped.
    */
   fun updateTabs() {
      val tabManager = TabManager.getINSTANCE()
      for (i in 0 until menuItems!!.size - (if (moreItem != null) 1 else 0)) {
         val tapp = tabManager.getTapp(bottomTabs!![i].tappID)
         if (tapp != null && tapp.tappID != -700) {
            val item = menuItems!![i]!!
            item.setBadge(tapp)
         }
      }
   }

   /**
    * Accepts 0 through menuItems.size inclusive; refreshSelection decides what size itself does.
    */
   fun setSelectionIndex(index: Int) {
      if (index < 0 || index > menuItems!!.size) {
         Log.e(TAG, "Failed to set selection index (OutOfRange)", LogData().add("index", index).add("menuItemSize", menuItems!!.size))
         return
      }
      currentTabIndex = index
      refreshSelection()
   }

   fun refreshSelection() {
      if (currentTabIndex == -1) {
         return
      }
      if (currentTabIndex < 0 || currentTabIndex > menuItems!!.size) {
         Log.e(TAG, "Failed to refresh selection (OutOfRange)", LogData().add("currentTabIndex", currentTabIndex).add("menuItemsSize", menuItems!!.size))
         return
      }
      // Clearing first keeps at most one item selected. An index equal to the list size passes the
      // range check but selects nothing, so with 5 items, index 5 leaves no selection.
      clearSelection()
      if (currentTabIndex < menuItems!!.size) {
         val item = menuItems!![currentTabIndex]!!
         item.isSelected = true
      }
   }

   fun clearSelection() {
      if (menuItems != null && menuItems!!.size > 0) {
         for (item in menuItems!!) {
            item!!.isSelected = false
         }
      }
   }

   fun enableDisableTabs(enable: Boolean) {
      for (i in 0 until menuItems!!.size) {
         val item = menuItems!![i]!!
         item.isEnabled = enable
      }
   }

   /**
    * Returns 0 for firstTappId, otherwise the position among the first four bottom tabs, or -1.
    * setTabIcon uses the result as a menuItems position.
    */
   private fun findTabIndex(tappId: Int): Int {
      if (tappId == SlitteActivity.Companion.firstTappId) {
         return 0
      }
      for (i in 0..min(3, (bottomTabs?.size ?: 0) - 1)) {
         if (bottomTabs != null && tappId == bottomTabs!![i].tappID) {
            return i
         }
      }
      return -1
   }

   fun findTabIndexByName(tabName: String?): Int {
      if (TextUtils.isEmpty(tabName)) {
         return 0
      }
      // Checks up to the first five tabs by case-insensitive name, and null or empty names map to
      // position 0.
      for (i in 0..min(4, (bottomTabs?.size ?: 0) - 1)) {
         if (bottomTabs == null) {
            continue
         }
         if (bottomTabs!![i] != null && tabName.equals(bottomTabs!![i].name, ignoreCase = true)) {
            return i
         }
      }
      return -1
   }

   fun setViewBackgroundColor(color: Int, startColor: Int) {
      val valueAnimator = ValueAnimator.ofObject(ArgbEvaluator(), startColor, color)
      valueAnimator.duration = resources.getInteger(R.integer.navigation_animation_duration).toLong()
      // Reapplies the selection on every animation frame as the background color changes.
      valueAnimator.addUpdateListener { animation: ValueAnimator ->
         val value = animation.animatedValue
         setBackgroundColor(value as Int)
         refreshSelection()
      }
      valueAnimator.start()
   }

   fun setTabIcon(tappId: Int, icon: String?) {
      val position = findTabIndex(tappId)
      if (position > -1) {
         val item = menuItems!![position]!!
         item.setIconText(icon)
      }
   }

   /**
    * Returns null for any position outside the list instead of throwing.
    */
   fun getMenuItemAt(index: Int): CustomBottomNavigationMenuItem? {
      if (index < 0) {
         return null
      }
      return if (index < menuItems!!.size) {
         menuItems!![index]
      } else {
         null
      }
   }

   /**
    * The first item flagged as the more item, or null when the bar has none.
    */
   val moreItem: CustomBottomNavigationMenuItem?
      get() {
         for (item in menuItems!!) {
            if (item!!.isMoreItem) {
               return item
            }
         }
         return null
      }

   fun getMenuItemByTabId(tabId: Int): CustomBottomNavigationMenuItem? {
      for (item in menuItems!!) {
         val tab = item!!.tab
         if (tab != null && tab.tappID == tabId) {
            return item
         }
      }
      return null
   }

   /**
    * Reports the index stored on the last selected item, not its list position. If the more item
    * is selected, this is the last regular tab's index, for example 3 instead of 4; it is -1 when
    * nothing is selected.
    */
   val selectedIndex: Int
      get() {
         var selected = -1
         for (item in menuItems!!) {
            if (item!!.isSelected) {
               selected = item.index
            }
         }
         return selected
      }
}
