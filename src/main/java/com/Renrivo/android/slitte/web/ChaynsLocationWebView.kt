/*
 * Hosts web pages in a WebView and bridges their JavaScript calls to native features such as NFC,
 * QR scanning, login, file upload and audio. The init block configures settings and the user
 * agent, then builds the bridge object chaynsWebView, hands it to every factory, and wraps the
 * factories in ChaynsCalls. The loadUrl overloads record a siteId, may swap the requested URL for
 * the last position saved for that site, and add a deviceColorMode parameter. Bus handlers
 * annotated with @Subscribe pass login, NFC, picture and upload results to the callbacks that
 * pages registered on chaynsWebView. The view registers with EventBus in init and onResume and
 * unregisters in onPause and destroy.
 */
package com.Renrivo.android.slitte.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebViewClient

import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature

import com.Renrivo.android.chayns.calls.ChaynsCalls
import com.Renrivo.android.chayns.calls.ChaynsLocationCallsInterface
import com.Renrivo.android.chayns.calls.PaymentCallsInterface
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.Renrivo.android.chayns.calls.data.TobitLoginResponse
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.BuildConfig
import com.Renrivo.android.slitte.Globals
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnChoosePictureEvent
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.events.OnLoggedInEvent
import com.Renrivo.android.slitte.events.OnLoggedOutEvent
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.call.ChaynsARFactory
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory
import com.Renrivo.android.slitte.web.call.ChaynsCompassFactory
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.labs.ride.ExternalRideManager
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.net.URI
import java.net.URISyntaxException

/**
 * Integration of chayns in a custom web view
 */
class ChaynsLocationWebView(context: Context) : BaseChaynsWebView(context) {

    /**
     * Bridge object created in init. Every callback lookup, registration and removal in this class
     * goes through it.
     */
    lateinit var chaynsWebView: IChaynsWebView
    /**
     * Read only by the loadUrl overloads. Together with wasTokenExpired it decides whether the
     * next load logs a reload and clears the flag.
     */
    var isSmartClient = false
    lateinit var paymentCallsInterface: PaymentCallsInterface
    private lateinit var chaynsCalls: ChaynsCalls
    var isLogin = false
    var initUrl: String? = null
    /**
     * Cleared by the next loadUrl call, but only when isSmartClient is also true.
     */
    var wasTokenExpired = false
    /**
     * When true, the next login event with state SUCCESS or ALREADY_LOGGED_IN injects the
     * facebookLogin script and resets this flag to false.
     */
    var hasInitiateFacebookConnect = false
    /**
     * Assigned only by setActionCallback, and only for the MAIL action type.
     */
    var mailActionCallback: Callback<Map<String, Any>>? = null
        private set
    /**
     * Set by the loadUrl overloads that take a siteId. It selects the preferences file that
     * updateHistory and checkLastPosition use, and null turns both off.
     */
    private var siteId: String? = null

    init {

        val settings = settings
        settings.javaScriptEnabled = true
        // The base agent string is extended with optional markers. For example, with version code
        // 1234, location id 5 and siteID A, the suffix is " mychayns/1234 (Web; 5; A)".
        var userAgentString = settings.userAgentString

        // A value of -1 means no version is known, so the hms marker is left out.
        val huaweiServicesVersionCode = SlitteApp.huaweiServicesVersionCode
        if (huaweiServicesVersionCode != -1) {
            userAgentString += " hms/$huaweiServicesVersionCode"
        }
        var userAgentSuffix = " mychayns/" + StaticMethods.getVersionCode(SlitteApp.appContext)
        userAgentSuffix += " (Web; " + SlitteApp.appContext!!.resources.getInteger(R.integer.locationid) + "; " + SlitteApp.siteID + ")"
        userAgentString += userAgentSuffix
        // Builds whose type name contains hockeyapp or debug are tagged " internal" in the user
        // agent.
        if (BuildConfig.BUILD_TYPE.contains("hockeyapp") || BuildConfig.BUILD_TYPE.contains("debug")) {
            userAgentString += " internal"
        }
        settings.userAgentString = userAgentString
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NORMAL
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.mediaPlaybackRequiresUserGesture = false
        settings.setSupportMultipleWindows(false)
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        settings.setGeolocationEnabled(true)
        // The geolocation database path is built from the app's files directory and package name.
        settings.setGeolocationDatabasePath(context.filesDir.path + "/data/" + context.packageName + "/databases/")
        settings.domStorageEnabled = true
        settings.setAppCachePath(SlitteApp.appContext!!.cacheDir.absolutePath)
        settings.mediaPlaybackRequiresUserGesture = false
        // Pins text scaling at 100 percent, so the page's text size does not follow the system
        // font scale.
        settings.textZoom = 100

        // The context must be an Activity, or this cast throws. The tag cast allows null.
        chaynsWebView = ChaynsCallsImpl(this, context as Activity, tag as Tab?, null, null)

        // initFactories passes chaynsWebView to each factory, so it must be assigned first, as it
        // is on the line before.
        chaynsCalls = ChaynsCalls(initFactories())
        ChaynsLocationCallsInterface(chaynsCalls, chaynsWebView as ICallsWebview)
        paymentCallsInterface = PaymentCallsInterface(chaynsCalls, chaynsWebView as ICallsWebview)

        // If registration throws, the error is logged and construction carries on. onResume
        // registers again later.
        try {
            EventBus.getInstance().register(this)
        } catch (e: Exception) {
            Log.v(TAG, "Eventbus registration in constructor", LogData().add("ex_message", e.message))
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        // A transparent background lets whatever is behind the view show through until the page
        // paints.
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * True if either NFC callback (rfid or personId) is registered. onProCard uses this as its
     * gate.
     */
    fun isNFCEnabled(): Boolean {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)
                || chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)
    }

    /**
     * Returns if a WebCall has registered a callback for receiving live information about the current
     * card::recognize state.
     */
    fun isNFCRecognitionOn(): Boolean {
        return chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)
    }

    /**
     * Returns the status of the rfid callback
     */
    val isNFCRfidCallbackOn: Boolean
        get() = chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)

    /**
     * Returns the status of the personId callback
     */
    val isNFCPersonIDCallbackOn: Boolean
        get() = chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)

    /**
     * Only SlitteActivity.MyWebViewClient gets the history hook. Each URL it reports is then
     * passed to updateHistory.
     */
    override fun setWebViewClient(client: WebViewClient) {
        super.setWebViewClient(client)
        if (client is SlitteActivity.MyWebViewClient) {
            (client as SlitteActivity.MyWebViewClient).setUpdateHistoryCallback { url -> updateHistory(url) }
        }

    }

    /**
     * updateHistory compares each URL with this value and skips the write when they are equal.
     */
    var lastUpdateUrl: String? = null

    /**
     * Saves the URL as last_position in the preferences of the current site. The finally block
     * applies the editor only if one was created, so an early return writes nothing.
     */
    private fun updateHistory(url: String) {
        Log.v(TAG, "update_history", LogData().add("url", url))
        var editor: SharedPreferences.Editor? = null
        try {
            println("update_history $url")

            if (lastUpdateUrl == url) {
                return
            }

            // With a null siteId there are no preferences, so nothing is stored.
            val preferences = getPreferences(siteId) ?: return
            editor = preferences.edit()
            editor.putString(KEY_LAST_POSITION, url)
        } finally {
            editor?.apply()
        }
    }

    override fun loadUrl(url: String) {
        super.loadUrl(url)
    }

    /**
     * Adds the color-mode parameter before loading. If a smart client's token had expired, it logs
     * the reload and clears the flag.
     */
    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        if (isSmartClient && wasTokenExpired) {
            wasTokenExpired = false
            Log.i(TAG, "Reload SmartClient after token expired.", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
        }
        super.loadUrl(addUrlParams(url), additionalHttpHeaders)
    }

    /**
     * Stores siteId before checkLastPosition runs, because that check reads it. An empty URL loads
     * nothing and leaves initUrl unchanged.
     */
    fun loadUrl(url: String, siteId: String?, forceIgnoreLastPosition: Boolean) {
        var url = url
        this.siteId = siteId

        if (!forceIgnoreLastPosition) {
            url = checkLastPosition(url)
        }

        if (!TextUtils.isEmpty(url)) {
            // Only the first non-empty URL is kept as initUrl.
            if (TextUtils.isEmpty(initUrl)) {
                initUrl = url
            }

            if (isSmartClient && wasTokenExpired) {
                wasTokenExpired = false
                Log.i(TAG, "Reload SmartClient after token expired.")
            }

            // Loads through the superclass's loadUrl(String), decorated with the color-mode
            // parameter.
            super@ChaynsLocationWebView.loadUrl(addUrlParams(url))
        }

    }

    /**
     * start loading url with additional http headers
     *
     * @param url url to load
     */
    fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>, siteId: String?, forceIgnoreLastPosition: Boolean) {
        this.siteId = siteId
        // Here the parameter is added before the last-position check, so the check compares
        // against the decorated URL. initUrl still stores the URL as passed in.
        var newUrl = addUrlParams(url)

        if (!forceIgnoreLastPosition) {
            newUrl = checkLastPosition(newUrl)
        }

        if (!TextUtils.isEmpty(newUrl)) {
            if (TextUtils.isEmpty(initUrl)) {
                initUrl = url
            }

            if (isSmartClient && wasTokenExpired) {
                wasTokenExpired = false
                Log.i(TAG, "Reload SmartClient after token expired.")
            }

            super.loadUrl(newUrl, additionalHttpHeaders)
        }

    }

    fun addUrlParams(url: String): String {
        var url = url
        if (!TextUtils.isEmpty(url) && !url.contains("javascript")) {
            if (SlitteApp.isChaynsApp) {
                if (url.endsWith("/")) {
                    url = url.substring(0, url.length - 1)
                }
                val deviceColorModeString = "deviceColorMode="
                // The value is 1 if the activity's location color mode is DARK or the system dark
                // mode is on. Otherwise it is 0.
                val deviceColorMode = if (SlitteActivity.getInstance()?.getLocationColorMode() === ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(SlitteActivity.getInstance())) 1 else 0
                val deviceColorModeStringWithValue = deviceColorModeString + deviceColorMode
                // Replacing in place keeps the parameter from being appended a second time when a
                // URL is decorated again.
                if (url.contains(deviceColorModeString + "0")) {
                    url = url.replace(deviceColorModeString + "0", deviceColorModeStringWithValue)
                } else if (url.contains(deviceColorModeString + "1")) {
                    url = url.replace(deviceColorModeString + "1", deviceColorModeStringWithValue)
                } else {
                    url += if (url.contains("?")) "&$deviceColorModeStringWithValue" else "?$deviceColorModeStringWithValue"
                }
            }
        }

        return url
    }

    private fun checkLastPosition(url: String): String {
        try {
            if (siteId == null) {
                return url
            }

            // The preference key is read with Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION as its
            // default.
            if (!Preferences.getPreference(SlitteApp.appContext, "PREF_SAVE_LAST_SITE_POSITION_1", Globals.PREF_DEFAULT_SAVE_LAST_SITE_POSITION)) {
                return url
            }

            val preferences = getPreferences(siteId)

            val lastPosition = preferences?.getString(KEY_LAST_POSITION, null)
                    ?: return url


            Log.v(TAG, "check_last_position $url")

            if (TextUtils.equals(lastPosition, url)) {
                return url
            }

            val lastPositionUri = Uri.parse(lastPosition)
            val uri = Uri.parse(url)

            //If the last position has no authority return the passed url
            if (lastPositionUri.authority == null) {
                return url
            }

            //If the authority is equal for both sites return the last position
            if (lastPositionUri.authority == uri.authority) {
                return lastPosition
            }
        } catch (ignored: Exception) {
        }

        return url
    }

    /**
     * Each site gets its own file, named ChaynsLocationWebView_<siteId>.
     */
    private fun getPreferences(siteId: String?): SharedPreferences? {
        return if (siteId == null) {
            null
        } else context.getSharedPreferences(PREFS_NAME + "_" + siteId, Context.MODE_PRIVATE)

    }

    /**
     * Removes callbacks first, so pages can no longer be called back. Unregistering and the
     * visibility notice are wrapped in try, so super.destroy runs even if they throw.
     */
    override fun destroy() {
        // must remove all calls in the calls class
        chaynsWebView.removeCallbacks()
        try {
            EventBus.getInstance().unregister(this)
            chaynsWebView.tappVisibilityChanged()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v(TAG, "destroy", LogData().add("ex_message", e.message))
        }

        super.destroy()
    }

    /**
     * The init method generates a new instance of each module. All calls will be passed to these instances.
     */
    private fun initFactories(): ArrayList<Any> {
        val jsNativeQueue = ArrayList<Any>()
        jsNativeQueue.add(ChaynsBluetoothFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsNFCFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsQRCodeFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsUIFactory(chaynsWebView, ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW))
        jsNativeQueue.add(ChaynsDataFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsPaymentFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsNetworkFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsLoginFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsUIActionFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsDialogFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsGeoLocationFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsDeviceFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsTappFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsBleDevicesFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsAudioFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsARFactory(chaynsWebView))
        jsNativeQueue.add(ChaynsCompassFactory(chaynsWebView))

        // The comparison with true also treats a null flag as off. The registered callback passes
        // each scanned code to ChaynsCodesHelper, and the !! throws if the value is null.
        if (SlitteApp.isEnableSlidingQrScanner == true) {
            chaynsWebView.setCallback(ChaynsWebViewCallback.QR_CODE) {ChaynsCodesHelper.forwardChaynsCode(context, chaynsWebView, it!!) }
        }

        return jsNativeQueue
    }

    /**
     * Each bus is unregistered in its own try, so a failure on the first still lets the second
     * run. In app mode the ride manager is destroyed on pause.
     */
    override fun onPause() {
        super.onPause()
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v(TAG, "onPause", LogData().add("ex_message", e.message))
        }
        try {
            EventBus.getNotificationInstance().unregister(this)
        } catch (e: Exception) {
            Log.v(TAG, "onPause", LogData().add("ex_message", e.message))
        }

        if (SlitteApp.isChaynsApp) {
            ExternalRideManager.get(context).destroy()
        }
    }

    /**
     * Both registrations share one try, so if the first throws, the notification bus is not
     * registered. Audio starts only when PREF_AUDIO_PLAY_ON_START is set.
     */
    override fun onResume() {
        super.onResume()
        try {
            EventBus.getInstance().register(this)
            EventBus.getNotificationInstance().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v(TAG, "onResume", LogData().add("ex_message", e.message))
        }

        if (Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_ON_START", false)) {
            handleAudioStream()
        }
    }

    /**
     * check the state of the button
     */
    private fun checkAudioButtonState(): Boolean {
        val mConnectivityManager = SlitteActivity.getInstance()?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val wifiNetInfo = mConnectivityManager?.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
        val streamURL = SettingsManager.getINSTANCE(context).streamURL
        if (TextUtils.isEmpty(streamURL)) {
            return false
        }

        // play only on wifi
        // if not keep the player running
        if (Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_ONLY_ON_WIFI", false)) {
            if (wifiNetInfo != null && !wifiNetInfo.isConnected) {
                if (SlitteApp.isPlayStream) {
                    val audioStreamIntent = Intent(SlitteApp.appContext, AudioStreamService::class.java)
                    audioStreamIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
                    SlitteApp.appContext!!.startService(audioStreamIntent)
                    SingletonServiceManager.audioStreamService = true
                }

                return false
            }
        }
        return true
    }

    /**
     * Toggles the stream. If SlitteApp.isPlayStream is set it sends STOP, otherwise START, each
     * with the stream URL. Because onResume calls this, resuming while the stream plays sends
     * STOP.
     */
    private fun handleAudioStream() {
        Log.v(TAG, "handleAudioStream")
        if (!checkAudioButtonState()) {
            return
        }

        val streamURL = SettingsManager.getINSTANCE(context).streamURL
        if (TextUtils.isEmpty(streamURL)) {
            return
        }

        val audioStreamIntent = Intent(SlitteApp.appContext, AudioStreamService::class.java)
        if (SlitteApp.isPlayStream) {
            audioStreamIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
        } else {
            audioStreamIntent.action = "com.Renrivo.android.slitte.START_STREAM"
        }
        audioStreamIntent.putExtra("INTENT_EXTRA_STREAM_URL", streamURL)

        try {
            SlitteApp.appContext?.startService(audioStreamIntent)
            SingletonServiceManager.audioStreamService = true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "handleAudioStream", LogData().add("ex_message", e.message))
        }

    }

    fun fireQRCodeResult(_result: String?, geoLocation: RequestGeoLocationCall.GeoLocation?) {
        // Wraps the scan text and location in a response whose third argument is 0.
        fireQRCodeResult(QRScanCall.QRScanCallResponse(_result, geoLocation, 0))
    }

    /**
     * Tries targets in priority order. First the dialog wrapper's advanced callback; if it ran,
     * nothing else fires. Next this view's advanced callback, which is removed after one use. Last
     * the plain QR_CODE callback, which stays registered. The sliding scanner closes in the last
     * two cases.
     */
    fun fireQRCodeResult(result: Any) {

        val instance = WebDialogWrapper.instance
        if (instance != null) {
            if (instance.executeCallbackAndCloseScanner(ChaynsWebViewCallback.QR_CODE_ADVANCED, result)) {
                // If callback for <code>chaynsCall.qr.scan</code> call has been executed, we don't have to execute the normal "qrCode" callback (this might cause a duplicate).
                return
            }
        }

        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED).callback(result)
            val instanceSlitteActivity = SlitteActivity.getInstance()
            instanceSlitteActivity?.closeSlidingQRScanner()
            chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        } else {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE)?.callback(result)
            val instanceSlitteActivity = SlitteActivity.getInstance()
            instanceSlitteActivity?.closeSlidingQRScanner()
        }
    }

    /**
     * Sends the event to the recognition callback if one is registered. On a disconnect with a
     * pending silent-disconnect callback, that callback is handed to SlitteApp under the tab's
     * tappID and cleared here. In every other case the tab's callbacks are removed. If the tag is
     * not a Tab, only the first step runs.
     */
    @Subscribe
    fun onNFCCardRecognitionEvent(event: OnNFCCardRecognitionEvent) {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RECOGNITION).callback(event)
        }

        if (chaynsWebView.nfcSilentDisconnectCallback != null && !event.isConnected) {
            if (tag is Tab) {
                val tappID = (tag as Tab).tappID
                SlitteApp.addTappCallback(tappID, chaynsWebView.nfcSilentDisconnectCallback)
                chaynsWebView.nfcSilentDisconnectCallback = null
            }
        } else {
            if (tag is Tab) {
                SlitteApp.removeTappCallbacks((tag as Tab).tappID)
            }
        }
    }

    /**
     * Returns early when the bridge has no activity, and delivers on the UI thread. The personId
     * callback gets the account's personId, or else the rfid or an empty string. The rfid callback
     * gets the rfid or an empty string.
     */
    @Subscribe
    fun onProCard(_event: OnProCardEvent) {
        Log.v(TAG, "onProCard")
        if (chaynsWebView.activity == null) {
            return
        }

        chaynsWebView.activity.runOnUiThread {
            if (isNFCEnabled()) {
                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_PERSONID)) {
                    val callback = chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_PERSONID)
                    if (_event.account != null) {
                        callback.callback(_event.account.personId)
                    } else {
                        callback.callback(_event.rfid ?: "")
                    }
                }

                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)) {
                        chaynsWebView.getCallback(ChaynsWebViewCallback.NFC_RFID).callback(_event.rfid ?: "")
                    }
                }
            }
        }
    }

    /**
     * Calls the CLOSE_INTERNAL callback only if one is registered. The callback is not removed
     * afterwards.
     */
    fun closeInternalFired(_object: String?) {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.CLOSE_INTERNAL)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.CLOSE_INTERNAL).callback(_object)
        }
    }

    /**
     * This method executes closeCommunicationViewFired of CommLayer
     */
    fun closeCommunicationViewFired(_object: String?) {
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW)) {
            val callback = chaynsWebView.getCallback(ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW)
            callback?.callback(_object)
        }
    }

    /**
     * On the UI thread, lets the bridge check whether the access token changed after logout.
     */
    @Subscribe
    fun onLoggedOutEvent(_event: OnLoggedOutEvent?) {
        if (chaynsWebView.activity != null) {
            chaynsWebView.activity.runOnUiThread { chaynsWebView.checkAccessTokenChange() }
        }
    }

    /**
     * A pending LOGIN callback gets a SUCCESS response with the current token and is then removed,
     * whatever the event's state. If the token is null, the !! throws, the error is logged, and
     * the callback stays registered.
     */
    @Subscribe
    fun onLoggedInEvent(_event: OnLoggedInEvent) {
        if (chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN) != null) {
            try {
                val loginResponse = TobitLoginResponse(TobitLoginCall.STATES.SUCCESS, LoginManager.getInstance()!!.currentToken!!)
                chaynsWebView.getCallback(ChaynsWebViewCallback.LOGIN).callback(loginResponse)
                chaynsWebView.removeCallback(ChaynsWebViewCallback.LOGIN)
            } catch (e: Exception) {
                Log.v(TAG, e)
            }

        }

        if (_event.loginState === TobitLoginCall.STATES.SUCCESS || _event.loginState === TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            if (chaynsWebView.activity != null) {
                chaynsWebView.activity.runOnUiThread { chaynsWebView.checkAccessTokenChange() }
            }
            if (hasInitiateFacebookConnect && chaynsWebView.activity != null) {
                chaynsWebView.activity.runOnUiThread {
                    val fbid = LoginManager.getInstance()!!.fbid
                    // escape quotes so the name cannot leave the script's string literals
                    val currentName = LoginManager.getInstance()!!.currentName?.replace("\\", "\\\\")?.replace("\"", "\\\"")?.replace("'", "\\'")?.trim { it <= ' ' }
                    // With fbid 12 and name Ann, the script is facebookLogin('"12","Ann","0"'). A
                    // null name becomes the text null.
                    val script = "facebookLogin('" +
                            "\"" + (fbid ?: "") + "\"" +
                            "," +
                            "\"" + currentName + "\"" +
                            "," +
                            "\"" + "0" + "\"" +
                            "')"
                    evaluateJavascript(script, null)
                    hasInitiateFacebookConnect = false
                }
            }
        }
    }

    /**
     * The UPLOAD_IMAGE callback is used once and removed. The choose-picture flag is cleared even
     * when no callback was waiting.
     */
    @Subscribe
    fun onChoosePictureEvent(_event: OnChoosePictureEvent) {
        chaynsWebView.activity.runOnUiThread {
            if (chaynsWebView.hasCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)) {
                chaynsWebView.getCallback(ChaynsWebViewCallback.UPLOAD_IMAGE).callback(_event.url)
                chaynsWebView.removeCallback(ChaynsWebViewCallback.UPLOAD_IMAGE)
            }

            chaynsWebView.setIsChoosePicture(false)
        }
    }

    /**
     * Delivers the upload response once, then removes the callback and clears fileUploadServerUrl.
     * Without a callback it does nothing.
     */
    @Subscribe
    fun onFileUploadResultEvent(event: OnFileUploadResultEvent) {
        chaynsWebView.activity.runOnUiThread {
            if (!chaynsWebView.hasCallback(ChaynsWebViewCallback.FILE_CHOOSER)) {
                return@runOnUiThread
            }

            chaynsWebView.getCallback(ChaynsWebViewCallback.FILE_CHOOSER).callback(event.response)
            chaynsWebView.removeCallback(ChaynsWebViewCallback.FILE_CHOOSER)
            chaynsWebView.fileUploadServerUrl = null
        }

    }

    /**
     * The feature check is needed before getWebChromeClient can be called. In fullscreen, an
     * upward overscroll that lands exactly at the top is refused. For example, scrollY 50 with
     * deltaY -50 returns false, while deltaY -1 goes to super.
     */
    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        if (WebViewFeature.isFeatureSupported(WebViewFeature.GET_WEB_CHROME_CLIENT)) {
            val webChromeClient = WebViewCompat.getWebChromeClient(this@ChaynsLocationWebView)
            if (webChromeClient is SlitteActivity.ChaynsLocationWebChromeClient) {
                val webChromeClient1 = webChromeClient as SlitteActivity.ChaynsLocationWebChromeClient
                if (webChromeClient1.isFullscreen) {
                    if (deltaY == -scrollY && deltaY < -1) {
                        return false
                    }
                }
            }
        }

        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
    }

    override fun onWindowVisibilityChanged(newVisibility: Int) {
        super.onWindowVisibilityChanged(newVisibility)
        // Window visibility changes and view visibility changes both go to the same handler.
        handleVisibilityChanged(newVisibility)
    }

    override fun onVisibilityChanged(changedView: View, newVisibility: Int) {
        super.onVisibilityChanged(changedView, newVisibility)
        handleVisibilityChanged(newVisibility)
    }

    /**
     * VISIBLE sends onFocus only when isShown is true, meaning the view and its ancestors are
     * visible and attached. INVISIBLE and GONE always send onLeave.
     */
    private fun handleVisibilityChanged(newVisibility: Int) {
        when (newVisibility) {
            VISIBLE -> try {
                if (!isShown) {
                    return
                }
                chaynsWebView.tappVisibilityChanged("onFocus")

            } catch (e: Exception) {
                Log.v(TAG, e)
            }

            INVISIBLE, GONE -> try {
                chaynsWebView.tappVisibilityChanged("onLeave")

            } catch (e: Exception) {
                Log.v(TAG, e)
            }

        }
    }

    /**
     * This method tries to go back in the WebView's history.
     * Entries that match the current url without its parameters are skipped.
     */
    @JvmOverloads
    fun tryGoBack(isSinglePageApp: Boolean = false): Boolean {
        if (canGoBack()) {
            try {
                val webBackForwardList = copyBackForwardList()
                val currentIndex = webBackForwardList!!.currentIndex
                val currentUrl = webBackForwardList.getItemAtIndex(currentIndex)!!.url

                var backIndex: Int? = null
                var i = 1
                val maxIndex = webBackForwardList.currentIndex
                while (i <= maxIndex) {
                    val index = currentIndex - i
                    if (index < 0) {
                        break
                    }
                    val listItem = webBackForwardList.getItemAtIndex(index)

                    if (listItem!!.url == getUrlWithoutParameters(currentUrl)) {
                        i++
                        continue
                    }

                    // If about:blank is next entry don't go back
                    if (!TextUtils.isEmpty(listItem.url) && listItem.url == "about:blank") {
                        return false
                    }

                    backIndex = i
                    break
                }

                if (backIndex == null) {
                    return false
                }

                // Go back to the found entry
                goBackOrForward(backIndex * -1)

                // The history gets reloaded too fast to get an updated list immediately, so we wait for 100ms
                if (currentIndex == backIndex && !isSinglePageApp) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        val item = copyBackForwardList().currentItem ?: return@Runnable

                        if (currentUrl != item.url) {
                            return@Runnable
                        }

                        reload()
                    }, 100)
                }

                return true
            } catch (e: Exception) {
                Log.v(TAG, e)
            }

        }

        return false
    }

    @Throws(URISyntaxException::class)
    private fun getUrlWithoutParameters(url: String): String {
        val uri = URI(url)
        return URI(uri.scheme, uri.authority, uri.path, null, uri.fragment).toString()
    }

    /**
     * Prepares the codes API on the bridge for the current context.
     */
    fun injectChaynsCodeAPI() {
        ChaynsCodesHelper.prepareCodesAPI(context, chaynsWebView)
    }

    /**
     * Runs the same preparation as injectChaynsCodeAPI.
     */
    fun setDOMReady() {
        ChaynsCodesHelper.prepareCodesAPI(context, chaynsWebView)
    }

    /**
     * Stores only the MAIL callback. Other action types are ignored.
     */
    override fun setActionCallback(callback: Callback<Map<String, Any>>, actionType: SetActionCallbackCall.ActionTypes) {
        if (actionType === SetActionCallbackCall.ActionTypes.MAIL) {
            mailActionCallback = callback
        }
    }

    companion object {

        private val TAG = ChaynsLocationWebView::class.java.name

        /**
         * Prefix of the per-site preferences file names. getPreferences adds _<siteId> to it.
         */
        private val PREFS_NAME = "ChaynsLocationWebView"
        /**
         * The key under which updateHistory writes and checkLastPosition reads the saved URL.
         */
        private val KEY_LAST_POSITION = "last_position"
    }

}
