/*
 * Filters the menu's full guarded-account list by a name prefix, then resizes the menu's list view
 * to fit the result. performFiltering compares the lowercased typed text with the start of
 * "firstname lastname" and returns the whole list for empty text. publishResults swaps the
 * adapter's list, notifies the adapter and recomputes the list height.
 */
package com.Renrivo.android.slitte.components

import android.content.res.Resources
import android.widget.Filter
import android.widget.LinearLayout
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.slitte.R
import java.util.ArrayList
import java.util.Locale

class SubAccountsFilter(private val adapter: AccountsMenu.SubAccountsArrayAdapter, private val menu: AccountsMenu) : Filter() {
    override fun publishResults(constraint: CharSequence?, results: FilterResults) {
        // With zero results the adapter gets a fresh empty list rather than the results' values.
        if (results.count == 0) {
            adapter.accountsList = ArrayList()
            adapter.notifyDataSetChanged()
        } else {
            @Suppress("UNCHECKED_CAST")
            adapter.accountsList = results.values as ArrayList<GuardedAccount>
            adapter.notifyDataSetChanged()
        }
        menu.listviewParams = menu.accountsListView.layoutParams as LinearLayout.LayoutParams
        // More than 7 entries use menuMaxHeight. Otherwise the height is the item height times the
        // count plus 30dp of padding: for example, 3 items of 96px at density 2 give 288 + 60 =
        // 348px.
        if (adapter.accountsList?.size!! > 7) {
            // Too many entries: limit the list to the menu's maximum height
            menu.listviewParams.height = menu.menuMaxHeight
        } else {
            val itemsHeight = adapter.mContext.resources.getDimension(R.dimen.account_menu_item_height) * adapter.accountsList?.size!!
            val padding = (Resources.getSystem().displayMetrics.density * 30.0f).toInt()
            menu.listviewParams.height = itemsHeight.toInt() + padding
        }
        menu.accountsListView.requestLayout()
        menu.contentLayout.requestLayout()
    }

    override fun performFiltering(constraint: CharSequence): FilterResults {
        val results = FilterResults()
        if (constraint.length == 0) {
            results.count = menu.fullAccountsList?.size!!
            results.values = menu.fullAccountsList
        } else {
            val filterList = java.util.ArrayList<GuardedAccount>()
            val filterPattern = constraint.toString().lowercase(Locale.getDefault())
            for (guardedAccount in menu.fullAccountsList!!) {
                // Matching is a prefix test on the full name, so "an" matches "Anna Berg" but not
                // "Ben Anders".
                if ((guardedAccount.firstname + " " + guardedAccount.lastname).lowercase(Locale.getDefault()).startsWith(filterPattern)) {
                    filterList.add(guardedAccount)
                }
            }
            results.count = filterList.size
            results.values = filterList
        }
        return results
    }
}
