/*
 * Handles the HTTP response that lists guarded accounts and merges it into the menu's account
 * list. A successful non-empty array updates the names of known person ids, appends new accounts,
 * and removes known accounts the server no longer returns, except the logged-in person's own.
 * Removing the currently active account resets the menu to index 0 and reloads the activity. The
 * merged list is stored on the session, and UI work is posted to the main thread. The optional
 * callback gets true only after a non-empty merge, and false for a failure, a 204, an error code
 * or an empty array.
 */
package com.Renrivo.android.slitte.components

import android.view.View
import android.webkit.ValueCallback
import com.Renrivo.android.sdk.login.tobit.models.GuardedAccount
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONArray

class GuardedAccountsCallback(private val callback: ValueCallback<Boolean>?, private val menu: AccountsMenu) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Log.w(AccountsMenu.TAG, e, "Get Guarded Accounts - onFailure")
        if (callback != null) {
            callback.onReceiveValue(false)
        }
        // OkHttp calls this off the main thread, so the adapter refresh is launched on
        // Dispatchers.Main while the callback runs on the calling thread.
        CoroutineScope(Dispatchers.Main).launch {
            menu.setListViewAdapter()
        }
    }

    @Throws(IOException::class)
    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body

        val responseString: String? = responseBody?.string();
        LogData().add("responseCode", response.code).add("body", responseString)
        // 204 means no content, so the menu is redrawn with the accounts it already holds.
        if (response.code == 204) {
            CoroutineScope(Dispatchers.Main).launch {
                menu.setListViewAdapter()
            }
            callback?.onReceiveValue(false)
        } else if (response.code < 300 && responseString != null) {
            // A body that is not a JSON array makes JSONArray throw, so neither the adapter update
            // nor the callback runs.
            val jsonArray = JSONArray(responseString)
            val tmpArrayList = ArrayList<GuardedAccount>()
            if (jsonArray.length() > 0) {
                var i = 0
                val l = jsonArray.length()
                while (i < l) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val firstname = jsonObject.getString("firstname").trim()
                    val lastname = jsonObject.getString("lastname").trim()
                    val guardedId = jsonObject.getString("child")
                    val account = GuardedAccount(firstname, lastname, guardedId)
                    tmpArrayList.add(account)
                    // Update a known account with the same person id, otherwise add it
                    var foundMatch = false
                    // If accountsList is null, orEmpty finds no match and the safe-call add does
                    // nothing.
                    for (previousAccount in menu.accountsList.orEmpty()) {
                        if (previousAccount.personId == account.personId) {
                            previousAccount.firstname = account.firstname
                            previousAccount.lastname = account.lastname
                            foundMatch = true
                            break
                        }
                    }
                    if (!foundMatch) {
                        menu.accountsList?.add(account)
                    }
                    ++i
                }
                // Remove known accounts (except the own one) that the server no longer returns
                val accountIterator = menu.accountsList!!.iterator()
                while (accountIterator.hasNext()) {
                    val previousAccount = accountIterator.next()
                    // personIsMatched starts true and is cleared when the id appears in
                    // tmpArrayList, so true here means the server dropped this account.
                    var personIsMatched = true
                    if (previousAccount.personId == LoginManager.Companion.getInstance().getPersonID()) {
                        continue
                    }
                    for (accountFromApi in tmpArrayList) {
                        if (accountFromApi.personId == previousAccount.personId) {
                            personIsMatched = false
                            break
                        }
                    }
                    if (!personIsMatched) {
                        continue
                    }
                    // Dropping the active account resets the selection to index 0, hides the menu
                    // and reloads the activity before the account is removed.
                    if (previousAccount.personId == LoginManager.Companion.getInstance().getCurrentPersonId()) {
                        menu.currentAccount = 0
                        menu.hide()
                        SlitteActivity.Companion.getInstance()?.reloadOnSwitchedAccount()
                    }
                    accountIterator.remove()
                }
                LoginManager.Companion.getInstance().getTobitSession()?.guardedAccounts = menu.accountsList
                // The visibility change, the adapter refresh and the true callback all run
                // together on the main thread after the merge.
                CoroutineScope(Dispatchers.Main).launch {
                    menu.switchTextView?.visibility = View.VISIBLE
                    menu.setListViewAdapter()
                    callback?.onReceiveValue(true)
                }
            } else {
                CoroutineScope(Dispatchers.Main).launch {
                    menu.switchTextView?.visibility = View.GONE
                }
                callback?.onReceiveValue(false)
            }
        } else {
            CoroutineScope(Dispatchers.Main).launch {
                menu.setListViewAdapter()
            }
            callback?.onReceiveValue(false)
        }
    }
}
