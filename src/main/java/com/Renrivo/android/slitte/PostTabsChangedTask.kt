/*
 * Reacts to a tabs-changed update by reloading tabs on the live activity and making sure a tab is
 * selected. It falls back to the first tapp when the navigation is empty, or when the current tapp
 * ID is not positive, not -2 and not the DAVID3 ID. It then leaves admin mode if the user is not
 * in UAC group 1. A left-menu-only change reselects the tab shown before the reload; otherwise a
 * delayed step hides the wait cursor and, for notification launches, selects the notification's
 * tab.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent

internal fun postTabsChangedTask(tabs: java.util.ArrayList<TabGroup>?, event: OnTabsChangedEvent?) {
    val activity = SlitteActivity.instance ?: return

    // A null or empty tab list ends here without touching the activity.
    if ((tabs?.size ?: 0) == 0) return

    // Captured before loadTabs so that a left-menu-only change can restore it.
    val currentTappNameBeforeUpdate = activity.currentTabName

    activity.loadTabs(false)

    if (SlitteApp.isChaynsApp){
        val tabGroupsCountBefore = activity.customBottomNavigationView?.bottomTabs?.size ?: 0

        if(tabGroupsCountBefore <= 0){
            activity.onSelectTabEvent(OnSelectTapEvent(SlitteActivity.firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
        }
    }
    else if (activity.bottomNavigationView.menu.size() <= 0) {
        activity.onSelectTabEvent(OnSelectTapEvent(SlitteActivity.firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
    }

    val tappIdBeforeReload = TabManager.getINSTANCE().currentTappId
    if (tappIdBeforeReload > 0 || tappIdBeforeReload == -2) {
        // Do nothing
    } else if (SlitteActivity.instance?.resources?.let { tappIdBeforeReload == it.getInteger(R.integer.david3_tappid) } == true) {
        // The DAVID3 tapp keeps its special ID, so it is not reset here
    } else {
        activity.onSelectTabEvent(OnSelectTapEvent(SlitteActivity.firstTappId, null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
    }

    if (activity.getUserMode() == Globals.eUserModes.Admin && !SlitteApp.isInUACGroup(1)) {
        activity.toggleUserMode()
    }

    if (event?.isOnlyLeftMenuChange() == true) {
        activity.onSelectTabEvent(OnSelectTapEvent(currentTappNameBeforeUpdate, null, OnSelectTapEvent.TapEventType.UNKNOWN))
        return
    }

    // Runs 200 ms later on the UI handler, and nothing runs if the handler is null. The wait
    // cursor is hidden even when the activity is paused, but no tab is selected then.
    SlitteActivity.UIHandler?.postDelayed({
        activity.hideWaitCursor()

        if(activity.activityPaused) return@postDelayed

        var currentTabName = activity.currentTabName

        val notificationTabName = event?.getTappName()
        if (activity.intent?.action == "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") {
            // Falls back to the current tab when the event gives no tapp name.
            currentTabName = if(notificationTabName != null) notificationTabName else currentTabName
            activity.onSelectTabEvent(OnSelectTapEvent(currentTabName, null, event?.forceCloseDrawer() == true))
        }
    }, 200L) // delay the UI update
}
