/*
 * Hosts a web-based dialog in a ChaynsWebView that is inflated from a layout, attached over the
 * activity's content view and fed JSON content through JavaScript. createWebDialog is the entry
 * point: it stores the callback and content, decides whether the existing view can be reused, and
 * then checkETagHeader's HEAD request leads either to building the view (setupWebView) or to
 * pushing content into the already loaded page (showWebDialog). When a page finishes loading,
 * DialogWebViewClient shows the dialog if showOnFinishLoading is set, and LoadChecker reloads the
 * page when the script environment reports undefined. Dismissal, back presses and keyboard events
 * arrive through direct calls and EventBus subscriptions and share the flags dismissed, resetted,
 * closedTooSoon and webDialogShown, while a result reaches the caller at most once through
 * webDialogCallback, which is cleared after use.
 */
package com.Renrivo.android.slitte.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.events.OnShowWebDialogEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData
import java.io.IOException
import java.util.Locale
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

/**
 * Handles web dialogs that are shown in a web view over the activity's content.
 */

class WebDialog(val id: Int, val xmlLayout: Int) {

    private val TAG = WebDialog::class.java.name

    /**
     * Bound to the creating thread's looper, with the main looper as fallback because
     * Looper.myLooper() is null on threads without a loop; it only carries the posted reset of the
     * closed-too-soon window, so removeCallbacksAndMessages in dismissWebViewDialog cancels
     * exactly that reset.
     */
    private val checkClosedHandler: Handler

    /**
     * Set in createWebDialog when the activity class differs from the previous one; a true value
     * forces a full rebuild because the old views belong to the previous activity.
     */
    private var newActivity = false
    private var dismissed: Boolean = false
    private var resetted: Boolean = false
    /**
     * closedTooSoon is true for 200 ms after each createWebDialog; every dismissal inside that
     * window increments closedTooSoonCounter, and a count of 2 or more makes the next
     * createWebDialog rebuild the web view.
     */
    private var closedTooSoon: Boolean = false
    private var closedTooSoonCounter: Int = 0
    private var isKeyboardOpen: Boolean = false
    /**
     * -1 means no saved margin; otherwise it holds the container's bottom margin from before the
     * keyboard opened, so it can be restored when the keyboard hides.
     */
    private var currentBottomMargin = -1

    private var webDialogShown: Boolean = false

    /**
     * Becomes true at the end of setupWebView even if that method threw; until then
     * checkReloadOnRenewToken does nothing.
     */
    private var isInitialized = false

    private var webDialogServerUrl: String? = null
    private var webDialogCallback: Callback<JsonObject>? = null
    private var mPostMessageCallback: Callback<String>? = null
    private var webDialogContent: Any? = null
    /**
     * When true, onPageFinished calls showWebDialog; it is set when a first URL is assigned and
     * cleared whenever a token reload or URL change starts its own load.
     */
    private var showOnFinishLoading = false
    private var rootView: ViewGroup? = null

    private var mActivity: Activity? = null
    private var vWebDialog: View? = null
    private var rlContainer: RelativeLayout? = null
    var webViewDialog: ChaynsWebView? = null
        private set
    /**
     * ETag from the previous HEAD request, compared with the next response to detect a changed
     * dialog script.
     */
    private var eTag: String? = null
    var currentTappId: Int = 0
    /**
     * Set from outside through setDOMReady and cleared by resetWebDialogs; while false, the next
     * createWebDialog rebuilds the web view.
     */
    private var isDOMReady: Boolean = false
    private var loadChecker: LoadChecker? = null

    var qrCode: String? = null

    init {
        checkClosedHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        // Registration is what lets the @Subscribe methods onKeyboardShown and onBackPressed
        // receive events.
        EventBus.getInstance().register(this)
    }

    /**
     * Synchronized so concurrent calls do not interleave the flag and activity updates; the block
     * passed to runOnUiThread still runs later on the UI thread, outside the lock.
     */
    @Synchronized
    fun createWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean, fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?, postMessageCallback: Callback<String>?, qrCode: String?) {
        Log.v(TAG, "createWebDialog ${Gson().toJson(dialogContent)}")

        resetted = false
        dismissed = false

        // Runs before mActivity is replaced, so the token check works on the web view that is
        // already loaded.
        checkReloadOnRenewToken()

        closedTooSoon = true
        this.qrCode = qrCode

        // Example: created at t=0 and dismissed at t=150 ms counts as closed too soon; after 200
        // ms both the flag and the counter are cleared.
        checkClosedHandler.postDelayed({
            closedTooSoon = false
            closedTooSoonCounter = 0
        }, 200)

        val packageManager = activity.packageManager
        try {
            val currentActivityInfo = packageManager.getActivityInfo(activity.componentName, 0)

            var lastActivityName: String? = null

            // With no previous activity lastActivityName stays null, so newActivity becomes true;
            // if a lookup throws NameNotFoundException, newActivity keeps its earlier value.
            if (mActivity != null && mActivity!!.componentName != null) {
                val lastActivityInfo = packageManager.getActivityInfo(mActivity!!.componentName, 0)
                lastActivityName = lastActivityInfo.name
            }

            val currentActivityName = currentActivityInfo.name

            newActivity = lastActivityName == null || currentActivityName != lastActivityName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        currentTappId = TabManager.getINSTANCE().currentTappId

        this.mActivity = activity

        // Resolves a callback still pending from the previous dialog with the default result
        // before the new callback is stored on the UI thread.
        returnDefaultValue()

        mActivity?.runOnUiThread(Runnable {
            webDialogCallback = callback
            webDialogContent = dialogContent
            mPostMessageCallback = postMessageCallback
            webDialogShown = false

            // The private overload returns true whenever mActivity is set, which it is at this
            // point, so showOnFinishLoading is set on every call.
            val urlHasChanged = setWebViewDialogServerUrl(dialogServerUrl)
            if (urlHasChanged) {
                showOnFinishLoading = true
            }

            // A missing container, a new activity, two or more early closings or a page without
            // DOM ready all lead to a teardown and a rebuild after the ETag check; otherwise the
            // existing page only receives the new content through showWebDialog.
            if (rlContainer == null || newActivity || closedTooSoonCounter >= 2 || !isDOMReady) {
                closedTooSoonCounter = 0
                // resetWebDialogs sets dismissed and resetted to true, so both are cleared again
                // right after it.
                resetWebDialogs()
                dismissed = false
                resetted = false
                checkETagHeader(true)
            } else {
                if (urlHasChanged) {
                    checkETagHeader(false)
                }
            }
            if (fixOrientation) {
                mActivity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED)
            }
            if (rootView != null) {
                rootView!!.setFitsSystemWindows(false)
            }
        })
    }

    fun isWebDialogShown(): Boolean {
        return webDialogShown
    }

    fun setDOMReady() {
        isDOMReady = true
    }

    /**
     * Asks the loaded web view whether the access token changed and, if so, reloads the current
     * URL with fresh headers; showOnFinishLoading is cleared whenever an initialized dialog has a
     * URL, even when no reload follows.
     */
    fun checkReloadOnRenewToken() {
        if (!isInitialized) return
        if (TextUtils.isEmpty(webDialogServerUrl)) return
        var reloadOnRenewToken = false
        showOnFinishLoading = false
        if (webViewDialog != null) {
            val webView = webViewDialog!!.getChaynsWebView()
            if (webView != null) {
                reloadOnRenewToken = webView.checkAccessTokenChange()
            }
        }
        if (reloadOnRenewToken) {
            Log.i(TAG, "Reload WebDialog after token expired.", LogstashData().setPersonId(LoginManager.getInstance().getCurrentPersonId() ?: "null"))
            reloadToken()
        }
    }

    /**
     * Posted to the main looper because WebView.loadUrl must run on the UI thread; clearing
     * showOnFinishLoading keeps the reloaded page's onPageFinished from calling showWebDialog.
     */
    fun reloadToken() {
        showOnFinishLoading = false
        webDialogServerUrl?.let {
            Handler(Looper.getMainLooper()).post({ webViewDialog?.loadUrl(it, getWebViewHeaders()) })
        }
    }

    fun isDismissedOrResetted(): Boolean {
        return dismissed || resetted
    }

    /**
     * Hides the web view and sets the URL back to the default built by getUrl(null); because a URL
     * already exists, a new load only starts when that default differs from the current URL.
     */
    fun setWebViewDialogServerUrl() {
        setVisibility(View.GONE)
        setWebViewDialogServerUrl(null)
    }

    /**
     * Three cases: no stored URL yet, so it is stored and the load in setupWebView will show the
     * dialog; a different URL while a web view exists, so it is loaded at once; an identical URL,
     * which changes nothing. Returns false only when there is no activity.
     */
    private fun setWebViewDialogServerUrl(dialogServerUrl: String?): Boolean {
        if (mActivity == null) return false
        val newUrl = getUrl(dialogServerUrl)
        if (TextUtils.isEmpty(webDialogServerUrl)) {
            showOnFinishLoading = true
            webDialogServerUrl = newUrl
        } else if (newUrl != webDialogServerUrl && webViewDialog != null) {
            showOnFinishLoading = false
            webDialogServerUrl = newUrl
            Handler(Looper.getMainLooper()).post({ webViewDialog?.loadUrl(newUrl, getWebViewHeaders()) })
        }
        return true
    }

    /**
     * Sends a fixed JSON object with buttonType -1 to the pending callback and clears it; if
     * parsing failed, the callback receives null.
     */
    fun returnDefaultValue() {
        if (webDialogCallback != null) {
            var jsonObject: JsonObject? = null
            try {
                val json1 = JSONObject("{\"buttonType\":-1.0}")
                jsonObject = JsonParser().parse(json1.toString()).getAsJsonObject()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            webDialogCallback!!.callback(jsonObject)
            webDialogCallback = null
        }
    }

    /**
     * Inflates the layout, puts a new ChaynsWebView into rlContainer, registers this object as the
     * JavaScript interface and a LoadChecker, and starts loading the dialog URL. The container is
     * not attached to the window here; showWebDialog does that later. isInitialized is set even
     * when an exception interrupted the setup.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        Log.v(TAG, "setupWebView")

        try {
            rootView = mActivity?.findViewById(android.R.id.content)

            vWebDialog = mActivity?.getLayoutInflater()?.inflate(xmlLayout, null)

            rlContainer = vWebDialog?.findViewById<RelativeLayout>(R.id.rlContainer)

            webViewDialog = ChaynsWebView(mActivity, true)
            webViewDialog?.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

            rlContainer?.addView(webViewDialog)

            webViewDialog?.setWebViewClient(DialogWebViewClient())
            // A fully transparent background lets the page's own layout appear over the activity.
            webViewDialog?.setBackgroundColor(0x00000000)
            webViewDialog?.addJavascriptInterface(this, JS_INTERFACE)
            webViewDialog?.let {
                // LoadChecker gets the URL and headers known at creation; checkJSDevice refreshes
                // both before every check.
                val checker = LoadChecker(mActivity, it, webDialogServerUrl, getWebViewHeaders())
                loadChecker = checker
                it.addJavascriptInterface(checker, "LoadChecker")
            }
            webViewDialog?.getSettings()?.setJavaScriptEnabled(true)

            webDialogServerUrl?.let {
                webViewDialog?.loadUrl(it, getWebViewHeaders())
            }

            webViewDialog?.setWebChromeClient(object : WebChromeClient() {
                override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                    if (SlitteActivity.getInstance() != null) {
                        SlitteActivity.getInstance()?.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)
                    }
                    return true
                }

                override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                    Log.v(TAG, "WV Console", LogData().add("console_message", consoleMessage.message()))
                    return super.onConsoleMessage(consoleMessage)
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

        isInitialized = true
    }

    /**
     * Authorization is added only when a token exists, e.g. token abc gives "Bearer abc"; the app
     * version header is always present.
     */
    private fun getWebViewHeaders(): Map<String, String> {
        var result: MutableMap<String, String> = hashMapOf<String, String>()
        var accessToken: String? = LoginManager.getInstance().currentToken
        accessToken?.let { result.put("Authorization", "Bearer $it") }

        result.put("X-mychanys", "${StaticMethods.getVersionCode(mActivity)}")

        return result
    }

    /**
     * Both the flag and the view change run on the UI thread, so isWebDialogShown may return the
     * old value until that block has run.
     */
    fun setVisibility(visibility: Int) {
        mActivity?.runOnUiThread {
            if (webViewDialog != null) {
                Log.v(TAG, "webDialog (id: $id, setVisibillity: $visibility)")
                webDialogShown = visibility == View.VISIBLE
                webViewDialog?.setVisibility(visibility)
            }
        }
    }

    /**
     * Takes the default URL from resources unless a non-empty custom URL is given, trims one
     * trailing slash, and appends theme, color, locale, font, site, version and dialog id as query
     * parameters. Example: a base ending in "/dialog/" becomes ".../dialog?colormode=...".
     */
    private fun getUrl(customUrl: String?): String {
        val res = mActivity?.resources
        var retVal: String? = res?.getString(R.string.webdialog_url_live)
        if (customUrl != null && !TextUtils.isEmpty(customUrl)) retVal = customUrl
        if (retVal != null && retVal!!.endsWith("/")) retVal = retVal!!.substring(0, retVal!!.length - 1)

        val settingsManager = SettingsManager.getINSTANCE(mActivity)

        val modus = settingsManager.themeMode
        val siteID = SlitteApp.siteID
        val version = StaticMethods.getVersionCode(mActivity).toString()
        var themeMode: String
        if (SlitteApp.isChaynsApp) {
            // In this mode the ordinal of the activity's location color mode is used, or "0"
            // without an activity; a null mode turns into the text "null" through toString.
            themeMode = if (SlitteActivity.getInstance() != null) (SlitteActivity.getInstance()?.getLocationColorMode()?.ordinal).toString() else "0"
        } else {
            themeMode = modus.ordinal.toString()
        }
        // Masking drops the alpha byte, e.g. 0xFF112233 becomes 0x112233 and is written as
        // "112233".
        val color = String.format("%06X", (0xFFFFFF and SlitteApp.defaultColorSchemeColor))

        return "$retVal?colormode=$themeMode&color=$color&colorscheme=${SlitteApp.getColorSchemeID(SlitteApp.defaultColorSchemeColor)}&os=Android&displaysize=${StaticMethods.getDisplaySize(mActivity)}&lang=${Locale.getDefault().language}&fontid=${settingsManager.font}&siteId=$siteID&AppVersion=$version&dialogId=$id"
    }

    /**
     * Converts the content to a JSONObject, copying a JSONObject through its text and serializing
     * anything else with Gson, and returns silently if that fails. On the main thread it then
     * passes the JSON to window.dialog.receiveAppCall, sets the bottom margin, attaches or updates
     * the container, makes it visible and posts OnShowWebDialogEvent(true).
     */
    private fun showWebDialog() {
        if (rlContainer == null || webDialogContent == null) return
        Log.v(TAG, "showWebDialog")

        var json: org.json.JSONObject? = null
        try {
            if (webDialogContent is JSONObject) {
                json = JSONObject((webDialogContent as JSONObject).toString())
            } else {
                val jsonString = Gson().toJson(webDialogContent)
                json = JSONObject(jsonString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (json == null) return

        val setDataUrl = "window.dialog.receiveAppCall($json);"

        Handler(Looper.getMainLooper()).post({
            try {
                webViewDialog?.evaluateJavascript(setDataUrl, null)

                val res = mActivity?.resources

                var layoutParamsVisible = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
                var layoutParamsHidden = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

                var bottomMargin = 0

                // Example: at density 2.0 the margin is 111 px, at 3.0 it is 166 px (166.5
                // truncated).
                bottomMargin += if (mActivity is SlitteActivity) (55.5 * Resources.getSystem().getDisplayMetrics().density).toInt() else 0

                val flags = mActivity?.getWindow()?.getAttributes()?.flags
                // With FLAG_LAYOUT_NO_LIMITS the content extends behind the navigation bar, so the
                // system navigation bar height is added when that dimension exists.
                if (flags != null && flags and WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS != 0) {
                    val navResId = res?.getIdentifier("navigation_bar_height", "dimen", "android")
                    if (navResId != null && navResId > 0) {
                        bottomMargin += res!!.getDimensionPixelSize(navResId)
                    }
                }

                layoutParamsVisible.bottomMargin = bottomMargin
                layoutParamsHidden.bottomMargin = bottomMargin

                // The first show attaches the container to the content view; later shows keep its
                // existing layout params and only change their bottom margin.
                if (rlContainer?.parent == null) {
                    rootView?.addView(rlContainer, layoutParamsVisible)
                } else {
                    val tempLayoutParams = rlContainer?.layoutParams
                    if (tempLayoutParams is FrameLayout.LayoutParams) {
                        layoutParamsVisible = tempLayoutParams
                        layoutParamsVisible.bottomMargin = bottomMargin
                        rlContainer?.layoutParams = layoutParamsVisible
                    } else {
                        if (tempLayoutParams is RelativeLayout.LayoutParams) {
                            tempLayoutParams.bottomMargin = bottomMargin
                            rlContainer?.layoutParams = tempLayoutParams
                        } else {
                            Log.w(TAG, "WebDialog LayoutParams weder Relative- noch FrameLayout")
                        }
                    }
                }
                rlContainer?.visibility = View.VISIBLE
                setVisibility(View.VISIBLE)
                EventBus.getInstance().post(OnShowWebDialogEvent(true))
                Log.v(TAG, "showWebDialog finished")
            } catch (e: Exception) {
                Log.e(TAG, "WebDialogContent Error", LogData()
                    .add("failingUrl", setDataUrl)
                    .add("description", e.message))
            }
        })
    }

    /**
     * evaluateJavascript returns Unit, so the elvis return only happens when no web view exists;
     * otherwise the page gets 300 ms before the dialog is dismissed without a result.
     */
    fun dismissWithAnimation() {
        webViewDialog?.evaluateJavascript("window.dialog.receiveApiCall(null, null, 113);", null) ?: return
        Handler(Looper.getMainLooper()).postDelayed({ dismissWebViewDialog(null, false) }, 300)
    }

    /**
     * A dialog result reaches webDialogCallback only when both are non-null; with no result, the
     * page's BACK_BUTTON callback is invoked if it registered one, and webDialogCallback stays
     * pending until returnDefaultValue resolves it on the next createWebDialog.
     */
    fun dismissWebViewDialog(dialogResult: Any?, keepOpened: Boolean) {
        if (closedTooSoon) {
            // Removing the posted reset keeps closedTooSoon true, so later dismissals also count
            // until the next createWebDialog starts a new window.
            checkClosedHandler.removeCallbacksAndMessages(null)
            closedTooSoonCounter++
            Log.w(TAG, "WebDialog closed too soon", LogData().add("closedTooSoonCounter", closedTooSoonCounter))
        }

        if (!keepOpened) {
            animateWebDialogDismissal()
            setVisibility(View.INVISIBLE)
        }
        if (webDialogCallback != null && dialogResult != null) {
            var returnValue: JsonObject? = null
            try {
                val jsonString = Gson().toJson(dialogResult)
                // A result that Gson does not serialize to a JSON object makes JSONObject throw,
                // and the callback then receives null.
                val json5 = JSONObject(jsonString!!)

                returnValue = JsonParser().parse(json5.toString()).getAsJsonObject()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            webDialogCallback!!.callback(returnValue)

            webDialogCallback = null
        } else {
            val webView = webViewDialog?.getChaynsWebView()
            if (webView != null && webView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON)) {
                val callback = webView.getCallback(ChaynsWebViewCallback.BACK_BUTTON)
                callback.callback(null)
            }
        }
        dismissed = true

        if (SlitteActivity.getInstance() != null) {
            SlitteActivity.getInstance()?.setCurrentQrCode(null)
        }
    }

    private fun animateWebDialogDismissal() {
        try {
            EventBus.getInstance().post(OnShowWebDialogEvent(false))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideShowWebDialog(show: Boolean) {
        if (rlContainer == null && vWebDialog != null) {
            rlContainer = vWebDialog?.findViewById<RelativeLayout>(R.id.rlContainer)
        }
        if (rlContainer == null) return

        mActivity?.runOnUiThread {
            rlContainer?.visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * View teardown runs on the UI thread while the flags change immediately, so rlContainer can
     * still be non-null briefly after this returns; webViewDialog keeps pointing to the destroyed
     * view until setupWebView replaces it.
     */
    fun resetWebDialogs() {
        Log.v(TAG, "resetWebDialogs")

        mActivity?.runOnUiThread({
            if (webViewDialog != null) {
                webViewDialog?.let {
                    it.destroy()
                }
            }

            if (rlContainer != null) {
                rootView?.removeView(rlContainer)
            }
            rlContainer = null
        })
        isDOMReady = false
        webDialogShown = false
        resetted = true
        dismissed = true
    }

    /**
     * While the app is in the foreground, the container's bottom margin follows the keyboard
     * height and is restored when the keyboard hides; isKeyboardOpen ignores repeated show or hide
     * events. Example: margin 111, keyboard event 800, so the margin becomes 800 and then returns
     * to 111.
     */
    @Subscribe
    fun onKeyboardShown(event: OnShowKeyboardEvent?) {
        if (event == null || !SlitteApp.isAppForeground) {
            return
        }
        val displayedLayoutParams = rlContainer?.layoutParams ?: return
        if (displayedLayoutParams is RelativeLayout.LayoutParams) {
            val relativeLayoutParams = displayedLayoutParams
            if (event.isShowing && !isKeyboardOpen) { //Show keyboard
                isKeyboardOpen = true

                // The margin is saved only when none is saved yet, so a stored value is never
                // overwritten by the keyboard margin.
                if (currentBottomMargin == -1) {
                    currentBottomMargin = relativeLayoutParams.bottomMargin
                }
                relativeLayoutParams.bottomMargin = event.getValue()

                rlContainer?.layoutParams = relativeLayoutParams
            } else if (!event.isShowing && isKeyboardOpen) { //hide keyboard
                isKeyboardOpen = false

                relativeLayoutParams.bottomMargin = currentBottomMargin
                rlContainer?.layoutParams = relativeLayoutParams

                currentBottomMargin = -1
            }
        } else if (displayedLayoutParams is FrameLayout.LayoutParams) {
            val frameLayoutParams = displayedLayoutParams
            if (event.isShowing && !isKeyboardOpen) { //Show keyboard
                isKeyboardOpen = true

                if (currentBottomMargin == -1) {
                    currentBottomMargin = frameLayoutParams.bottomMargin
                }

                frameLayoutParams.bottomMargin = event.getValue()
                rlContainer?.layoutParams = frameLayoutParams
            } else if (!event.isShowing && isKeyboardOpen) { //hide keyboard
                isKeyboardOpen = false

                frameLayoutParams.bottomMargin = currentBottomMargin
                rlContainer?.layoutParams = frameLayoutParams

                currentBottomMargin = -1
            }
        }
    }

    /**
     * Acts only while the container is visible: if the page registered DISABLE_BACK_NAVIGATION it
     * is notified and the dialog stays open, otherwise the dialog closes without a result.
     */
    @Subscribe
    fun onBackPressed(event: OnBackPressedEvent?) {
        if (rlContainer == null) {
            return
        }
        if (rlContainer?.visibility == View.VISIBLE) {
            if (webViewDialog?.getChaynsWebView()?.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION) == true) {
                val callback = webViewDialog?.getChaynsWebView()?.getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)
                if (callback != null) {
                    callback.callback(null)
                }
                return
            }
            dismissWebViewDialog(null, false)
        }
    }

    /**
     * Called by the page through the chaynsMessage interface on a WebView background thread; the
     * raw string is passed on unchanged.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        if (mPostMessageCallback != null) {
            mPostMessageCallback?.callback(message)
        }
    }

    /**
     * Sends a HEAD request for the dialog script and always ends in setupWebView or showWebDialog
     * on the main thread. A failure, a missing header, a first ETag or an unchanged one follow
     * isSetup; a changed ETag tears the view down and sets it up again whatever isSetup says.
     */
    private fun checkETagHeader(isSetup: Boolean) {
        val client = OkHttpClient()
        val request = Request.Builder()
            .url("https://dialog-resources.example/API/v3.1/dialog/js/dialog.js")
            .method("HEAD", null)
            .build()
        client.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post {
                    if (isSetup) {
                        setupWebView()
                    } else {
                        showWebDialog()
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val newETag = response.header("ETag")
                response.close()
                if (!TextUtils.isEmpty(newETag)) {
                    if (TextUtils.isEmpty(eTag)) {
                        val handler = Handler(Looper.getMainLooper())
                        handler.post {
                            if (isSetup) {
                                setupWebView()
                            } else {
                                showWebDialog()
                            }
                        }
                    } else {
                        if (eTag != newETag) {
                            // Called from OkHttp's worker thread; resetWebDialogs posts its view
                            // work to the UI thread itself, and setupWebView is posted after it on
                            // the main looper.
                            resetWebDialogs()
                            val handler = Handler(Looper.getMainLooper())
                            handler.post {
                                setupWebView()
                            }
                        } else {
                            val handler = Handler(Looper.getMainLooper())
                            handler.post {
                                if (isSetup) {
                                    setupWebView()
                                } else {
                                    showWebDialog()
                                }
                            }
                        }
                    }
                    // Stored after the work is scheduled; the missing-header branch leaves the
                    // previous ETag in place.
                    eTag = newETag
                } else {
                    Handler(Looper.getMainLooper()).post {
                        if (isSetup) {
                            setupWebView()
                        } else {
                            showWebDialog()
                        }
                    }
                }
            }
        })
    }

    /**
     * Refreshes LoadChecker's URL and headers so a reload uses the current token, then runs a
     * script that passes the typeof result of chayns.env.isAndroid to LoadChecker.onLoaded.
     */
    private fun checkJSDevice() {
        loadChecker?.url = webDialogServerUrl
        loadChecker?.headers = getWebViewHeaders()
        webViewDialog?.loadUrl("javascript:LoadChecker.onLoaded(typeof chayns.env.isAndroid)")
    }

    /**
     * Routes navigation: tel links open the dialer, mailto links open a send intent, the exact
     * dialog URL loads inside the web view, and any other URL opens in a custom tab.
     */
    private inner class DialogWebViewClient : WebViewClient() {

        /**
         * Both are reset in onPageStarted, so they describe only the current page load.
         */
        var isRedirected: Boolean = false
        var errorFound = false

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                url.startsWith("tel:") -> {
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                url.startsWith("mailto:") -> {
                    val mailTo = MailTo.parse(url)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    // Recipient lists are split on commas, so two addresses separated by a comma
                    // give a two-element array; a missing field gives an empty array or an empty
                    // string.
                    intent.putExtra(Intent.EXTRA_EMAIL, if (mailTo.to == null) arrayOf<String>() else mailTo.to.split(",").toTypedArray())
                    intent.putExtra(Intent.EXTRA_CC, if (mailTo.cc == null) arrayOf<String>() else mailTo.cc.split(",").toTypedArray())
                    intent.putExtra(Intent.EXTRA_SUBJECT, if (mailTo.subject == null) "" else mailTo.subject)
                    intent.putExtra(Intent.EXTRA_TEXT, if (mailTo.body == null) "" else mailTo.body)
                    try {
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }
                // Returning false lets the WebView load the dialog URL itself.
                url == webDialogServerUrl -> {
                    isRedirected = true
                    return false
                }
            }
            SlitteApp.openCustomTabIntent(mActivity, false, url)
            return true
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            isRedirected = false
            errorFound = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            Log.v(TAG, "onPageFinished", LogData().add("isRedirected", isRedirected).add("errorFound", errorFound).add("webDialogIsShown", webDialogShown))

            if (!isRedirected) {
                isRedirected = true
            }
            // Any error reported by onReceivedError since this page started keeps showWebDialog
            // from running.
            if (!errorFound) {
                if (showOnFinishLoading) showWebDialog()
            }
            // Every page finish schedules a check 2 s later; if that check reloads the page, the
            // next finish schedules another check.
            Handler(Looper.getMainLooper()).postDelayed({ checkJSDevice() }, 2000)
        }

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            errorFound = true
            Log.e(TAG, "BaseUrl Error", LogData().add("failingUrl", failingUrl).add("errorCode", errorCode).add("description", description))
        }

        /**
         * Cancelling makes the WebView refuse the page instead of continuing the load.
         */
        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Invalid certificates are never accepted
            handler.cancel()
        }
    }

    /**
     * Receives the JavaScript result on a WebView background thread; when it contains "undefined"
     * it reloads the stored URL with the stored headers on the UI thread.
     */
    class LoadChecker(var activity: Activity?, var dialogWebView: ChaynsWebView, var url: String?, var headers: Map<String, String>) {
        @JavascriptInterface
        fun onLoaded(result: String) {
            if (result.contains("undefined")) {
                // A local copy of the mutable property allows the null check to smart-cast.
                val url = url
                if (url != null) {
                    activity?.runOnUiThread { dialogWebView.loadUrl(url, headers) }
                }
            }
        }
    }

    companion object {

        /**
         * Name under which the page reaches postMessage.
         */
        private const val JS_INTERFACE = "chaynsMessage"
    }
}
