/*
 * A WebView loads the codes API page with login headers and a custom user agent. It passes the
 * page's JavaScript calls through ChaynsCalls to a fixed list of native call factories, and feeds
 * QR scan results back into callbacks the page has registered. Each constructor runs init, which
 * builds chaynsWebView, the factories, the settings and both clients, and then starts the first
 * load. Load errors set flags that change later behaviour. A scan result that arrives after an
 * error triggers a reload and is held until onPageFinished replays it. A changed access token can
 * also trigger a new load through checkReloadOnRenewToken or reload.
 */
package com.Renrivo.android.slitte.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.calls.ChaynsCalls
import com.Renrivo.android.chayns.calls.GeneralCallsInterface
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.BuildConfig
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconAction.CCAction
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.call.ChaynsARFactory
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsBeaconFactory
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory
import com.Renrivo.android.slitte.web.call.ChaynsCompassFactory
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory
import com.Renrivo.android.slitte.web.call.ChaynsFTLFactory
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory
import com.Renrivo.android.slitte.web.call.ChaynsOtaFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.google.gson.JsonElement
import com.renrivo.javaLogger.Log
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

class ChaynsCodesWebView : BaseChaynsWebView {

    /**
     * Built from the factory list in init and handed with chaynsWebView to GeneralCallsInterface.
     */
    private var mChaynsCalls: ChaynsCalls? = null
    private var mGeneralCallsInterface: GeneralCallsInterface? = null
    /**
     * Set by loadCodesAPI; until then reload() does nothing, so the page is never reloaded before
     * the first load has been requested.
     */
    private var isInitialized = false
    var b: ByteArray? = null
    /**
     * Set on every onReceivedError, including errors for sub-resources. It is cleared in
     * initFactories and when handleQRCodeResult uses it to trigger a reload.
     */
    private var reloadForError = false
    var chaynsWebView: ChaynsCallsImpl? = null

    /**
     * Holds one pending scan result during an error reload. A second result arriving before the
     * page finishes overwrites the first, so only the last one is replayed.
     */
    private var temporaryIntent: Intent? = null
    private var temporaryAddJSONParam: Any? = null

    /**
     * All three constructors call init, which casts context to Activity, so the view must be
     * created with an Activity context.
     */
    constructor(_context: Context) : super(_context) {
        init()
    }

    constructor(_context: Context, attrs: AttributeSet) : super(_context, attrs) {
        init()
    }

    constructor(_context: Context, attrs: AttributeSet, defStyle: Int) : super(_context, attrs, defStyle) {
        init()
    }

    /**
     * Registered only when the sliding QR scanner is enabled. It expects a non-null value and
     * passes it to ChaynsCodesHelper.forwardChaynsCode.
     */
    private val qrCodeCallback = IValueCallback<Any?> { onQrCodeResult(it!!) }

    private fun onQrCodeResult(it: Any) {
        ChaynsCodesHelper.forwardChaynsCode(context, chaynsWebView!!, it)
    }

    /**
     * True only after an error on the static codes_api page itself. It is reset at the start of
     * each posted load, and while it is true onPageFinished neither prepares the API nor replays a
     * pending result.
     */
    private var didWebViewLoadFail = false

    private fun init() {
        // chaynsWebView must exist before initFactories runs, because every factory but the beacon
        // one receives it and several dereference it with !!.
        chaynsWebView = ChaynsCallsImpl(this, context as Activity, TabManager.getINSTANCE().getTapp(SlitteActivity.firstTappId), null, null)

        val factories = initFactories()
        mChaynsCalls = ChaynsCalls(factories)
        mGeneralCallsInterface = GeneralCallsInterface(mChaynsCalls, chaynsWebView)

        chaynsWebView?.setBackgroundColor(Color.TRANSPARENT)

        val webSettings = super.getSettings()

        webSettings.apply {
            var userAgent = userAgentString

            // A value of -1 leaves the hms token out of the user agent.
            if (SlitteApp.huaweiServicesVersionCode != -1) {
                userAgent = "$userAgent hms/${SlitteApp.huaweiServicesVersionCode}"
            }

            val siteId1 = context.getString(R.string.site_id1)
            val siteId2 = context.getString(R.string.site_id2)
            val siteId = "$siteId1-$siteId2"

            val locationId = context.resources.getInteger(R.integer.locationid)

            val versionCode = StaticMethods.getVersionCode(context).toString()

            // For example, version code 120, location 42 and site ids "12345" and "67890" give
            // "chayns/120 (App; 42; 12345-67890)". The hms token, when present, goes before this
            // fragment and "internal" goes after it.
            val chaynsUAFragment = "chayns/$versionCode (App; $locationId; $siteId)"

            userAgent = "$userAgent $chaynsUAFragment"

            // Internal builds are marked in the user agent
            if (BuildConfig.BUILD_TYPE.contains("hockeyapp") || BuildConfig.BUILD_TYPE.contains("debug")) {
                userAgent = "$userAgent internal"
            }

            userAgentString = userAgent
            setGeolocationEnabled(true)
            javaScriptEnabled = true
        }

        webViewClient = object : WebViewClient() {

            // Runs for failed sub-resources as well as the main page. Only the three URL cases
            // below can show a dialog, but every error sets reloadForError.
            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val requestUrl = request.url.toString()

                val errorData = LogstashData()
                        .add("url", requestUrl)
                        .add("errorCode", error.errorCode)
                        .add("description", error.description)

                LoginManager.getInstance()?.currentPersonId?.let {
                    errorData.setPersonId(it)
                }

                // This check runs before the when, so a failure of the static codes API page is
                // only recorded and shows no dialog.
                if (requestUrl.contains("https://api.static-host.example/app/codes_api/v1.html")) {
                    didWebViewLoadFail = true
                } else {
                    when (requestUrl) {
                        // These branches match only an exact string match with the helper URLs. A
                        // URL that differs, for example in its query, falls through to the else
                        // branch.
                        ChaynsCodesHelper.getChaynsAPIURL(context) -> {
                            Log.e(TAG, "Failed to load chaynsAPI", errorData)
                            showCCResolveErrorDialog(error, this@ChaynsCodesWebView)
                        }

                        ChaynsCodesHelper.getChaynsCodesAPIUrl(context) -> {
                            Log.e(TAG, "Failed to load codesAPI", errorData)
                            showCCResolveErrorDialog(error, this@ChaynsCodesWebView)
                        }

                        else -> {
                            if (requestUrl.contains("https://webapi.example/ChaynsCodeAdministration/v1.0/Chaynscode/")) {
                                Log.e(TAG, "Failed to resolve chayns code", errorData)
                                showCCResolveErrorDialog(error, this@ChaynsCodesWebView)
                            }
                        }
                    }
                }

                reloadForError = true

                super.onReceivedError(view, request, error)
            }

            // The pending result is cleared only inside this branch. After a failed load it stays
            // stored until a later load finishes without failure.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)

                if (!didWebViewLoadFail) {
                    // The API is prepared before the stored result is replayed, so the replayed
                    // result reaches a page that has already been prepared.
                    ChaynsCodesHelper.prepareCodesAPI(context, chaynsWebView!!)

                    if (temporaryIntent != null) {
                        handleQRCodeResult(temporaryIntent!!, temporaryAddJSONParam)
                    }
                    temporaryIntent = null
                    temporaryAddJSONParam = null
                }
            }

            private fun showCCResolveErrorDialog(error: WebResourceError, webView: ChaynsCodesWebView) {
                // Returns early while a native dialog is open, so several failing requests in one
                // load produce at most one dialog.
                if (NativeDialog.isDialogOpen()) {
                    return
                }

                // A host lookup failure or a disconnected-internet description adds the extra
                // network text to the message.
                val isNetworkException = error.errorCode == ERROR_HOST_LOOKUP ||
                        error.description?.contains("ERR_INTERNET_DISCONNECTED") == true

                val title = context.resources.getString(
                    R.string.chayns_codesWebview_error_resolveError
                )

                val network = " " + context.resources.getString(
                    R.string.chayns_codesWebview_error_networkExtra
                )

                val runnable = Runnable {
                    NativeDialog.Builder(webView.context)
                        .setMessage(
                            title +
                                if (!isNetworkException) {
                                    ""
                                } else {
                                    network
                                }
                        )
                        .addButton(
                            context.resources.getString(R.string.chayns_codesWebview_error_ok),
                            { it.dismiss() }
                        )
                        .build()
                        .show()
                }

                // The dialog is built on the UI thread: through runOnUiThread when the context is
                // an Activity, and otherwise by posting to the main looper.
                if (webView.context is Activity) {
                    (webView.context as Activity).runOnUiThread(runnable)
                } else {
                    Handler(Looper.getMainLooper()).post(runnable)
                }
            }
        }

        webChromeClient = object : WebChromeClient() {

            // JavaScript errors are logged as warnings and reported as handled by returning true.
            // Other console levels go to the default handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.w(TAG, "JS error occurred", LogData().add("message", consoleMessage.message()))
                    return true
                } else {
                    return super.onConsoleMessage(consoleMessage)
                }
            }
        }

        // Called last, so the WebViewClient and WebChromeClient are already attached when the
        // first request starts.
        loadCodesAPI()
    }

    /**
     * Returns false while the web token is expired. Otherwise, if chaynsWebView reports a changed
     * access token, it posts a fresh loadCodesAPI to the main looper and returns true to mean a
     * reload has been scheduled.
     */
    fun checkReloadOnRenewToken(): Boolean {
        if (LoginManager.getInstance().isWebTokenExpired) {
            return false
        }

        if (chaynsWebView != null && chaynsWebView!!.checkAccessTokenChange()) {
            Log.i(TAG, "Reload CodesAPI after token expired.", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
            Handler(Looper.getMainLooper()).post { this@ChaynsCodesWebView.loadCodesAPI() }
            return true
        }
        return false
    }

    /**
     * Falls back to the normal WebView reload only when no token-driven reload was scheduled, the
     * web token is not expired, and loadCodesAPI has already run.
     */
    override fun reload() {
        if (!checkReloadOnRenewToken()) {
            if (!LoginManager.getInstance().isWebTokenExpired) {
                if (isInitialized) {
                    super.reload()
                }
            }
        }
    }

    /**
     * The Authorization header is sent only when a token exists. The "chayns-login" and version
     * headers are always sent.
     */
    fun loadCodesAPI() {
        val headers = HashMap<String, String>()
        val token = LoginManager.getInstance().currentToken

        if (token != null) {
            headers["Authorization"] = "Bearer $token"
        }

        headers["X-mychanys"] = StaticMethods.getVersionCode(SlitteApp.appContext).toString() + ""
        headers["chayns-login"] = "1"

        val url = context.resources.getString(R.string.chayns_codes_api_webview_url)
        // URL parameters are resolved inside the posted block. If replaceURLParams returns null,
        // nothing is loaded, but isInitialized below has already been set synchronously.
        post {
            // Clears the failure flag from an earlier load so that this load's onPageFinished can
            // prepare the API again.
            didWebViewLoadFail = false
            val urlWithParams = SlitteURLHelper.replaceURLParams(url)
            urlWithParams?.let { loadUrl(it, headers) }
        }

        isInitialized = true
    }

    /**
     * Each factory holds the same chaynsWebView. The method also clears reloadForError and
     * registers the QR_CODE callback when the sliding scanner is enabled. isEnableSlidingQrScanner
     * is dereferenced with !!, so it must be non-null at this point.
     */
    private fun initFactories(): ArrayList<Any> {
        val list = ArrayList<Any>()
        list.add(ChaynsAudioFactory(chaynsWebView))
        list.add(ChaynsBeaconFactory())
        list.add(ChaynsBluetoothFactory(chaynsWebView))
        list.add(ChaynsDataFactory(chaynsWebView))
        list.add(ChaynsDialogFactory(chaynsWebView))
        list.add(ChaynsLoginFactory(chaynsWebView))
        list.add(ChaynsNetworkFactory(chaynsWebView))
        list.add(ChaynsNFCFactory(chaynsWebView))
        list.add(ChaynsQRCodeFactory(chaynsWebView))
        list.add(ChaynsTappFactory(chaynsWebView))
        list.add(ChaynsUIActionFactory(chaynsWebView!!))
        list.add(ChaynsUIFactory(chaynsWebView!!, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW))
        list.add(ChaynsGeoLocationFactory(chaynsWebView))
        list.add(ChaynsFTLFactory(chaynsWebView))
        list.add(ChaynsPaymentFactory(chaynsWebView))
        list.add(ChaynsDeviceFactory(chaynsWebView))
        list.add(ChaynsBleDevicesFactory(chaynsWebView))
        list.add(ChaynsARFactory(chaynsWebView!!))
        list.add(ChaynsOtaFactory(chaynsWebView))
        list.add(ChaynsCompassFactory(chaynsWebView!!))

        reloadForError = false

        if (SlitteApp.isEnableSlidingQrScanner!!) {
            chaynsWebView!!.setCallback(ChaynsWebViewCallback.QR_CODE, qrCodeCallback)
        }

        return list
    }

    /**
     * The branch is chosen by intent extras. A QR code result is sent with an optional geolocation
     * and the given addJSONParam. A CC action result is wrapped together with the intent's own
     * add-JSON extra, and the addJSONParam argument is not used in that case. Any other intent
     * fires a null result.
     */
    fun handleQRCodeResult(data: Intent, addJSONParam: Any?) {
        // After a load error the page is reloaded; the result is replayed once it has finished loading
        if (reloadForError) {
            loadCodesAPI()
            reloadForError = false

            temporaryIntent = data
            temporaryAddJSONParam = addJSONParam
            return
        }

        if (data.hasExtra(CameraActivity.INTENT_QR_CODE_RESULT)) {
            var geoLocation: RequestGeoLocationCall.GeoLocation? = null
            if (data.hasExtra("INTENT_QR_GEO_LATITUDE")) {
                // The extra under this key is read as a whole GeoLocation object, not as a single
                // coordinate.
                geoLocation = data.getSerializableExtra("INTENT_QR_GEO_LATITUDE") as RequestGeoLocationCall.GeoLocation?
            }

            Log.i("ExecuteQR", "Forward to web", LogData().add("number", 6))
            // Only reached when the extra exists, so extras is non-null here.
            fireQRCodeResult(data.extras!!.getString(CameraActivity.INTENT_QR_CODE_RESULT), geoLocation, addJSONParam)

        } else if (data.hasExtra("INTENT_CC_ACTION_RESULT")) {
            Log.i("ExecuteQR", "Forward to web", LogData().add("number", 7))
            fireQRCodeResult(CCAction.CCActionResultWrapper(
                BaseUtil.gson.fromJson(
                    data.getStringExtra("INTENT_CC_ACTION_RESULT"),
                    JsonElement::class.java
                ),
                BaseUtil.gson.fromJson(
                    data.getStringExtra("INTENT_ADDJSONPARAM_RESULT"),
                    JsonElement::class.java
                )
            ))
        } else {
            Log.i("ExecuteQR", "Forward to web", LogData().add("number", 8))
            fireQRCodeResult(null, null, addJSONParam)
        }
    }

    fun fireQRCodeResult(_result: String?, geoLocation: RequestGeoLocationCall.GeoLocation?, addJSONParam: Any?) {
        // Packs the fields into a QRScanCallResponse, which then goes through the same callback
        // routing as every other result.
        fireQRCodeResult(QRScanCall.QRScanCallResponse(_result, geoLocation, 0, addJSONParam))
    }

    /**
     * Callbacks are tried in order and the first match wins: the web dialog wrapper, then the
     * advanced callback on this view, then the plain QR_CODE callback. If none applies, the result
     * is dropped.
     */
    fun fireQRCodeResult(result: Any?) {
        if (WebDialogWrapper.instance?.executeCallbackAndCloseScanner(ChaynsWebViewCallback.QR_CODE_ADVANCED, result) == true) {
            return
        }

        // The advanced callback fires only once: after it runs, the sliding scanner is closed and
        // the callback is removed.
        if (chaynsWebView!!.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
            chaynsWebView!!.getCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED).callback(result)
            SlitteActivity.getInstance()?.closeSlidingQRScanner()

            chaynsWebView!!.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        } else if (chaynsWebView!!.hasCallback(ChaynsWebViewCallback.QR_CODE)) {
            chaynsWebView!!.getCallback(ChaynsWebViewCallback.QR_CODE).callback(result)
            SlitteActivity.getInstance()?.closeSlidingQRScanner()

            // In the chayns app the plain QR_CODE callback stays registered for later scans; in
            // other builds it is removed after one use.
            if (!SlitteApp.isChaynsApp) {
                chaynsWebView!!.removeCallback(ChaynsWebViewCallback.QR_CODE)
            }
        }
    }

    companion object {
        /**
         * The fully qualified class name, used as the log tag in this class.
         */
        val TAG: String = ChaynsCodesWebView::class.java.name
    }
}
