/*
 * Hosts a stack of thread screens, each an IntercomThreadFragment registered in the fragment
 * manager under its view id tag, with threadFragment marking the one currently visible. Bundles
 * arrive through onCreate, onNewIntent or setBundle and pass to addFragment, which either re-shows
 * a fragment already holding that tag through showFragment or creates a new one, hides the
 * previous one and pushes a back stack entry. Each fragment records the tag it was opened from,
 * forming a parent chain that removeLastView walks back and isFragmentInStack follows upward. When
 * the chain runs out, resumeToMain brings SlitteActivity forward. closeCallback reports close or
 * replace events as JSON to the web content or to SlitteActivity.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnLoggedOutEvent
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class IntercomThreadActivity : AppCompatActivity() {
    /**
     * Maps view id tags to thread fragments; addFragment adds each new fragment and
     * addFragmentToList adds ones found in the fragment manager. Null only before onCreate.
     */
    private var threadFragments: HashMap<String?, IntercomThreadFragment?>? = null

    private var actionBarView: View? = null
    private var m_fragmentManager: FragmentManager? = null
    /**
     * The visible thread fragment; addFragment and showFragment replace it, while removeLastView
     * and resumeToMain set it to null.
     */
    private var threadFragment: IntercomThreadFragment? = null
    /**
     * Last bundle taken from the INTERCOM_BUNDLE extra or setBundle; onBackPressed removes
     * POP_BACKSTACK from it.
     */
    private var intercomBundle: Bundle? = null
    private var mainColor = 0
    private var subTitleColor = 0
    /**
     * Recursion depth of isFragmentInStack; every terminating return resets it to 0 and each
     * recursive step increments it.
     */
    private var isFragmentInStackRecursiveCalls = 0
    /**
     * Transaction that showFragment built while the activity was below RESUMED; onPostResume
     * commits and clears it. The local variable of the same name in addFragment is separate.
     */
    private var fragmentTransaction: FragmentTransaction? = null
    /**
     * Parameters given to removeLastView; closeCallback merges their data into its payload and
     * then resets this to null, so they are used once.
     */
    private var closeParams: CloseInternalURLCall.CloseInternalURLCallData? = null

    /**
     * False until a fragment is first shown and again after resumeToMain; decides whether
     * transitions animate and whether the current view becomes OPENED_FROM of the next one.
     */
    @get:JvmName("isShown")
    var isShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intercom_thread)
        instance = this
        threadFragments = HashMap()
        // On API 23 and above the status bar is white in the chayns app, otherwise the tapp
        // background when one is known; dark status bar text is chosen for system dark mode or a
        // DARK location color mode in the chayns app, or a DARK ColorManager mode elsewhere.
        if (Build.VERSION.SDK_INT >= 23) {
            if(SlitteApp.isChaynsApp){
                SlitteApp.setStatusBarColor(this, Color.WHITE)
            } else if(ColorManager.INSTANCE?.tappBackground != null) {
                val bg = ColorManager.INSTANCE!!.tappBackground!!
                SlitteApp.setStatusBarColor(this, bg)
            }
            var isDarkMode = false
            if(SlitteApp.isChaynsApp && SlitteApp.isDarkModeOn(this)){
                isDarkMode = true
            } else if (SlitteApp.isChaynsApp && SlitteActivity.instance?.locationColorMode == ColorManager.MODE.DARK) {
                isDarkMode = true
            }else if(!SlitteApp.isChaynsApp && ColorManager.INSTANCE?.mode == ColorManager.MODE.DARK){
                isDarkMode = true
            }
            SlitteApp.setStatusBarTextColor(this, isDarkMode)
        }

        intercomBundle = intent.getBundleExtra(INTERCOM_BUNDLE)

        // addFragment assigns m_fragmentManager itself when it is still null, so calling it before
        // the next line works.
        addFragment(intercomBundle)
        m_fragmentManager = supportFragmentManager
        try {
            // Registration lets onLoggedOutEvent receive events; a failure is only printed and the
            // activity keeps running.
            EventBus.getInstance().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        setNavigationBarColor()
    }

    /**
     * Walks every fragment in the manager and, for each thread fragment whose content is a
     * NewURLFragment, posts that fragment's reloadToken to the UI thread; other fragments are
     * skipped.
     */
    fun reloadToken() {
        if (m_fragmentManager?.fragments != null) {
            for (fragment in m_fragmentManager!!.fragments!!) {
                when ((fragment as? IntercomThreadFragment)?.newUrlFragment) {
                    is NewURLFragment -> {
                        val newUrlFragment = (fragment as IntercomThreadFragment).newUrlFragment
                        runOnUiThread { (newUrlFragment as NewURLFragment).reloadToken() }
                    }
                }
            }
        }
    }

    /**
     * Enables or disables pull to refresh on the current fragment's web content; posting to the
     * view applies the change on the view's thread. Returns silently without a current fragment or
     * NewURLFragment content.
     */
    fun pullToRefresh(on: Boolean) {

        if (threadFragment == null) return
        val refreshableView =
            (threadFragment!!.newUrlFragment as? NewURLFragment)?.refreshableView ?: return
        refreshableView.post { refreshableView.isEnabled = on }
    }

    /**
     * Resolves the target view id from the bundle and then either re-shows the fragment holding
     * that tag or creates a new one; a null bundle does nothing.
     */
    private fun addFragment(bundle: Bundle?) {
        var viewId: String? = null
        val container = R.id.fragment_container
        if (m_fragmentManager == null) m_fragmentManager = supportFragmentManager
        val fragmentBundle = bundle ?: return
        // Without VIEW_ID the bundle may only update the current fragment: it must exist, host a
        // NewURLFragment and have a web view whose tag is the very same object (reference
        // comparison) as the WV_TAG parcelable. Then the current fragment's tag is reused;
        // otherwise nothing changes.
        if (bundle.getString(VIEW_ID).also { viewId = it } == null) {
            if (threadFragment == null) {
                return
            } else if (threadFragment!!.newUrlFragment !is NewURLFragment) {
                return
            }else if ((threadFragment!!.newUrlFragment as? NewURLFragment)?.webView?.tag !== bundle.getParcelable<Parcelable>(WV_TAG)) {
                return
            }
            viewId = threadFragment!!.tag
        }
        val s = viewId
        // All fragment transaction work is posted to the UI thread.
        runOnUiThread {
            val fragmentTransaction = m_fragmentManager?.beginTransaction()
            val savedFragment = m_fragmentManager?.findFragmentByTag(s)
            // A fragment already registered under this tag is tracked and shown again with the new
            // bundle instead of being created twice.
            if (savedFragment != null) {
                addFragmentToList(savedFragment, s)
                showFragment(s, fragmentBundle)
            } else {
                // With REPLACE_STACK the new view inherits the current view's parent so it takes
                // its place in the chain; otherwise a shown current view becomes the parent.
                // Example: current A opened from M; a new B with REPLACE_STACK gets OPENED_FROM M,
                // without it OPENED_FROM A.
                if (threadFragment != null && fragmentBundle.getBoolean(REPLACE_STACK, false)) {
                    fragmentBundle.putString(OPENED_FROM, threadFragment?.openedFromTag)
                } else if (threadFragment?.viewId != null && isShown) {
                    fragmentBundle.putString(OPENED_FROM, threadFragment?.viewId)
                }
                // Only a stack that is already visible slides; the first view appears without
                // animation.
                if (isShown) {
                    fragmentTransaction?.setCustomAnimations(
                        R.anim.thread_slide_in_from_right,
                        R.anim.thread_slide_out_to_left
                    )
                } else {
                    fragmentTransaction?.setCustomAnimations(0, 0)
                }
                isShown = true
                // For a replacement the parent tag set above receives closeCallback(true, ...);
                // without a parent the payload goes to SlitteActivity.
                if (fragmentBundle.getBoolean(REPLACE_STACK, false)) {
                    closeCallback(true, fragmentBundle.getString(OPENED_FROM, null))
                }
                val previous_thread_fragment = threadFragment
                SlitteActivity.instance?.renewTokenActions()
                // Created through the fragment factory and given the bundle as arguments before it
                // is added under tag s, so findFragmentByTag(s) finds it on later calls.
                threadFragment =
                    supportFragmentManager.fragmentFactory.instantiate(classLoader,
                        IntercomThreadFragment::class.java.name) as IntercomThreadFragment
                threadFragment!!.arguments = fragmentBundle
                if(fragmentTransaction != null) {
                    fragmentTransaction?.add(container, threadFragment!!, s)
                }
                fragmentTransaction?.addToBackStack(null)
                // The previous fragment's web view is paused only if its NewURLFragment is
                // resumed, then the fragment is hidden rather than removed, keeping its state for
                // going back.
                previous_thread_fragment?.let {
                    // newUrlFragment could be a fragment of type IntercomFragment which does not have a webview.
                    if ((it.newUrlFragment as? NewURLFragment)?.isResumed == true) {
                        (it.newUrlFragment as? NewURLFragment)?.webView?.onPause()
                    }
                    fragmentTransaction?.hide(it)
                }

                threadFragments!![s] = threadFragment
            }
            // commit can throw, for instance once the activity state has been saved; the error is
            // logged instead of propagated.
            try {
                fragmentTransaction?.commit()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, e, "addFragment exception")
            }
        }
    }

    /**
     * Stores the fragment under vID only when it is an IntercomThreadFragment and no key already
     * equals vID, so existing entries are never overwritten.
     */
    private fun addFragmentToList(fragment: Fragment, vID: String?) {
        if (fragment is IntercomThreadFragment) {
            if (threadFragments != null) {
                var viewIsInHash = false
                var it: Iterator<*>? = threadFragments!!.keys
                    .iterator()
                while (it!!.hasNext()) {
                    val key = it.next() as String?
                    if (key == vID) {
                        viewIsInHash = true
                    }
                }
                if (viewIsInHash) {
                    return
                }
                threadFragments!![vID] = fragment
            }
        }
    }

    /**
     * Applies the dark mode flag to every tracked fragment, then refreshes its header color and
     * color mode in that order. An exception stops the remaining fragments and is logged.
     */
    fun setFragmentsColorMode(isDarkMode: Boolean) {
        if (threadFragments == null) {
            return
        }
        try {
            val intercomThreadFragmentIterator: Iterator<*> = threadFragments!!.values
                .iterator()
            while (intercomThreadFragmentIterator.hasNext()) {
                val fragment = intercomThreadFragmentIterator.next() as IntercomThreadFragment
                fragment.setDarkModeOnly(isDarkMode)
                fragment.updateHeaderColor()
                fragment.reloadColorMode()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setFragmentsColorMode exception")
        }
    }

    /**
     * True only in the RESUMED state; showFragment uses it to choose between committing now and
     * deferring to onPostResume.
     */
    private val isActivityAtLeastResumed: Boolean
        get() {
            val state = lifecycle.currentState
            return state.isAtLeast(Lifecycle.State.RESUMED)
        }

    /**
     * Makes the fragment tagged fragmentId current and hides all others in one transaction. A null
     * bundle means going back, sliding in from the left; a bundle means moving forward with new
     * content.
     */
    private fun showFragment(fragmentId: String?, bundle: Bundle?) {
        val transaction = m_fragmentManager?.beginTransaction()
        if (!isShown) {
            transaction?.setCustomAnimations(0, 0)
        } else if (bundle == null) {
            transaction?.setCustomAnimations(
                R.anim.thread_slide_in_from_left,
                R.anim.thread_slide_out_to_right
            )
        } else {
            transaction?.setCustomAnimations(
                R.anim.thread_slide_in_from_right,
                R.anim.thread_slide_out_to_left
            )
        }
        var openedFromTag: String?
        val otherFragments = ArrayList<Fragment>()
        if (m_fragmentManager?.fragments != null) {
            for (fragment in m_fragmentManager!!.fragments!!) {
                // Tags are compared ignoring case, so the match must be an IntercomThreadFragment
                // or the cast below throws.
                if (fragment.tag != null && fragment.tag.equals(fragmentId, ignoreCase = true)) {
                    // The parent is inherited for REPLACE_STACK, otherwise it is the current
                    // view's id when a different fragment was visible, and null in all other
                    // cases, including when removeLastView cleared threadFragment.
                    openedFromTag = if (threadFragment != null && bundle != null && bundle.getBoolean(
                            REPLACE_STACK,
                            false
                        )
                    ) {
                        threadFragment!!.openedFromTag
                    } else {
                        if (threadFragment != null && fragment != threadFragment && isShown) {
                            threadFragment!!.viewId
                        } else {
                            null
                        }
                    }
                    isShown = true
                    if (bundle != null && bundle.getBoolean(REPLACE_STACK, false)) {
                        closeCallback(true, openedFromTag)
                    }
                    threadFragment = fragment as IntercomThreadFragment
                    var updated = false
                    // A bundle updates content and header; only without one is the fragment told
                    // it became active.
                    if (bundle != null) {
                        if (!TextUtils.isEmpty(openedFromTag)) {
                            bundle.putString(OPENED_FROM, openedFromTag)
                        }
                        threadFragment!!.updateContentView(bundle)
                        if (threadFragment != null) {
                            threadFragment!!.updateHeader(bundle)
                            updated = true
                        }
                    }
                    if (!updated) {
                        threadFragment!!.fireOnActivateCallback(true)
                    }
                    // On going back the returned-to fragment, now current, receives the close
                    // payload, including any params from removeLastView.
                    if (bundle == null) {
                        closeCallback(false, fragmentId)
                    }
                    threadFragment!!.updateHeaderColor()
                    // A paused web view is resumed, tokens are renewed and the page is told it is
                    // visible; an already resumed one is left alone.
                    val fragmentWebView =
                        (threadFragment?.newUrlFragment as? NewURLFragment)?.webView
                    val isResumed = fragmentWebView?.isResumed
                    if (fragmentWebView != null && isResumed != true) {
                        (threadFragment!!.newUrlFragment as? NewURLFragment)?.webView?.onResume()
                        SlitteActivity.instance?.renewTokenActions()
                        (threadFragment!!.newUrlFragment as? NewURLFragment)?.onVisible()
                    }
                    transaction?.show(fragment)
                    if (fragment.isDetached) {
                        transaction?.attach(fragment)
                    }
                } else {
                    // Every non-matching fragment is told it is inactive and collected for hiding.
                    otherFragments.add(fragment)
                    if (fragment is IntercomThreadFragment) {
                        (fragment as IntercomThreadFragment).fireOnActivateCallback(false)
                    }
                }
            }
        }
        // onViewChange(false) is fired only for fragments outside the new current fragment's
        // parent chain. Example: with chain M, A, B and B shown, A and M stay untouched while a
        // sibling C gets it. Each resumed web view is paused and the fragment hidden.
        for (fragment in otherFragments.asIterable()) {
            if (fragment is IntercomThreadFragment && threadFragment != null) {
                if(fragment.isOnViewChangeState != false) {
                    // Fire onViewChange(false) if the fragment is not in the currentState stack.
                    val fragmentInStack = isFragmentInStack(fragment, threadFragment!!)
                    if (!fragmentInStack) {
                        fragment.onViewChange(false, null)
                    }
                }
            }

            val isResumed = (fragment as? IntercomThreadFragment)?.newUrlFragment as? NewURLFragment?
            if (isResumed?.isResumed == true) {
                (fragment as? IntercomThreadFragment)?.newUrlFragment.let { urlFragment ->
                    (urlFragment as? NewURLFragment)?.webView?.onPause()
                }
            }
            transaction?.hide(fragment)
        }
        // Committing after state is saved throws, so when not resumed the transaction is kept for
        // onPostResume; committing now clears any stored one.
        if (isActivityAtLeastResumed) {
            fragmentTransaction = null
            transaction?.commit()
        } else {
            fragmentTransaction = transaction
        }
        setNavigationBarColor()
    }

    /**
     * Follows openedFromTag upward from currentFragment and returns true when a fragment on the
     * chain has checkFragment's view id. Example: B opened from A, A from M; checking M against B
     * steps B, A, M and returns true.
     */
    private fun isFragmentInStack(checkFragment: IntercomThreadFragment, currentFragment: IntercomThreadFragment): Boolean {
        // Stops with false once the counter exceeds 10, bounding long or cyclic chains.
        if(isFragmentInStackRecursiveCalls > 10) {
            Log.e(TAG, "isFragmentInStack has been called 10 times recursively.", LogData().add("stacktrace", Thread.currentThread().stackTrace))
            isFragmentInStackRecursiveCalls = 0
            return false;
        }

        // The checkFragment is equal to the current fragment in the backstack, so it is in Stack
        if(currentFragment.viewId == checkFragment.viewId) {
            isFragmentInStackRecursiveCalls = 0
            return true
        }

        // Get the tag of the fragment from which 'currentFragment' was started. (Can also be null)
        val parentTag = currentFragment.openedFromTag

        // The currentFragment has no parent fragment tag, so it can't be in the current backstack.
        if (TextUtils.isEmpty(parentTag)) {
            isFragmentInStackRecursiveCalls = 0
            return false
        }

        // A fragment naming itself as parent would recurse forever, so this ends with false.
        if(parentTag == currentFragment.viewId) {
            Log.e(TAG, "Parent tag and currentFragment tag is the same(${parentTag})", LogData().add("stacktrace", Thread.currentThread().stackTrace))
            isFragmentInStackRecursiveCalls = 0
            return false
        }

        val parentFragment = m_fragmentManager?.findFragmentByTag(parentTag) as? IntercomThreadFragment

        // If parentFragment == null, we failed to find the parent fragment. This means, that the checkFragment is not in the currentFragment backstack.
        if (parentFragment == null) {
            isFragmentInStackRecursiveCalls = 0
            return false
        }

        isFragmentInStackRecursiveCalls++
        return isFragmentInStack(checkFragment, parentFragment)
    }

    /**
     * Builds {"data": {..., "replace": isReplace}}, taking closeParams data when present
     * (round-tripped through Gson into a JsonObject to add the flag). A replace goes to
     * SlitteActivity without a tag, else to the fragment tagged tag, and needs a current fragment;
     * a close goes to SlitteActivity without a tag, else to the current fragment's web view.
     */
    private fun closeCallback(isReplace: Boolean, tag: String?) {
        val json = JsonObject()
        val data = JsonObject()
        try {
            data.addProperty("replace", isReplace)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (closeParams?.data != null) {
            val temp = JsonParser.parseString(Gson().toJson(closeParams!!.data)).asJsonObject
            temp.addProperty("replace", isReplace)
            json.add("data", temp)
        } else{
            json.add("data", data)
        }

        // Converting to the typed model and back keeps only fields that CloseInternalURLCallData
        // declares.
        val model = Gson().fromJson(
            Gson().toJson(json),
            CloseInternalURLCall.CloseInternalURLCallData::class.java
        )

        if (isReplace) {
            if (threadFragment != null) {
                if (TextUtils.isEmpty(tag)) {
                    SlitteActivity.instance?.sendCommunicationCallback(Gson().toJson(model))
                } else {
                    sendThreadCallback(Gson().toJson(model), tag!!)
                }
            }
        } else if (TextUtils.isEmpty(tag)) {
            if (model != null) {
                SlitteActivity.instance?.sendCommunicationCallback(Gson().toJson(model))
            }
        } else if (model != null) {
            (threadFragment?.newUrlFragment as? NewURLFragment)?.webView?.closeCommunicationViewFired(
                Gson().toJson(model)
            )
        }
        closeParams = null
    }

    /**
     * Sends data to the web view of the first fragment whose tag matches ignoring case; if that
     * fragment has no NewURLFragment content nothing is sent, and later matches are not tried.
     */
    private fun sendThreadCallback(data: String, tag: String) {
        if (m_fragmentManager?.fragments != null) {
            for (fragment in m_fragmentManager!!.fragments) {
                if (fragment.tag != null && fragment.tag.equals(tag, ignoreCase = true)) {
                    (((fragment as? IntercomThreadFragment)?.newUrlFragment as? NewURLFragment)?:return).webView?.closeCommunicationViewFired(
                        data
                    )
                    return
                }
            }
        }
    }

    /**
     * A page that registered DISABLE_BACK_NAVIGATION gets the back press through its callback with
     * null and nothing else happens. Otherwise OnBackPressedEvent is posted, then the current
     * fragment handles back, or without one the app returns to the main activity.
     */
    override fun onBackPressed() {
        if (threadFragment != null
            && threadFragment!!.newUrlFragment is NewURLFragment
            && (threadFragment!!.newUrlFragment as? NewURLFragment)?.webView?.chaynsWebView?.hasCallback(
                ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION
            ) == true
        ) {
            (threadFragment!!.newUrlFragment as? NewURLFragment)?.webView?.chaynsWebView?.getCallback(
                ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION
            )?.callback(null)
        } else {
            try {
                EventBus.getInstance().post(OnBackPressedEvent())
            } catch (ignored: Exception) {
            }
            if (threadFragment != null) {
                threadFragment!!.onBack()
                intercomBundle?.remove(POP_BACKSTACK)
            } else {
                resumeToMain()
            }
        }
    }

    /**
     * Closes the current view: params are kept for closeCallback, and with no parent the app
     * returns to the main activity. Clearing threadFragment first makes showFragment compute no
     * parent and take its back-navigation branch, which delivers the params to the parent's web
     * view; the closed fragment stays hidden in the manager.
     */
    fun removeLastView(params: CloseInternalURLCall.CloseInternalURLCallData?) {
        val openedFromTag = threadFragment?.openedFromTag
        closeParams = params
        if (TextUtils.isEmpty(openedFromTag)) {
            resumeToMain()
        } else {
            threadFragment = null
            showFragment(openedFromTag, null)
        }
    }

    /**
     * Marks the stack hidden and tells the current fragment it is inactive; on the UI thread, if
     * the activity still exists, it sends the tagless close payload to SlitteActivity and reorders
     * that activity to the front with RESUME_FROM_THREADS. This activity itself is not finished.
     */
    fun resumeToMain() {
        isShown = false
        threadFragment?.onViewChange(false, null)
        threadFragment?.fireOnActivateCallback(false)
        runOnUiThread {
            if (instance != null) {
                threadFragment = null
                val activity = Intent(this@IntercomThreadActivity, SlitteActivity::class.java)
                activity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                activity.putExtra(RESUME_FROM_THREADS, true)
                closeCallback(false, null)
                startActivity(activity)
            }
        }
    }

    /**
     * Reuses this activity for a new bundle, adding or re-showing its fragment.
     */
    override fun onNewIntent(intent: Intent) {
        intercomBundle = intent.getBundleExtra(INTERCOM_BUNDLE)
        super.onNewIntent(intent)
        addFragment(intercomBundle)
    }

    /**
     * Marks the current fragment active again when the activity returns to the foreground; onStop
     * reports the opposite.
     */
    override fun onRestart() {
        if (threadFragment != null && threadFragment != null) {
            threadFragment!!.fireOnActivateCallback(true)
        }
        super.onRestart()
    }

    override fun onStop() {
        if (threadFragment != null && threadFragment != null) {
            threadFragment!!.fireOnActivateCallback(false)
        }
        super.onStop()
    }

    /**
     * Sets the slide transition for the activity change before resuming.
     */
    override fun onResume() {
        overridePendingTransition(
            R.anim.thread_slide_in_from_right,
            R.anim.thread_slide_out_to_left
        )
        super.onResume()
    }

    /**
     * Commits a transaction that showFragment deferred while the activity was not resumed.
     */
    override fun onPostResume() {
        super.onPostResume()
        fragmentTransaction?.commit()
        fragmentTransaction = null
    }

    /**
     * JvmOverloads gives Java callers a one-argument form; the bundle is stored and only passed to
     * addFragment when requested.
     */
    @JvmOverloads
    fun setBundle(bundle: Bundle?, addFragment: Boolean = false) {
        intercomBundle = bundle
        if (addFragment) addFragment(intercomBundle)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results to PermissionManager, which handles requests made from web content
        // here.
        PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // File selection results are handled by SlitteActivity.
        SlitteActivity.instance?.handleSelectFileActivityResult(requestCode, resultCode, data)
    }

    override fun finish() {
        super.finish()
        // Web dialogs are reset after the activity is marked finishing.
        WebDialogWrapper.instance?.resetWebDialogs()
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
    }

    override fun onDestroy() {
        // Clears the static reference before unregistering from the event bus.
        instance = null
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * On logout the live instance is finished; nothing happens when no instance is set.
     */
    @Subscribe
    fun onLoggedOutEvent(event: OnLoggedOutEvent?) {
        if (instance != null) {
            val activity = instance
            activity!!.finish()
        }
    }

    /**
     * The navigation bar is dark when system dark mode is on or the open location fragment reports
     * DARK; without such a fragment the mode is null and the bar stays light.
     */
    private fun setNavigationBarColor(){
        if(!SlitteApp.isDarkModeOn(this)) {
            val colorMode = SlitteActivity.instance?.navigationManager?.openChaynsLocationFragment?.getColorMode()
            if(colorMode != ColorManager.MODE.DARK){
                SlitteApp.setNavigationBarColor(this, false)
                return
            }
        }
        SlitteApp.setNavigationBarColor(this, true)
    }

    /**
     * Bundle keys shared with the fragments, plus the static reference to the running activity.
     */
    companion object {
        const val OPENED_FROM = "OPENED_FROM"
        const val ON_BACK = "ON_BACK"
        const val INTERCOM_HEADER = "INTERCOM_HEADER"
        const val TAPP_ICON = "TAPP_ICON"
        const val SHADOW_VISIBLE = "SHADOW_VISIBLE"
        const val CUSTOM_CONTENT = "CUSTOM_CONTENT"
        const val ON_VIEW_CHANGE = "ON_VIEW_CHANGE"
        const val CALLBACK = "CALLBACK"
        const val VIEW_URL = "VIEW_URL"
        const val REPLACE_STACK = "REPLACE_STACK"
        const val RESUME_FROM_THREADS = "RESUME_FROM_THREADS"
        const val POP_BACKSTACK = "POP_BACKSTACK"
        const val WV_TAG = "WV_TAG"
        var instance: IntercomThreadActivity? = null
            private set
        /**
         * Intent extra key under which the thread bundle travels; VIEW_ID is the bundle key
         * holding the fragment tag and is exposed as a Java field.
         */
        var INTERCOM_BUNDLE = "INTERCOM_BUNDLE"
        @JvmField
        var VIEW_ID = "VIEW_ID"
        val TAG = IntercomThreadActivity::class.java.name
    }
}
