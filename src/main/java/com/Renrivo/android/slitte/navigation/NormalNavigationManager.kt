/*
 * Tracks which tab fragments sit in one container of the host activity and whether each is added,
 * shown, hidden, attached or detached. It keeps its own SparseArray of fragments keyed by tapp ID
 * alongside the FragmentManager. setFragmentNew finds or creates a tab fragment, adds it once and
 * passes it to showFragment, which shows the target and hides every other web or location
 * fragment. A location fragment is stored in the same array under key -200, or under its own tapp
 * ID when sticky. setChaynsLocationFragment, showHideChaynsLocationFragment and
 * closeChaynsLocationFragment move it on and off screen, with the isShowLocation and
 * isChaynsLocationFragmentCreated flags tracking its state. init must run before any other call,
 * and many commits happen only while the main activity is at least resumed.
 */
package com.Renrivo.android.slitte.navigation

import android.app.Activity
import android.os.Bundle
import android.util.SparseArray
import android.util.SparseIntArray
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.IntercomThreadFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

class NormalNavigationManager : BaseNavigationManager() {
    private lateinit var activity: AppCompatActivity
    private var fragmentContainerID = 0
    /**
     * Maps tapp ID to the fragment added for it, and holds the non-sticky location fragment under
     * -200; init and clearAllFragments replace it with an empty array.
     */
    private var fragmentsList : SparseArray<Fragment> = SparseArray()
    private lateinit var fragmentManager: FragmentManager

    /**
     * Set by setChaynsLocationFragment and cleared by closeChaynsLocationFragment;
     * openChaynsLocationFragment returns null while it is false.
     */
    private var isChaynsLocationFragmentCreated = false
    /**
     * Entries are put with value 0 when a tapp fragment is set or the location is closed, and
     * deleted in removeFragment(tappID).
     */
    private val tappIds = SparseIntArray()

    /**
     * May run more than once; each call rebinds the activity, container and listener before any
     * fragment work.
     */
    override fun init(
        _activity: AppCompatActivity,
        _container: Int,
        _onPageChangeListener: OnPageChanged?,
    ) {
        activity = _activity
        fragmentContainerID = _container
        onPageChanged = _onPageChangeListener
        // The cached fragments belong to the previous FragmentManager, so the array is emptied
        // when the activity brings a different one; on the first call the array is kept as it is.
        if(this::fragmentManager.isInitialized && fragmentManager != activity.supportFragmentManager) {
            if(this::fragmentManager.isInitialized) {
                Log.i(TAG, "activity.supportFragmentManager references a new FragmentManager")
            }
            fragmentsList = SparseArray()
        }
        fragmentManager = activity.supportFragmentManager
    }

    override fun getFragmentsList(): SparseArray<Fragment> = fragmentsList

    override var isShowLocation = false

    override fun isChaynsLocationFragmentCreated() = isChaynsLocationFragmentCreated

    /**
     * Read from the main activity singleton on each access, so it is null whenever no instance
     * exists.
     */
    override val chaynsCodesWebView: ChaynsCodesWebView? get() = SlitteActivity.getInstance()?.chaynsCodesWebView

    // Checks the lifecycle of the main activity instance, not of the stored activity
    private fun isActivityAtLeastResumed(): Boolean {
        if (SlitteActivity.getInstance() == null) return false
        return SlitteActivity.getInstance()!!.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
    }

    /**
     * Returns null if init has not run, if the stored activity is not resumed, or if TabManager
     * has no tapp for the ID. Outside the chayns app every request is redirected to the info
     * center, so setFragmentNew(5, true) loads infoCenterTappId instead of 5. A fragment already
     * in the array is reused, otherwise TabManager creates one.
     */
    override fun setFragmentNew(tappId: Int, show: Boolean): Fragment? {
        if (!this::fragmentManager.isInitialized) return null
        if (!activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            Log.e(TAG, "setFragmentNew - Invalid host state.", LogData().add("stateIndex", activity.lifecycle.currentState.ordinal))
            return null
        }
        var setTappId = tappId
        if(!SlitteApp.isChaynsApp) {
            setTappId = infoCenterTappId
        }
        var fragment = getFragmentNew(setTappId)
        val tapp = TabManager.getINSTANCE().getTapp(setTappId)
        // The tapp flags are set on every call, even when the fragment already existed.
        tapp?.let {
            tapp.isInjectHeader = true

            tappIds.put(it.tappID, 0)
            tapp.isLoadOnFirstShow = show
            if (fragment == null) fragment = TabManager.createViewFragment(fragmentManager, tapp, show)
        }

        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        if (!SlitteApp.isChaynsApp) transaction.setCustomAnimations(
            R.anim.fragment_fade_in,
            R.anim.fragment_fade_out
        )
        if(fragment != null && tapp != null) {
            try {
                // Only a fragment the manager does not already hold is touched: an entry from the
                // array is reattached, otherwise the fragment is added with the tapp ID as its tag
                // and recorded. If the main activity is not resumed, the transaction is built but
                // never committed.
                if (!fragmentManager.fragments.contains(fragment)) {

                    val fragmentFromList = fragmentsList[tapp.tappID]
                    if (fragmentFromList != null) transaction.attach(fragmentFromList) else {
                        transaction.add(fragmentContainerID, fragment!!, "" + tapp.tappID)
                        fragmentsList.append(tapp.tappID, fragment)
                    }
                    if(isActivityAtLeastResumed()) transaction.commitNow()
                }
                // Showing runs even when the fragment was already added; an exception here is
                // logged and the fragment is still returned.
                if (show) showFragment(fragment!!)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "setFragmentNew exception", LogData().add("tappId", setTappId))
            }
            return fragment
        }
        return null
    }

    override fun getFragmentNew(tappId: Int): Fragment? {
        return getFragmentById(tappId)
    }

    override fun getFragmentById(tappId: Int): Fragment? {
        return fragmentsList[tappId]
    }

    /**
     * Comes straight from the FragmentManager, so it can include fragments that are not in
     * fragmentsList.
     */
    override fun getAllFragments(): List<Fragment> = fragmentManager.fragments

    /**
     * Non-null only while the current fragment is itself a location fragment.
     */
    override val chaynsLocationFragment get() = currentFragment as? ChaynsLocationFragment

    /**
     * Only the -200 entry is looked up, so a sticky location stored under its own tapp ID is never
     * returned here.
     */
    override val openChaynsLocationFragment: ChaynsLocationFragment? get() {
        val tmpFragment: Fragment? =
            if (isChaynsLocationFragmentCreated()) getFragmentById(-200) else null

        return if (tmpFragment is ChaynsLocationFragment) tmpFragment else null
    }

    /**
     * Removes the -200 location fragment, reattaches the tab fragment when selectFirstTab is set,
     * clears both location flags and shows the info center fragment. A fragment created here for
     * tappID is returned but not added to any transaction.
     */
    override fun closeChaynsLocationFragment(tappID: Int, selectFirstTab: Boolean): Fragment? {
        var fragment = getFragmentNew(tappID)

        val fragmentLocation = getFragmentNew(-200)
        val tapp = TabManager.getINSTANCE().getTapp(tappID)
        tapp?.let {
            tapp.isInjectHeader = true
            tappIds.put(it.tappID, 0)
            tapp.isLoadOnFirstShow = true
            if (fragment == null) fragment = TabManager.createViewFragment(fragmentManager, tapp, true)
        }

        val transaction: FragmentTransaction = fragmentManager.beginTransaction()

        // With the out animation enabled, the scale-down plays on removal; otherwise the activity
        // is told at once that the out animation has ended. The error header is then updated from
        // the current network state.
        if(SlitteActivity.getInstance() != null) {
            if (SlitteActivity.getInstance()!!.showLocationOutAnimation)
                transaction.setCustomAnimations(R.anim.no_anim, R.anim.chaynssite_scale_down)
            else {
                SlitteActivity.getInstance()!!.onLocationAnimationOutEnd()
            }
            SlitteActivity.getInstance()
                ?.showHideErrorHeader(
                    !NetworkUtils.isNetworkAvailable(),
                    SlitteActivity.getInstance()!!.preventShowError,
                    false
                )
        }
        // Removal happens only when a -200 entry exists, and that entry is deleted from the array
        // even when the commit was skipped or threw.
        if(fragmentLocation != null) {
            try {
                transaction.remove(fragmentLocation)

                if (fragment?.isDetached == true && selectFirstTab) {
                    transaction.attach(fragment!!)
                }
                if(isActivityAtLeastResumed()) transaction.commitNow()
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "closeChaynsLocationFragment exception", LogData().add("tappId", tappID))
            }
            getFragmentsList().delete(-200)
        }

        // Both flags are reset whether or not a location fragment was found.
        isShowLocation = false
        isChaynsLocationFragmentCreated = false
        val firstFragment = getFragmentById(infoCenterTappId)
        if (firstFragment != null && selectFirstTab) {
            showFragment(firstFragment)
        }
        TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(false)
        return fragment
    }

    /**
     * Shows or hides a location fragment. presentingFragment is the entry under tappId when it is
     * a sticky location, otherwise the -200 entry; lastFragment is the fragment being left.
     * Nothing moves unless presentingFragment turns out to be a ChaynsLocationFragment.
     */
    override fun showHideChaynsLocationFragment(tappId: Int, show: Boolean) {
        isShowLocation = show
        var hasLocationChanged = true
        var fragmentToRemove = getFragmentById(tappId)
        var lastFragment: Fragment?
        if (fragmentToRemove is ChaynsLocationFragment && fragmentToRemove.isStickyLocation) {
            lastFragment = getFragmentNew(-200)
            if (lastFragment == null || !lastFragment.isVisible) {
                lastFragment = currentFragment
            }
        } else {
            fragmentToRemove = getFragmentNew(-200)
            lastFragment = currentFragment
        }
        // When no location fragment is found, lastFragment takes its place, which only has an
        // effect if that is a location fragment.
        val presentingFragment = fragmentToRemove ?: lastFragment
        var fragmentActivity: Activity? = null
        var sameFragmentManager = false
        try {
            if (presentingFragment is ChaynsLocationFragment) {
                fragmentActivity = presentingFragment.activity

                // Kept only for the error log below.
                sameFragmentManager = presentingFragment.parentFragmentManager == fragmentManager

                // The transaction comes from the location fragment's own parent manager, which may
                // not be the stored one.
                val transaction = presentingFragment.parentFragmentManager.beginTransaction()
                if (show) {
                    // State fragment Leaving
                    if (lastFragment is NewURLFragment) {
                        // The web view being covered is told it is leaving with "onLeave".
                        lastFragment.webView?.chaynsWebView?.tappVisibilityChanged("onLeave")
                    }
                    transaction.show(presentingFragment)
                    hideAllFragmentsExcept(transaction, presentingFragment)

                    if (isActivityAtLeastResumed()) {
                        transaction.commitNow()
                    }

                    // to go back to Main
                    if (!SlitteApp.isChaynsApp || IntercomThreadActivity.instance?.isShown != true) hasLocationChanged =
                        false
                    // hasLocationChanged survives only in the chayns app while the intercom thread
                    // activity is shown, and only then is it sent back to main.
                    if (hasLocationChanged) IntercomThreadActivity.instance?.resumeToMain()

                    // Resume the webView
                    if (presentingFragment.isWebviewPaused) presentingFragment.onResume()

                    // Reset the last selected fragment
                    lastSelectedTappId = if (presentingFragment.isStickyLocation) tappId else -200

                    if (SlitteActivity.getInstance() != null) SlitteActivity.getInstance()!!.onLocationAnimationInEnd()
                } else {
                    // The activity is told the out animation ended only when the location was
                    // actually visible.
                    if (presentingFragment.isVisible && SlitteActivity.getInstance() != null) SlitteActivity.getInstance()!!
                        .onLocationAnimationOutEnd()
                    // Special case: when hiding for the info center while it holds a
                    // NewURLFragment and the last selected tapp equals the david3_tappid resource,
                    // the info center fragment is attached and everything else hidden. The
                    // location is then not hidden separately.
                    if (tappId == infoCenterTappId && getFragmentById(infoCenterTappId) is NewURLFragment) {
                        val lastSelectedTappID = lastSelectedTappId
                        if (lastSelectedTappID == activity.resources.getInteger(R.integer.david3_tappid)) {
                            val fragment = getFragmentById(infoCenterTappId)
                            transaction.attach(fragment!!)
                            hideAllFragmentsExcept(transaction, fragment)

                            if (isActivityAtLeastResumed()) {
                                transaction.commitNow()
                            }

                            hasLocationChanged = false
                        }
                    }
                    // Otherwise the location fragment is hidden on the same transaction, and only
                    // while the main activity is resumed.
                    if (hasLocationChanged && isActivityAtLeastResumed()) {
                        transaction.hide(presentingFragment).commitNow()
                    }
                }
            }
            //Show/Hide Scanner
            if (!SlitteApp.isChaynsApp || TabManager.getINSTANCE().currentTappId != infoCenterTappId || !show) return
            TransparencyBarcodeScannerDialog.instance?.restartStashedPreview()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "showHideChaynsLocationFragment exception", LogData().add("tappId", tappId).add("show", show).add("fragmentActivity", fragmentActivity).add("currentActivity", activity).add("sameFragmentManager", sameFragmentManager))
        }
    }

    /**
     * Only queues hide operations for every visible fragment in the manager except the given one;
     * the caller commits.
     */
    private fun hideAllFragmentsExcept(
        fragmentTransaction: FragmentTransaction,
        presentingFragment: Fragment,
    ) {
        for(fragment in fragmentManager.fragments) {
            if(fragment != presentingFragment && !fragment.isHidden) {
                fragmentTransaction.hide(fragment)
            }
        }
    }

    /**
     * Sticky bundles are handed to setChaynsStickyLocationFragment. Otherwise the info center
     * fragment is brought back first and a new location fragment is created on every call,
     * committed asynchronously, stored under -200 and made the last selected tapp. The created
     * flag is set even when the transaction threw.
     */
    override fun setChaynsLocationFragment(locationBundle: Bundle, show: Boolean): Fragment? {
        if (locationBundle.getBoolean("BUNDLE_STICKY_LOCATION", false)) return setChaynsStickyLocationFragment(
            locationBundle,
            show
        )

        val first = getFragmentById(infoCenterTappId)
        if (first != null) {
            reattachFragment(first)
            showFragment(first)
        }
        val chayns_location = createChaynsLocation(locationBundle)
        try {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            // BUNDLE_SHOW_ANIMATION_IN defaults to true and selects the scale animations; when
            // false, the info center is detached right away instead.
            if (locationBundle.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true)) transaction.setCustomAnimations(
                R.anim.chaynssite_scale_up,
                R.anim.chaynssite_scale_down
            ) else hideInfoCenterFragment()
            // A fragment just made by createChaynsLocation is new, so the add branch is the one
            // normally taken.
            if (!chayns_location.isAdded) transaction.add(
                fragmentContainerID,
                chayns_location
            ) else transaction.attach(chayns_location)
            transaction.commit()
            getFragmentsList().append(-200, chayns_location)
            lastSelectedTappId = -200
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setChaynsLocationFragment exception")
        }
        isChaynsLocationFragmentCreated = true
        return chayns_location
    }

    /**
     * Only a NewURLFragment in the info center slot is detached; with no fragment nothing is
     * committed, and the commit also waits for a resumed activity.
     */
    override fun hideInfoCenterFragment() {
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        val fragment = getFragmentById(infoCenterTappId)
        fragment?.let{
            if (fragment is NewURLFragment) {
                try {
                    transaction.detach(fragment)
                }catch (e: Exception){
                    Log.w(TAG, "hideInfoCenterFragment: $e")
                }
            }
            if(isActivityAtLeastResumed()) {
                transaction.commit()
            }
        }
    }

    /**
     * Read from SlitteActivity on every access, so it follows whatever that class returns at the
     * time.
     */
    override val infoCenterTappId: Int get() {
        return SlitteActivity.getFirstTappId()
    }

    /**
     * The tapp ID comes from INTENT_FRAGMENT_TAPPID, defaulting to -1. When showing, a current
     * NewURLFragment is hidden. An existing fragment for that ID is shown, with the in-animation
     * start and end callbacks fired back to back. Otherwise a new location fragment is added and
     * stored under that ID. commit here is asynchronous and not gated on the resumed state.
     */
    override fun setChaynsStickyLocationFragment(
        locationBundle: Bundle,
        show: Boolean,
    ): Fragment {
        val tappId = locationBundle.getInt("INTENT_FRAGMENT_TAPPID", -1)
        var fragment: Fragment? = null
        try {
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            if (currentFragment is NewURLFragment && show) transaction.hide((currentFragment as NewURLFragment?)!!)
            fragment = getFragmentById(tappId)
            if (fragment == null) {
                fragment = createChaynsLocation(locationBundle)
                if (!fragment.isAdded) {
                    transaction.add(fragmentContainerID, fragment)
                    getFragmentsList().append(tappId, fragment)
                } else {
                    transaction.show(fragment)
                    if (SlitteActivity.getInstance() != null) {
                        SlitteActivity.getInstance()!!.onLocationAnimationInStart()
                        SlitteActivity.getInstance()!!.onLocationAnimationInEnd()
                    }
                }
                lastSelectedTappId = tappId
            } else {
                transaction.show(fragment)
                lastSelectedTappId = tappId
                if(SlitteActivity.getInstance() != null) {
                    SlitteActivity.getInstance()!!.onLocationAnimationInStart()
                    SlitteActivity.getInstance()!!.onLocationAnimationInEnd()
                }
            }
            transaction.commit()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setChaynsStickyLocationFragment exception")
        }
        return fragment!!
    }

    /**
     * Runs on the UI thread. It attaches the fragment if detached, shows it and hides the -200
     * location, using the fragment's own parent manager; commitNow happens only while resumed.
     */
    override fun reattachFragment(currentFragment: Fragment) {
        try {
            activity.runOnUiThread {
                val transaction =
                    currentFragment.parentFragmentManager.beginTransaction()
                val locationFragment =
                    getFragmentById(-200)

                if (currentFragment.isDetached) {
                    transaction.attach(currentFragment)
                }
                transaction.show(currentFragment)
                if (locationFragment is ChaynsLocationFragment) {
                    transaction.hide(locationFragment)
                }
                if(isActivityAtLeastResumed()) transaction.commitNow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "reattachFragment exception")
        }
    }

    /**
     * Does nothing unless the current fragment is a location fragment. Otherwise it detaches the
     * given fragment and shows the -200 location on the UI thread.
     */
    override fun detachFragment(fragment: Fragment) {
        if (chaynsLocationFragment == null) return
        try {
            activity.runOnUiThread {
                val transaction =
                    fragmentManager.beginTransaction()
                val locationFragment =
                    getFragmentById(-200)

                if (!fragment.isDetached) {
                    transaction.detach(fragment)
                }
                if (locationFragment is ChaynsLocationFragment) {
                    transaction.show(locationFragment)
                }
                if(isActivityAtLeastResumed()) transaction.commitNow()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "detachFragment exception")
        }
    }

    /**
     * Walks the array by index; only NewURLFragment, IntercomThreadFragment and
     * ChaynsLocationFragment reload their colour mode, and other types are skipped.
     */
    override fun setFragmentsColorMode() {
        try {
            val s = getFragmentsList().size()
            if (s > 0) {
                var i = 0
                while (i < s) {
                    val fragment = getFragmentsList().valueAt(i)
                    if (fragment is NewURLFragment) {  //NewURLFragment
                        fragment.reloadColormode()
                    } else if (fragment is IntercomThreadFragment) {
                        fragment.reloadColorMode()
                    } else {
                        if (fragment is ChaynsLocationFragment) {
                            fragment.reloadColormode()
                        }
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "setFragmentsColorMode exception")
        }
    }

    /**
     * Only NewURLFragment and ChaynsLocationFragment entries in the manager are considered. The
     * target is shown; every other one is hidden, and if it is a NewURLFragment its web view is
     * paused first. Each change is its own asynchronous commit, made only while resumed.
     */
    override fun showFragment(fragment: Fragment) {
        var fragmentActivity: Activity? = null
        var sameFragmentManager = false
        try {
            for (curFragment in fragmentManager.fragments) {
                if (curFragment is NewURLFragment || curFragment is ChaynsLocationFragment) {
                    fragmentActivity = curFragment.activity
                } else {
                    continue
                }
                val parentFragmentManager = curFragment.parentFragmentManager

                sameFragmentManager = curFragment.parentFragmentManager == fragmentManager

                if (curFragment === fragment) {
                    if(isActivityAtLeastResumed()) parentFragmentManager.beginTransaction()
                        .show(curFragment).commit()
                } else {
                    // Pause the webView
                    if (curFragment is NewURLFragment) {
                        curFragment.webView?.onPause()
                    }
                    if(isActivityAtLeastResumed()) parentFragmentManager.beginTransaction().hide(curFragment)
                        .commit()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "showFragment exception", LogData().add("currentActivity", activity).add("fragmentActivity", fragmentActivity).add("sameFragmentManager", sameFragmentManager))
        }
        // While a location is marked as shown, it is then hidden by calling
        // showHideChaynsLocationFragment with the fragment's id and show false.
        if (isShowLocation) showHideChaynsLocationFragment(fragment.id, false)
    }

    /**
     * The fragment comes from the manager's FragmentFactory and carries the bundle as its
     * arguments; it is not added here.
     */
    override fun createChaynsLocation(locationBundle: Bundle): Fragment {
        val classLoader = activity.classLoader
        val fragment: Fragment = fragmentManager.fragmentFactory.instantiate(
            classLoader, ChaynsLocationFragment::class.java.name)
        fragment.arguments = locationBundle

        return fragment
    }

    /**
     * Removes every fragment the manager holds, then starts a fresh array, so later lookups by
     * tapp ID find nothing.
     */
    override fun clearAllFragments() {
        for (fragment in fragmentManager.fragments) {
            if(fragment == null) continue
            removeFragment(fragment)
        }
        fragmentsList = SparseArray()
    }

    override fun clearNavigationManager() {
        super.onDestroy()
    }

    /**
     * The array and tappIds entries are deleted even when no fragment was stored for the ID.
     */
    override fun removeFragment(tappID: Int) {
        val fragment = getFragmentsList()[tappID]
        if (fragment != null) removeFragment(fragment)
        getFragmentsList().remove(tappID)

        tappIds.delete(tappID)
    }

    /**
     * When the manager is destroyed the transaction is skipped, but web view callbacks and action
     * bar items are still released. The remove is committed only while resumed.
     */
    private fun removeFragment(fragment: Fragment) {
        if (!fragmentManager.isDestroyed) {
            try {
                val tr: FragmentTransaction = fragmentManager.beginTransaction()
                if(isActivityAtLeastResumed()) {
                    tr.remove(fragment).commitNow()
                }
                fragmentManager.fragments.remove(fragment)
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(TAG, e, "removeFragment exception")
            }
        }
        if (fragment is NewURLFragment) {
            fragment.webView?.chaynsWebView?.removeCallbacks()
            fragment.tab?.let { ActionBarWebButtonManager.getInstance().removeItem(it.tappID) }
        }else if (fragment is ChaynsLocationFragment) {
            fragment.webView?.chaynsWebView?.removeCallbacks()
        }
    }

    companion object {
        private val TAG = NormalNavigationManager::class.java.name
        @JvmStatic
        val INSTANCE: NormalNavigationManager by lazy {
            NormalNavigationManager()
        }
    }
}
