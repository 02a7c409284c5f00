/*
 * Implements UIFactory by turning each page request into an action on the activity that hosts the
 * given IChaynsWebView. Most methods check the host's concrete type and skip any activity types
 * they do not handle. Page callbacks are stored on the web view under ChaynsWebViewCallback keys,
 * and the web view fires them later. Setting a null callback, or passing false, removes the key
 * again. Shared state lives outside this class: SlitteApp's saved orientation, the static
 * instances of SlitteActivity, IntercomThreadActivity and the managers, and Preferences.
 */
package com.Renrivo.android.slitte.web.call

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall
import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.PlayPromotionCall
import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall
import com.Renrivo.android.chayns.calls.action.general.ScanDocumentCall
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.chayns.calls.action.general.SetCurrentPromotionSettingsCall
import com.Renrivo.android.chayns.calls.action.general.ShowToast
import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader
import com.Renrivo.android.chayns.calls.factories.UIFactory
import com.Renrivo.android.extensions.requestCameraPermission
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.BaseFragmentWebActivity
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.documentscanner.DocumentScannerActivity
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.widgets.CustomToast
import com.google.gson.Gson
import com.renrivo.javaLogger.Log

/**
 * One factory is tied to one web view. The webviewType is only read by the pull-to-refresh
 * methods, which pass it to SlitteActivity so it knows which web view the setting belongs to.
 */
class ChaynsUIFactory(private val webView: IChaynsWebView, private val webviewType: WebviewType) : UIFactory {

    /**
     * The numeric type code is not read in this class; only the constants themselves are passed
     * on.
     */
    enum class WebviewType(val type: Int) {
        MAIN_WEBVIEW(0),
        CHAYNSLOCATION_WEBVIEW(1)
    }

    /**
     * Posted to the UI thread because onBackPressed must run there. TobitLoginActivity gets its
     * own onBackPressedCall instead of the default back handling.
     */
    override fun onBackButtonPressed() {
        webView.activity.runOnUiThread(Runnable {
            if (webView.activity is TobitLoginActivity) {
                (webView.activity as TobitLoginActivity).onBackPressedCall()
            } else {
                webView.activity.onBackPressed()
            }
        })
    }

    override fun disableSwipeBackGesture(callback: Callback<Void>, disable: Boolean) {
        // With disable true, a DISABLE_BACK_NAVIGATION callback is registered that notifies the
        // page with null and ignores the web view's argument. With false, that key is removed.
        if (disable) webView.setCallback(
            ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION
        ) { o: Any? -> callback.callback(null) } else webView.removeCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)
    }

    override fun registerBackButtonClick(callback: Callback<Void>) {
        // The registration stays until unregisterBackButtonClick removes the same BACK_BUTTON key.
        webView.setCallback(ChaynsWebViewCallback.BACK_BUTTON) { o: Any? -> callback.callback(null) }
    }

    override fun registerRefreshRequest(callback: Callback<Void>?) {
        // A null callback unregisters the refresh listener; any other callback registers it under
        // REFRESH_REQUESTED.
        if (callback == null) webView.removeCallback(ChaynsWebViewCallback.REFRESH_REQUESTED) else webView.setCallback(ChaynsWebViewCallback.REFRESH_REQUESTED) { o: Any? ->
            callback.callback(
                null
            )
        }
    }

    override fun forceRerenderWebview() {
        webView.activity.runOnUiThread(Runnable {
            // Only SlitteActivity and BaseFragmentWebActivity can re-render; for other host types
            // this call has no effect.
            when (webView.activity) {
                is SlitteActivity -> {
                    (webView.activity as SlitteActivity?)!!.forceReRenderWebview()
                }
                is BaseFragmentWebActivity -> {
                    (webView.activity as BaseFragmentWebActivity?)!!.forceRerenderWebview()
                }
            }
        })
    }

    override fun unregisterBackButtonClick() {
        webView.removeCallback(ChaynsWebViewCallback.BACK_BUTTON)
    }

    override fun enablePTR(enabled: Boolean) {
        val activity = webView.activity
        when (activity) {
            is SlitteActivity -> {
                // SlitteActivity keeps pull-to-refresh per tapp and per webview type. The tapp id
                // comes from the web view's tab, or from TabManager's current tapp when the tab is
                // null.
                val tab = webView.tab
                val id = tab?.tappID ?: TabManager.getINSTANCE().currentTappId
                activity.pullToRefresh(
                    enabled,
                    webviewType, id
                )
            }
            is BaseFragmentWebActivity -> {
                // The BaseFragmentWebActivity and IntercomThreadActivity hosts only take the
                // enabled flag.
                activity.pulltoRefresh(enabled)
            }
            is IntercomThreadActivity -> {
                activity.pullToRefresh(enabled)
            }
        }
    }

    override fun isPTREnabled(): Boolean {
        return try {
            // The lookup order mirrors enablePTR. Any other host falls back to
            // BaseNavigationManager's global flag.
            when (val activity = webView.activity) {
                is SlitteActivity -> {
                    activity.isPTREnabled(webviewType)
                }
                is BaseFragmentWebActivity -> {
                    activity.isPTREnabled
                }
                else -> {
                    // With no BaseNavigationManager instance, the answer is false.
                    val baseNavigationManager = BaseNavigationManager.INSTANCE ?: return false
                    baseNavigationManager.isPTREnabled
                }
            }
        } catch (e: Exception) {
            // Any exception during the lookup is logged and answered with false, so the page
            // always gets a Boolean.
            e.printStackTrace()
            Log.e(TAG, e, "isPTREnabled")
            false
        }
    }

    override fun showWaitCursor(
        show: Boolean, timeout: Long?, text: String?,
        progress: Int?, progressText: String?, disappearTimeout: Long
    ) {
        // Wait cursors exist only on BaseFragmentActivity; other hosts ignore both show and hide.
        if (webView.activity !is BaseFragmentActivity) return
        val activity = webView.activity as BaseFragmentActivity
        if (show) {
            activity.showWaitCursor(timeout, text, progress, progressText)
        } else {
            // Hiding is posted to the main looper 20 ms later, while showing runs at once on the
            // calling thread. disappearTimeout is passed on to hideWaitCursor.
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                activity.hideWaitCursor(
                    disappearTimeout
                )
            }, 20)
        }
    }

    override fun showCaptionButton(name: String, callback: Callback<Void>?) {
        // Passing a name and callback installs the caption button; hideCaptionButton below clears
        // it by passing nulls for both.
        webView.initNewURLTabCaptionButton(name, callback)
    }

    override fun hideCaptionButton() {
        webView.initNewURLTabCaptionButton(null, null)
    }

    override fun setScreenOrientation(orientation: Int) {
        // The value is an Android requested-orientation constant, applied directly to the host
        // activity.
        webView.activity.requestedOrientation = orientation
    }

    override fun getScreenOrientation(): Int {
        return webView.activity.requestedOrientation
    }

    override fun getSavedScreenOrientation(): Int {
        // This saved orientation is a static field on SlitteApp. It is shared by every factory and
        // is separate from the activity's current requested orientation.
        return SlitteApp.currentScreenOrientation
    }

    override fun saveScreenOrientation(orientation: Int) {
        SlitteApp.currentScreenOrientation = orientation
    }

    override fun toggleTitleImage(show: Boolean) {
        // The flag is inverted: show=true calls setHideTitleImage(false). This only happens when
        // the host is a SlitteActivity.
        if (webView.activity is SlitteActivity) webView.tab.setHideTitleImage(!show)
    }

    override fun playPromotion(
        id: String,
        prepare: Boolean,
        loop: Boolean,
        isVideo: Boolean,
        callback: Callback<PlayPromotionCall.PlayPromotionRetValue>
    ) {
    }

    override fun setCurrentPromotionSettings(
        backgroundColor: String,
        animation: SetCurrentPromotionSettingsCall.PromotionAnimation,
        promotions: ArrayList<SetCurrentPromotionSettingsCall.PromotionItem>,
        forceDownload: Boolean,
        callback: Callback<SetCurrentPromotionSettingsCall.PromotionRetValue>
    ) {
    }

    override fun removeOldPromotion(callback: Callback<Void>) {
    }

    override fun showFABButton(
        text: String?, textSize: Int, icon: String?, color: String?, colorText: String?,
        progress: UpdateFloatingActionButtonCall.Progress?, position: UpdateFloatingActionButtonCall.FAB_POSITION,
        animationTimeout: Int, callback: Callback<Void>, badge: String?
    ) {
        // The web view's FAB click is forwarded to the page as callback(null).
        webView.showFabButton(
            text,
            textSize,
            icon,
            color,
            colorText,
            progress,
            position,
            animationTimeout,
            { callback.callback(null) },
            badge
        )
    }

    override fun hideFABButton() {
        webView.hideFabButton()
    }

    override fun setKeepScreenOn(keepScreenOn: Boolean) {
        // Applied 2000 ms later on the main thread. Each call schedules its own change, so rapid
        // toggles take effect in call order after the delay.
        Handler(Looper.getMainLooper()).postDelayed(
            Runnable { webView.setKeepScreenOn(keepScreenOn) },
            2000
        )
    }

    override fun showAppInfo() {
        // Opens the system app-details settings screen for this app, for example the uri
        // "package:<packageName>". This is done only when the host is a SlitteActivity.
        if (webView.activity is SlitteActivity) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri: Uri = Uri.fromParts("package", webView.activity.packageName, null)
            intent.data = uri
            webView.activity.startActivity(intent)
        }
    }

    override fun geoLocationRequest(showAppInfo: Boolean, requestPermission: Boolean, callback: Callback<Boolean>) {
        // Non-SlitteActivity hosts return without ever invoking the callback.
        if (webView.activity !is SlitteActivity) return
        val locationPermission =
            ContextCompat.checkSelfPermission(webView.activity, Manifest.permission.ACCESS_FINE_LOCATION)
        val ccLocationPermission =
            ContextCompat.checkSelfPermission(webView.activity, Manifest.permission.ACCESS_COARSE_LOCATION)
        // True is answered at once only if both fine and coarse location are already granted; one
        // of them alone is not enough.
        if (locationPermission == PackageManager.PERMISSION_GRANTED && ccLocationPermission == PackageManager.PERMISSION_GRANTED) {
            callback.callback(true)
            return
        }
        // Without permission to ask, a missing grant is reported as false straight away.
        if (!requestPermission) {
            callback.callback(false)
            return
        }
        PermissionManager.checkPermission(
            webView.activity,
            PermissionManager.PERMISSIONS.LOCATION,
            true
        ) { aBoolean ->
            if (aBoolean) {
                callback.callback(true)
                return@checkPermission
            }
            // A denial where the user can still be asked again just reports false. Only the
            // never-show-again case may open the app settings first.
            if (!PermissionManager.isGeoNeverShowAgain) {
                callback.callback(false)
                return@checkPermission
            }
            if (showAppInfo) {
                this.showAppInfo()
            }
            callback.callback(false)
        }
    }

    override fun storageRequest(showAppInfo: Boolean, callback: Callback<Int?>) {
        // As with location, the callback is never invoked when the host is not a SlitteActivity.
        if (webView.activity !is SlitteActivity) return
        PermissionManager.checkPermission(
            webView.activity,
            PermissionManager.PERMISSIONS.STORAGE
        ) { aBoolean ->
            if (aBoolean) {
                // Result codes: 1 means granted. 3 means Android would show a rationale for
                // neither storage permission, which includes the case where the user chose not to
                // be asked again. 2 means a rationale applies to at least one of them.
                callback.callback(1)
                return@checkPermission
            }
            val readStorage = ActivityCompat.shouldShowRequestPermissionRationale(
                webView.activity,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            val writeStorage = ActivityCompat.shouldShowRequestPermissionRationale(
                webView.activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            if (!readStorage && !writeStorage) {
                callback.callback(3)
            } else {
                callback.callback(2)
            }
            // The settings screen opens after the callback has been answered, for both code 2 and
            // code 3.
            if (showAppInfo) this.showAppInfo()
        }
    }

    override fun registerSetAdminSwitch(callback: Callback<Int?>?) {
        if (callback == null) {
            webView.removeCallback(ChaynsWebViewCallback.ADMIN_SWITCH)
            return
        }
        // The switch value from the web view is passed through unchanged as the Int result.
        webView.setCallback(
            ChaynsWebViewCallback.ADMIN_SWITCH,
            IValueCallback { valueChangedVal: Int ->
                callback.callback(valueChangedVal)
            })
    }

    override fun showInteractionIndicator(
        duration: Int, delay: Int, resetOnInteraction: Boolean, foregroundColor: String, backgroundColor: String,
        callback: Callback<Void>
    ) {
    }

    override fun hideInteractionIndicator() {
    }

    override fun setSettingsRadio(
        fadeDurationMs: Int,
        fadeType: Int,
        fadeRateMs: Int,
        streamUrl: String,
        volume: Float,
        reconnectTimeMs: Int,
        timeoutMs: Int
    ) {
    }

    override fun requestPermission(permission: RequestPermissionCall.PERMISSIONS, callback: Callback<Boolean?>) {
        if (webView.activity !is SlitteActivity) return
        // The let only scopes the callback; the result from PermissionManager, which may be null,
        // is forwarded as is.
        callback.let {
            PermissionManager.checkPermissionRequest(
                webView.activity, permission
            ) { validVal: Boolean? -> it.callback(validVal) }
        }
    }

    override fun isPermissionGranted(
        permission: IsPermissionGrantedCall.PERMISSIONS?,
        callback: Callback<IsPermissionGrantedCall.IsPermissionGrantedCallResponse>?
    ) {
        // Any null input returns silently, so the page gets no response in that case.
        if (permission == null || callback == null || webView.activity == null) return
        PermissionManager.isPermissionAlreadyGranted(
            webView.activity, permission.value
        ) { response: IsPermissionGrantedCall.IsPermissionGrantedCallResponse? -> callback.callback(response) }
    }

    override fun startInternalActivity(activityNo: Int) {
        if (webView.activity is SlitteActivity) {
            // activityNo is an ordinal into SlitteActivity.ACTIVITIES. A negative or too-large
            // number throws ArrayIndexOutOfBoundsException. The start goes through the static
            // SlitteActivity.instance rather than webView.activity.
            val activity: SlitteActivity.ACTIVITIES =
                SlitteActivity.ACTIVITIES.values().get(activityNo)
            SlitteActivity.instance!!.startInternalActivity(activity)
        }
    }

    override fun startScreenBlinker(
        enabled: Boolean,
        pattern: ArrayList<Int>,
        count: Int,
        color: String,
        callback: Callback<Any>
    ) {
        try {
            // Outside the chayns app, and on every early return below, the callback is not called.
            if (!SlitteApp.isChaynsApp) return
            if (webView.activity is SlitteActivity) {
                val screenBlinkManager =
                    (webView.activity as SlitteActivity).screenBlinkManager
                if (screenBlinkManager == null) {
                    Log.w(TAG, "startScreenBlinker, screenBlinkManager is null")
                    return
                }
                screenBlinkManager.startScreenBlinker(enabled, pattern, count, color, callback)
            } else {
                Log.w(TAG, "startScreenBlinker, webview activity is not slitteActivity")
            }
        } catch (ex: Exception) {
            // Exceptions are logged and swallowed, so a failure never reaches the web bridge.
            Log.e(TAG, ex, "startScreenBlinker error")
        }
    }

    override fun getRadioInfo(callback: Callback<GetRadioInfoCall.GetRadioInfoRetValue?>) {
        // The listener is registered before the source check, so later RADIO_INFO_CHANGED updates
        // still reach the page. It stays registered even when the no-source answer below is
        // returned.
        webView.setCallback(
            ChaynsWebViewCallback.RADIO_INFO_CHANGED,
            IValueCallback { value: GetRadioInfoCall.GetRadioInfoRetValue ->
                callback.callback(value)
            })
        val streamURL: String? =
            Preferences.getPreference(SlitteApp.appContext, "PREF_PLAYBACK_CONTROL_STREAMURL", null)
        // A source counts as present if either the saved playback preference or SettingsManager's
        // streamURL is set.
        if (streamURL == null && SettingsManager.getINSTANCE(webView.activity)
                .streamURL == null
        ) {
            // The error is reported with status 1 and the text "no radio source".
            callback.callback(GetRadioInfoCall.GetRadioInfoRetValue(null, 1, "no radio source"))
            return
        }
        // The service is asked for info through the RADIO_INFO action, with "info" in the
        // stream-URL extra. The reply is expected to come back via RADIO_INFO_CHANGED.
        val audioStreamService = Intent(webView.activity, AudioStreamService::class.java)
        audioStreamService.action = "com.Renrivo.android.slitte.RADIO_INFO"
        audioStreamService.putExtra("INTENT_EXTRA_STREAM_URL", "info")
        webView.activity.startService(audioStreamService)
        // This records in the service manager that AudioStreamService has been started.
        SingletonServiceManager.audioStreamService = true
    }

    override fun showTutorial(scannerBounceInterval: Long?, showNoSitesView: Boolean?) {
        // Each non-null argument is applied on its own. Both null means there is nothing to do, so
        // the method returns before the app and host checks.
        if (scannerBounceInterval == null && showNoSitesView == null) {
            return
        }
        if (!SlitteApp.isChaynsApp) {
            return
        }
        val slitteActivity = webView.activity as? SlitteActivity ?: return
        if (showNoSitesView != null) {
            slitteActivity.setShowNoSitesView(showNoSitesView, true)
        }
        if (scannerBounceInterval != null) {
            slitteActivity.setQrScannerBounceInterval(scannerBounceInterval, true)
        }
    }

    override fun orientationListener(
        interval: Int, ongoing: Boolean,
        callback: Callback<OrientationListenerCall.OrientationInfo>?
    ) {
        // Only SlitteActivity can deliver orientation updates; other hosts never call the
        // callback.
        if (webView.activity is SlitteActivity) {
            (webView.activity as SlitteActivity).orientationListener(
                interval,
                ongoing,
                callback
            )
        }
    }

    override fun setBottomTapps(
        tapps: ArrayList<Tapp>,
        selectedTapId: Int,
        iconStyle: SetBottomTappsCall.IconStyle
    ) {
        // The bottom navigation exists only on SlitteActivity, so other hosts ignore the tapp
        // list.
        if (webView.activity is SlitteActivity) {
            (webView.activity as SlitteActivity).setBottomNavigationItems(
                tapps,
                selectedTapId,
                iconStyle
            )
        }
    }

    override fun openSettingsActivity(callback: Callback<Boolean?>) {
        if (webView.activity is SlitteActivity) {
            // Ordinal 0 of ACTIVITIES is the one started here. The callback is answered true only
            // on a SlitteActivity host and is not called otherwise.
            val settingsType: SlitteActivity.ACTIVITIES = SlitteActivity.ACTIVITIES.values()[0]
            SlitteActivity.instance!!.startInternalActivity(settingsType)
            callback.callback(true)
        }
    }

    override fun openCommunicationActivity(
        viewId: String, url: String?, replace: Boolean, header: IntercomHeader?,
        shadowVisibleOnScroll: Boolean, onViewChange: String?, onBackClick: String?,
        callback: Callback<String?>, customContent: Any?
    ) {
        // If serialization throws, jsonBuilder becomes null and CUSTOM_CONTENT is left out of the
        // bundle.
        val jsonBuilder: String? = try {
            Gson().toJson(customContent)
        } catch (e: Exception) {
            null
        }
        var bundle: Bundle

        bundle = Bundle()
        // These keys form the bundle that IntercomThreadActivity reads for the view's id, url,
        // header, shadow, script hooks, icon and stack-replace flag.
        bundle.putString(IntercomThreadActivity.VIEW_ID, viewId)
        bundle.putString("VIEW_URL", url)
        bundle.putParcelable("INTERCOM_HEADER", header)
        bundle.putBoolean("SHADOW_VISIBLE", shadowVisibleOnScroll)
        bundle.putString("ON_VIEW_CHANGE", onViewChange)
        bundle.putString("ON_BACK", onBackClick)
        val tappIcon: String? = webView.tab.icon
        bundle.putString("TAPP_ICON", tappIcon)
        bundle.putBoolean("REPLACE_STACK", replace)
        // The close listener is registered before any branch runs. It therefore stays set even
        // when neither host branch below starts or updates a view.
        webView.setCallback(
            ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW,
            IValueCallback { value: String -> callback.callback(value) })
        if (jsonBuilder != null) {
            bundle.putString("CUSTOM_CONTENT", jsonBuilder)
        }
        // From the main activity, a new communication activity is simply started with the bundle.
        if ((webView.activity is SlitteActivity) && SlitteActivity.instance != null) {
            SlitteActivity.instance!!.startIntercomActivity(bundle)
        } else if (webView.activity is IntercomThreadActivity) {
            // Visible here means the existing IntercomThreadActivity instance is at least RESUMED.
            var communicationActivityIsVisible = false
            if (IntercomThreadActivity.instance != null) {
                communicationActivityIsVisible =
                    IntercomThreadActivity.instance!!.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            }
            // If it is not in the foreground, the bundle goes to a fresh start through
            // SlitteActivity, and WV_TAG and POP_BACKSTACK are never added.
            if (!communicationActivityIsVisible && SlitteActivity.instance != null) {
                //IntercomThreadActivity is not in the foreground, so start it from SlitteActivity
                SlitteActivity.instance!!.startIntercomActivity(bundle)
                return
            }
            //update the bundle data of the existing IntercomThreadActivity
            var wvTag: Tab? = null
            // WV_TAG is only added when the web view's tag really is a Tab; any other tag is left
            // out.
            if (webView.tag is Tab) {
                wvTag = webView.tag as Tab
                bundle.putParcelable("WV_TAG", wvTag)
            }
            // POP_BACKSTACK is set only in the update path, where an existing
            // IntercomThreadActivity takes the bundle.
            bundle.putBoolean("POP_BACKSTACK", true)

            // If there is no IntercomThreadActivity instance, the bundle is not applied or stored
            // anywhere.
            if (IntercomThreadActivity.instance != null) {
                // With an expired web token, the visible activity is not updated; the bundle is
                // only stored in SlitteActivity for later use.
                if (LoginManager.instance != null && LoginManager.instance!!.isWebTokenExpired) {
                    //web token expired, only remember the bundle in SlitteActivity
                    if (SlitteActivity.instance != null) SlitteActivity.instance!!.setLastIntercomBundle(bundle)
                } else {
                    //IntercomThreadActivity already open, just update the view/urlstack
                    IntercomThreadActivity.instance!!.setBundle(bundle, true)
                    //remember the bundle in SlitteActivity as well
                    if (SlitteActivity.instance != null) SlitteActivity.instance!!.setLastIntercomBundle(bundle)
                }
            }
        }
    }

    override fun showToast(
        title: String?,
        description: String?,
        linkText: String?,
        icon: String?,
        type: ShowToast.ToastTypes,
        showDurationBar: Boolean,
        showCloseIcon: Boolean,
        permanent: Boolean,
        show: Boolean,
        duration: Long,
        callback: String?,
        onCloseCallback: String?
    ) {
        // No toast is shown when the host is null or when both title and description are empty.
        if (webView.activity == null) return
        if (TextUtils.isEmpty(description) && TextUtils.isEmpty(title)) return
        var iCallback: ICallback? = null
        // The callback strings are names of page functions. For example, callback "onToastClick"
        // runs "onToastClick()" through evaluateJavascript on the UI thread when the toast fires
        // it.
        if (callback != null) {
            iCallback = ICallback {
                webView.activity.runOnUiThread(Runnable {
                    webView.evaluateJavascript(
                        callback + "()", null
                    )
                })
            }
        }
        // The close hook works like the click hook. Either one stays null when no function name
        // was given.
        var onCloseCallbackNative: ICallback? = null
        if (onCloseCallback != null) {
            onCloseCallbackNative = ICallback {
                webView.activity.runOnUiThread(Runnable {
                    webView.evaluateJavascript(
                        onCloseCallback + "()", null
                    )
                })
            }
        }
        // The seventh argument is always false here, whatever the page sent.
        CustomToast.getCustomToast(webView.activity)
            .setCustomToast(
                title,
                description,
                linkText,
                icon,
                type,
                showDurationBar,
                false,
                showCloseIcon,
                permanent,
                show,
                duration,
                iCallback,
                onCloseCallbackNative
            )
    }

    override fun enableOfflineSnackbar(enabled: Boolean) {
    }

    override fun setDisplayBrightness(integer: Int) {
    }

    override fun scanDocument(
        uploadToPrivateChaynsSpace: Boolean,
        directExport: ScanDocumentCall.DirectExport?,
        callback: Callback<String>
    ) {
        // Camera permission is requested first. On denial, the lambda returns without invoking the
        // callback.
        val activity: Activity = webView.activity
        activity.requestCameraPermission { granted: Boolean ->
            if (!granted) {
                return@requestCameraPermission
            }

            // The host is read again inside the permission result, and the scanner launches only
            // for a BaseFragmentActivity. It receives the web view and callback so it can deliver
            // the upload result itself.
            val baseFragmentActivity = webView.activity as? BaseFragmentActivity
            if(baseFragmentActivity != null) {
                DocumentScannerActivity.launchWithUpload(
                    baseFragmentActivity,
                    webView, uploadToPrivateChaynsSpace, directExport, callback
                )
            }
        }
    }

    companion object {
        /**
         * The log tag used by the Log.w and Log.e calls in this class.
         */
        private const val TAG = "ChaynsUIFactory"
    }
}
