/*
 * Base class for a tab navigation manager that maps tapp IDs to fragments, where subclasses supply
 * fragment storage and the location overlay through the abstract members. The shared state is
 * lastSelectedTappId, which every lifecycle hook (onResume, onStop, onDestroy and the rest) uses
 * to find the current fragment and reach its web view, if it is a NewURLFragment. Selection runs
 * from selectTapp, which rewrites the web view URL and reload flags, into onPageSelectedNew.
 * onPageSelectedNew updates lastSelectedTappId, asks the subclass to show the fragment and then
 * notifies the OnPageChanged listener. closeChaynsLocation takes a similar path when the location
 * overlay is dismissed.
 */
package com.Renrivo.android.slitte.navigation

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.slitte.ExclusiveActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconAction.CCAction
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.ActionBarWebButtonManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData

abstract class BaseNavigationManager {



    enum class NAVIGATION_MODE {
        NORMAL
    }

    /**
     * Layout type for the Activity.
     */
    enum class LAYOUT_MODE {
        TITLE_IMAGE, WITHOUT_TITLE_IMAGE
    }

    /**
     * Listener told about a completed selection change, with the new fragment, the previous one
     * (may be null) and two tapp IDs.
     */
    interface OnPageChanged {
        /**
         * Called when a view has been selected.
         *
         * @param _current      The selected view
         * @param _last         The last selected view
         */
        fun onPageChanged(_current: Fragment, _last: Fragment?, _lastPosition: Int, _currentPosition: Int)
    }

    /**
     * When null, selections still update lastSelectedTappId, but nobody is notified.
     */
    protected var onPageChanged: OnPageChanged? = null

    /**
     * Tapp ID of the shown page; starts at 0 and is overwritten in closeChaynsLocation and
     * onPageSelectedNew before the listener is called.
     */
    var lastSelectedTappId:Int = 0
    abstract fun setFragmentsColorMode()
    abstract fun init(_activity: AppCompatActivity, _container: Int, _onPageChangeListener: OnPageChanged?)
    /**
     * Resolved through getFragmentNew on every access, so it follows lastSelectedTappId rather
     * than caching a fragment.
     */
    val currentFragment:Fragment?
        get() = getFragmentNew(lastSelectedTappId)
    val currentTappId:Int
        get() = lastSelectedTappId
    abstract fun clearNavigationManager()
    abstract fun getFragmentById(tappId:Int):Fragment?
    abstract fun clearAllFragments()
    abstract fun removeFragment(tappID:Int)
    abstract fun getAllFragments():List<Fragment>

    abstract fun getFragmentsList():SparseArray<Fragment>?

    abstract fun setFragmentNew(tappId:Int, show: Boolean):Fragment?
    protected abstract  fun getFragmentNew(tappId:Int):Fragment?
    abstract fun showHideChaynsLocationFragment(tappId:Int,show:Boolean)
    abstract  fun setChaynsLocationFragment(locationBundle : Bundle,show:Boolean):Fragment?
    abstract fun createChaynsLocation(locationBundle: Bundle): Fragment?
    abstract fun setChaynsStickyLocationFragment(locationBundle: Bundle, show: Boolean):Fragment?

    abstract val chaynsLocationFragment: ChaynsLocationFragment?
    abstract val openChaynsLocationFragment:ChaynsLocationFragment?
    protected abstract fun reattachFragment(currentFragment: Fragment)
    /**
     * closeChaynsLocation calls this with the default selectFirstTab of true.
     */
    abstract fun closeChaynsLocationFragment(tappID: Int, selectFirstTab:Boolean = true):Fragment?


    abstract fun detachFragment(fragment: Fragment)
    abstract val chaynsCodesWebView: ChaynsCodesWebView?
    abstract fun hideInfoCenterFragment()
    abstract val infoCenterTappId:Int

    /**
     * onPageSelectedNew reads this to decide whether tapping the general-group tapp closes the
     * location overlay or shows it.
     */
    abstract var isShowLocation:Boolean
    abstract fun showFragment(fragment: Fragment)
    abstract fun isChaynsLocationFragmentCreated(): Boolean

    /**
     * Acts only when the current fragment is a NewURLFragment with a web view; any other fragment
     * type is ignored.
     */
    fun onResume() {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            if (currentFragment.webView != null) {
                currentFragment.webView!!.facebookReload()
            }
        }
    }

    /**
     * Tells the page it has focus again and restarts the web view timers; onDestroy runs the same
     * pair of calls.
     */
    fun onRestart() {
        if (getFragmentNew(lastSelectedTappId) is NewURLFragment) {
            val currentFragment = getFragmentNew(lastSelectedTappId) as NewURLFragment?
            val webView = currentFragment!!.webView
            if (webView != null) {
                webView.chaynsWebView.tappVisibilityChanged("onFocus")
                webView.resumeTimers()
            }
        }
    }

    /**
     * Live geolocation is stopped only while GPS scanning is active, and the GEO_LOCATION callback
     * is removed so the page gets no further positions.
     */
    fun onBackground() {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            if (currentFragment.webView != null) {
                val urlFragmentNew = currentFragment as NewURLFragment
                if (urlFragmentNew.webView!!.chaynsWebView.isGPSScanning) {
                    urlFragmentNew.webView!!.chaynsWebView.stopLiveGeoLocation()
                    urlFragmentNew.webView!!.chaynsWebView.removeCallback(ChaynsWebViewCallback.GEO_LOCATION)
                }
            }
        }
    }

    /**
     * Runs in two steps: it marks a web tapp to load again when shown, then stores the current
     * tapp ID for any fragment type.
     */
    fun onStop() {
        var currentTab: Tab? = null
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            val urlFragment = currentFragment as NewURLFragment
            if (urlFragment.webView != null) {
                urlFragment.webView!!.chaynsWebView.tappVisibilityChanged()
                // The Tab travels in the fragment arguments under TAB_ARGS_PARCEL; the same key is
                // used by onDestroy, onStop's second step and createShortcut.
                val tapp = if (urlFragment.arguments == null) null else urlFragment.arguments!!.getParcelable<Tab>("TAB_ARGS_PARCEL")
                if (tapp != null) {
                    tapp.isLoadOnFirstShow = true
                    // The changed Tab is wrapped in a new Bundle and merged back with putAll under
                    // the same key, replacing the previous entry.
                    val updateTab = Bundle()
                    updateTab.putParcelable("TAB_ARGS_PARCEL", tapp)
                    if (urlFragment.arguments != null) {
                        urlFragment.arguments!!.putAll(updateTab)
                    }
                }
            }
        }
        // Saves the tappID under PREF_LAST_SELECTED_TAPP; nothing is written when the fragment has
        // no arguments or no Tab in them.
        if (currentFragment != null) {
            if (currentFragment.arguments != null) {
                currentTab = if (currentFragment.arguments == null) null else currentFragment.arguments!!.getParcelable<Tab>("TAB_ARGS_PARCEL")
            }
            if (currentTab != null) {
                Preferences.setPreference(SlitteApp.appContext, "PREF_LAST_SELECTED_TAPP", currentTab.tappID)
            }
        }
    }

    fun onDestroy() {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            val urlFragment = currentFragment as NewURLFragment
            val w = urlFragment.webView
            // Only a web view still attached to a window is touched; its Tab is flagged as not
            // loaded and load-on-first-show.
            if (w != null && w.isAttachedToWindow) {
                val currentTab = if (urlFragment.arguments == null) null else urlFragment.arguments!!.getParcelable<Tab>("TAB_ARGS_PARCEL")
                if (currentTab != null) {
                    currentTab.isUrlLoaded = false
                    currentTab.isLoadOnFirstShow = true
                }
                w.chaynsWebView.tappVisibilityChanged("onFocus")
                w.resumeTimers()
            }
        }
    }

    /**
     * Routes a scanner activity result to chaynsCodesWebView; the result is dropped when that view
     * does not exist.
     */
    fun onActivityResult(data: Intent?, addJSONParam: Any?) {
        val chaynsCodesWebView = chaynsCodesWebView
        if (chaynsCodesWebView == null) {
            return
        }
        // QR result case: the scanned string is passed on, with a GeoLocation only when the intent
        // carries one.
        if (data != null && data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
            var location: RequestGeoLocationCall.GeoLocation? = null
            if (data.hasExtra("INTENT_QR_GEO_LATITUDE")) {
                location = data.getSerializableExtra("INTENT_QR_GEO_LATITUDE") as RequestGeoLocationCall.GeoLocation
            }
            chaynsCodesWebView.fireQRCodeResult(data.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT), location, addJSONParam)
        } else if (data != null && data.hasExtra("INTENT_CC_ACTION_RESULT")) {
            // CC action case: both extras are parsed to JSON with gson, and the second value comes
            // from the intent rather than the addJSONParam argument.
            chaynsCodesWebView.fireQRCodeResult(CCAction.CCActionResultWrapper(
                    BaseUtil.gson.fromJson(data.getStringExtra("INTENT_CC_ACTION_RESULT"), JsonElement::class.java),
                    BaseUtil.gson.fromJson(data.getStringExtra("INTENT_ADDJSONPARAM_RESULT"), JsonElement::class.java)))
        } else {
            // Null data, or an intent with neither known extra, is reported as an empty result
            // with addJSONParam still attached.
            chaynsCodesWebView.fireQRCodeResult(null, null, addJSONParam)
        }
    }

    fun clearQRScannerCallback() {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            if (currentFragment.webView != null) {
                currentFragment.webView!!.clearQRScannerCallback()
            }
        }
    }

    /**
     * Returns true when web view history consumed the back press; false tells the caller to handle
     * it, including for non-web fragments.
     */
    fun onBackPressed(): Boolean {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment is NewURLFragment) {
            val webViewFragment = currentFragment as NewURLFragment
            if (webViewFragment.webView != null) {
                if (webViewFragment.webView!!.canGoBack()) {
                    webViewFragment.webView!!.goBack()
                    return true
                }
            }
        }
        return false
    }

    fun openChaynsLocation(bundle: Bundle, show: Boolean) {
        setChaynsLocationFragment(bundle, show)
    }

    /**
     * Dismisses the location overlay and returns to the given tapp, reporting the change through
     * onPageChanged.
     */
    fun closeChaynsLocation(tappId: Int) {
        // The old ID is captured first because lastSelectedTappId is overwritten below and the
        // previous fragment is looked up afterwards.
        val lastPos = lastSelectedTappId

        // A running scanner camera is stopped and stashed with false; selectTapp stashes with true
        // instead.
        if (TransparencyBarcodeScannerDialog.instance != null && TransparencyBarcodeScannerDialog.instance!!.isCameraStarted) {
            TransparencyBarcodeScannerDialog.instance?.stopCameraPreview()
            TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(false)
        }

        if (SlitteApp.isChaynsApp) {
            ChaynsScreenRecordingFactory.getInstance().setCurrentChaynsLocationWebview(null)
        }

        if (SlitteActivity.getInstance() != null) {
            SlitteActivity.getInstance()!!.setSelectedTabPosition(0)
        }

        // The tapp is looked up in TabManager, then among the activity's bottom tabs. If neither
        // knows it, the method returns, but the camera stop and the reset to tab position 0 above
        // have already happened.
        var tapp: Tab? = TabManager.getINSTANCE().getTapp(tappId)

        if (tapp == null && SlitteActivity.getInstance() != null) {
            tapp = SlitteActivity.getInstance()!!.getBottomTabById(tappId)
        }

        if (tapp == null) {
            return
        }

        if (SlitteApp.isChaynsApp) {
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.setToolbarBackgroundColor(true)
            }
        }

        if (WebDialogWrapper.instance != null) {
            WebDialogWrapper.instance!!.setWebViewDialogServerUrl()
        }

        lastSelectedTappId = tappId

        // Prefers the fragment returned by the subclass when closing the overlay and falls back to
        // the stored fragment; if both are null, no listener call is made.
        var fragment: Fragment? = closeChaynsLocationFragment(tappId)
        if (fragment == null) {
            fragment = getFragmentNew(tappId)
        }

        val lastFragment = getFragmentNew(lastPos)

        if (fragment != null) {
            onPageChanged?.onPageChanged(fragment, lastFragment, lastSelectedTappId, lastPos)
        }
    }

    /**
     * Selects a tapp, passing locationInfo to its web view as the URL query. A null tapp is
     * ignored.
     */
    fun selectTapp(tapp: Tab?, locationInfo: String?, refresh: Boolean) {
        if (tapp == null) return
        if (TransparencyBarcodeScannerDialog.instance != null && TransparencyBarcodeScannerDialog.instance!!.isCameraStarted) {
            // The camera is stashed only if the site view is visible or the tapp is one of the two
            // fixed IDs checked here.
            if ((SlitteActivity.getInstance() != null && SlitteActivity.getInstance()!!.isChaynsSiteViewVisible()) || tapp.tappID == -2 || tapp.tappID == 394940) {
                TransparencyBarcodeScannerDialog.instance?.stopCameraPreview()
                TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(true)
            }
        }

        var refreshFragment = refresh
        val fragment = getFragmentNew(tapp.tappID)
        // Fragments that are not web fragments, or that have no web view yet, skip all URL
        // handling and are simply selected.
        if (fragment !is NewURLFragment) {
            onPageSelectedNew(tapp.tappID)
            return
        }
        val webView = fragment.webView
        if (webView == null) {
            onPageSelectedNew(tapp.tappID)
            return
        }

        // Only in the chayns app and for the first tapp of the general group does the location
        // overlay logic run. An existing overlay is shown and the method returns, unless the site
        // view is visible with a non-sticky overlay; that overlay is closed and URL handling
        // continues. If no overlay exists yet, it is created hidden.
        if (SlitteApp.isChaynsApp) {
            if (tapp.tappID == TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.appContext!!.resources
                            .getInteger(R.integer.general_group_tappid)).tappID) {
                if (isChaynsLocationFragmentCreated()) {
                    if (SlitteActivity.getInstance() == null) {
                        showHideChaynsLocationFragment(tapp.tappID, true)
                        return
                    } else if (SlitteActivity.getInstance()!!.isChaynsSiteViewVisible() && chaynsLocationFragment != null) {
                        if (chaynsLocationFragment!!.isStickyLocation) {
                            showHideChaynsLocationFragment(tapp.tappID, true)
                            return
                        } else {
                            closeChaynsLocation(tapp.tappID)
                        }
                    } else {
                        showHideChaynsLocationFragment(tapp.tappID, true)
                        return
                    }
                } else {
                    showHideChaynsLocationFragment(tapp.tappID, false)
                }
            }
        }

        // A web view that has not loaded a URL is selected without rebuilding its address.
        if (webView.url == null) {
            onPageSelectedNew(tapp.tappID)
            return
        }

        // Any locationInfo forces a refresh even when refresh was false.
        refreshFragment = refreshFragment || locationInfo != null

        if (locationInfo != null) {
            webView.setAdditionalParams(locationInfo)
        } else {
            webView.setAdditionalParams("")
        }

        try {
            val uri = Uri.parse(webView.url)
            var params = locationInfo
            // One leading separator is dropped, so "?a=1&b=2" and "&a=1&b=2" both become
            // "a=1&b=2".
            if (params != null && (params.startsWith("?") || params.startsWith("&"))) {
                params = params.substring(1)
            }

            val b = Uri.Builder().scheme(uri.scheme).authority(uri.authority).path(uri.path).encodedQuery(params).fragment(uri.fragment)
            val url = b.build()

            // When the web view's tapp action callback takes the URL, the tapp's stored URL
            // parameter is removed; otherwise the force-reload flag for the next load is set from
            // refreshFragment.
            val isLoadedWithTappAction = webView.executeTappActionCallBack(url)
            if (!isLoadedWithTappAction) {
                webView.setForceReloadOnNextLoad(refreshFragment)
            } else {
                SlitteApp.removeTappURLParam(tapp.tappID)
            }
            onPageSelectedNew(tapp.tappID)

            // The reload comes after selection and only when location info was given and the tapp
            // action did not handle it.
            if (!isLoadedWithTappAction && locationInfo != null) {
                    webView.reload()
            }
        } catch (e: Exception) {
            // If parsing or rebuilding throws, the tapp is still selected so the tab switch is not
            // lost.
            onPageSelectedNew(tapp.tappID)
            e.printStackTrace()
        }
    }

    /**
     * Updates lastSelectedTappId and notifies the listener. The chayns app gets the fragment from
     * setFragmentNew(show = true); otherwise the location fragment is used. Either way it falls
     * back to getFragmentNew when that is null.
     */
    protected fun onPageSelectedNew(tappId:Int){
        val lastPos = lastSelectedTappId
        var tapp: Tab? = TabManager.getINSTANCE().getTapp(tappId)
        if (tapp == null && SlitteActivity.getInstance() != null) {
            tapp = SlitteActivity.getInstance()!!.getBottomTabById(tappId)
        }

        if (tapp == null) {
            return
        }

        // Set before setFragmentNew runs, so subclass code reading currentTappId already sees the
        // new selection.
        lastSelectedTappId = tappId

        var current:Fragment?
        current = if (SlitteApp.isChaynsApp) {
            setFragmentNew(tappId, true)
        } else {
            chaynsLocationFragment
        }
        if (current == null) {
            current =  getFragmentNew(tappId)
        }

        // Outside the chayns app, the previous fragment reported is the location fragment rather
        // than the last tapp's fragment.
        val last:Fragment? = if (SlitteApp.isChaynsApp) {
            getFragmentNew(lastPos)
        } else {
            chaynsLocationFragment
        }

        // For the general-group tapp with an existing overlay, a visible overlay is closed through
        // closeChaynsLocation, which notifies the listener itself; otherwise it is shown. Both
        // paths return before the listener call below.
        if (SlitteApp.isChaynsApp) {
            if (tapp.tappID == TabManager.getINSTANCE().findFirstTappInGroup(SlitteApp.appContext!!.resources
                            .getInteger(R.integer.general_group_tappid)).tappID) {

                if (isChaynsLocationFragmentCreated()) {
                    if (isShowLocation) {
                        closeChaynsLocation(tapp.tappID)
                    } else {
                        showHideChaynsLocationFragment(tapp.tappID, true)
                    }
                    return
                } else {
                    showHideChaynsLocationFragment(tapp.tappID, false)
                }
            }
        }

        if (current != null && onPageChanged != null) {
            onPageChanged?.onPageChanged(current, last, lastSelectedTappId, lastPos)
        }

    }

    /**
     * Stores or clears the action bar web button data for a tab, but only when that tab's web view
     * carries an equal Tab as its tag; a null holder removes the entry.
     */
    fun onSaveWebButton(_tab: Tab?, _dataHolder: ActionBarWebButtonManager.WebButtonDataHolder?) {
        if (_tab == null) {
            return
        }

        val currentFragment = getFragmentNew(_tab.tappID)
        if (currentFragment is NewURLFragment) {
            if (currentFragment.webView != null) {
                if (currentFragment.webView!!.tag is Tab && currentFragment.webView!!.tag as Tab == _tab) {
                    if (_dataHolder != null) {
                        ActionBarWebButtonManager.getInstance().putItem(_tab.tappID, _dataHolder)
                    } else {
                        ActionBarWebButtonManager.getInstance().removeItem(_tab.tappID)
                    }
                    SlitteActivity.getInstance()?.showCaptionButton()
                }
            }
        }
    }

        /**
     * Enable or disable the pull-to-refresh
     *
     * @param on true if the pull-to-refresh should be enable
     */
    fun pullToRefresh(on: Boolean, webviewType: ChaynsUIFactory.WebviewType?, tappId: Int) {
        // For the location web view, the fragment comes from the overlay or from the fragment
        // registered under the david3_tappid resource value.
        if (webviewType === ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW) {
            var chaynsLocationFragment = this.chaynsLocationFragment
            if (chaynsLocationFragment == null) {
                chaynsLocationFragment = getFragmentById(SlitteApp.appContext!!.resources
                        .getInteger(R.integer.david3_tappid)) as ChaynsLocationFragment?
            }
            val swipeRefreshLayout = chaynsLocationFragment?.swipeRefreshLayout

            if (swipeRefreshLayout != null) {
                // The change is posted to the view's queue; a NullPointerException there is logged
                // with the requested state instead of thrown.
                swipeRefreshLayout.post {
                    try {
                        swipeRefreshLayout.setEnabled(on)
                    } catch (e: NullPointerException) {
                        Log.e(TAG, e, "NullPointerException in pullToRefresh()", LogData().add("on", on))
                    }
                }
            }
        } else {
            // Other web view types use the fragment for the given tappId, which need not be the
            // selected one.
            val currentFragment = getFragmentById(tappId)
            Log.d("pullToRefresh: ", on.toString() + ", webviewType: " + webviewType + ", TappId: " + tappId)
            if (currentFragment is NewURLFragment) {
                if (currentFragment.refreshableView != null) {
                    currentFragment.refreshableView!!.post { (currentFragment as NewURLFragment).refreshableView!!.isEnabled = on }
                }
            }
        }
    }

    /**
     * Check if the current page has the pull-to-refresh enabled
     *
     *
     * @return true if the pull to refresh is enable.
     */
    val isPTREnabled: Boolean
        get() {
            // Reports the fragment's refreshableViewEnabled flag; it is false for non-web
            // fragments or those without a refreshable view.
            val currentFragment = getFragmentNew(lastSelectedTappId)
            if (currentFragment is NewURLFragment) {
                if (currentFragment.refreshableView != null) {
                    val urlFragmentNew = currentFragment as NewURLFragment
                    return urlFragmentNew.refreshableViewEnabled
                }
            }
            return false
        }

    /**
     * Builds a home-screen shortcut from the current fragment's Tab argument; nothing happens when
     * that Tab is missing.
     */
    fun createShortcut() {
        val currentFragment = getFragmentNew(lastSelectedTappId)
        if (currentFragment != null && (if (currentFragment == null) null else currentFragment.arguments) != null) {
            val currentTab = if ((if (currentFragment == null) null else currentFragment.arguments) == null) null else if (currentFragment == null) null else currentFragment.arguments!!.getParcelable<Tab>("TAB_ARGS_PARCEL")
            if (currentTab != null) {
                ShortcutBuilder.createShortcut(currentTab)
            }
        }
    }

    /**
     * Returns true only after ExclusiveActivity was started with the Tab under INTENT_EXTRA_TAPP.
     * Null input, a non-EXCLUSIVE view mode or a failed start all give false.
     */
    fun startExclusiveView(_activity: Activity?, _tapp: Tab?): Boolean {
        if (_activity == null || _tapp == null) {
            return false
        }
        if (_tapp.layoutOptions.viewMode == LayoutOptions.ViewModes.EXCLUSIVE) {
            try {
                val intent = Intent(_activity, ExclusiveActivity::class.java)
                intent.putExtra("INTENT_EXTRA_TAPP", _tapp)
                _activity.startActivity(intent)
                return true
            } catch (e: Exception) {
            }

        }
        return false
    }

    companion object {
        private const val TAG = "BaseNavigationManager"
        /**
         * Exposes NormalNavigationManager's instance under the base type, and static from Java
         * callers.
         */
        @JvmStatic
        val INSTANCE: BaseNavigationManager = NormalNavigationManager.INSTANCE
    }
}
