/*
 * Hosts one NewURLFragment built from the launching intent and connects it to the rest of the app.
 * The intent is turned into a Tab, which is parcelled into the fragment. Action bar, status bar,
 * navigation bar and container background are then styled according to whether this is the chayns
 * app and whether dark mode applies. Activity results from speech input, the QR camera, internal
 * URL closing and Google Pay are sent back to the fragment's web view. BLE requests go to a
 * BleManager that is created on first use. The static instance, m_urlFragment and the stored BLE
 * server callback are shared across the lifecycle methods.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpan
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.Renrivo.android.barcode.activities.CameraActivity
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.BleManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.google.android.gms.wallet.PaymentData
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import java.io.File

import kotlin.math.roundToInt

/**
 * Open so it can be subclassed; all visible state lives in the three fields below plus the
 * companion instance.
 */
open class WebActivity : BaseFragmentWebActivity() {
    /**
     * Root layout; handleIntent may give it a bottom margin and setContainerBackground may colour
     * it, so it must be looked up before either runs.
     */
    private var rlRoot: RelativeLayout?=null
    /**
     * Last non-null callback passed to bleServer; kept so onStop and onResume can stop and restart
     * the server with it, and never reset to null here.
     */
    private var bleServerCallback: Callback<Any>? = null
    /**
     * Created by whichever BLE method runs first and reused by all later ones.
     */
    private var bleManager: BleManager? = null

    /**
     * The order matters: the layout is set and the views are found before setContainerBackground
     * and handleIntent touch rlRoot. A missing intent, or an intent that yields no Tab, finishes
     * the activity before any fragment is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_activity)
        instance = this
        rlRoot = findViewById(R.id.rlRoot)
        rlWaitCursor = findViewById(R.id.rlWaitCursor)
        pbSlitteActivity = findViewById(R.id.pbSlitteActivity)
        // A click that reaches the content root finishes the activity with no transition
        // animation.
        findViewById<View>(android.R.id.content).setOnClickListener { exit(false) }
        setContainerBackground()
        initAndroid5()
        if (intent == null) {
            exit(true)
            return
        }
        val arguments = Bundle()
        // Besides returning the Tab, this may set the action bar title and the bottom margin; it
        // returns null unless a tapp or external URL extra is present.
        val tab = handleIntent(intent)
        if (tab == null) {
            exit(true)
            return
        }
        createFragment(arguments, tab)
        loadWaitCursor(this, pbSlitteActivity)
        // A DARK colour mode on SlitteActivity forces dark styling; otherwise the system dark-mode
        // setting decides. setNavigationBarColor makes its own decision in both branches.
        val data = SlitteActivity.instance?.locationColorMode
        if (data == ColorManager.MODE.DARK) {
            handleSupportActionBar(true)
            handleStatusBar(true)
            setNavigationBarColor()
        } else {
            val isDarkMode = SlitteApp.isDarkModeOn(this)
            handleSupportActionBar(isDarkMode)
            handleStatusBar(isDarkMode)
            setNavigationBarColor()
        }
    }

    /**
     * Returns at once on API 23 (M) and above. On older versions the status bar is made
     * translucent, so the container is padded down by the status bar height plus the action bar
     * height. For example, 24 px plus a 56 dp action bar at density 2 (112 px) gives a top padding
     * of 136 px.
     */
    private fun initAndroid5() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) return
        val llFragmentContainer: LinearLayout? = findViewById(R.id.llFragmentContainer)
        var newPadding = SlitteApp.statusBarHeight
        val typedValue = TypedValue()
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
        )
        // If the action bar size attribute cannot be resolved, only the status bar height is used
        // as padding.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            newPadding += TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            )
        }
        llFragmentContainer?.setPadding(0, newPadding, 0, 0)
    }

    /**
     * The tab is marked to load when first shown and passed under "TAB_ARGS_PARCEL". m_urlFragment
     * is assigned before the transaction, but commit only schedules the add, so the fragment's web
     * view may not exist yet right after this call.
     */
    private fun createFragment(arguments: Bundle, tab: Tab) {
        tab.isLoadOnFirstShow = true
        arguments.putParcelable("TAB_ARGS_PARCEL", tab)
        m_urlFragment = Fragment.instantiate(SlitteApp.appContext!!, NewURLFragment::class.java.name, arguments) as NewURLFragment
        supportFragmentManager.beginTransaction()
            .add(R.id.llFragmentContainer, m_urlFragment!!).commit()
    }

    /**
     * Outside the chayns app only the background is set, from the toolbar colour, and the title
     * and back arrow are left as they are. In the chayns app the background follows the dark-mode
     * flag, and the title and back arrow are tinted, sized and replaced.
     */
    private fun handleSupportActionBar(isDarkMode: Boolean) {
        if (supportActionBar == null) return
        if (!SlitteApp.isChaynsApp) {
            supportActionBar?.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
            return
        }
        if (isDarkMode) {
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(
                        this,
                        R.color.custom_bootom_nav_bar_background_dark_mode
                    )
                )
            )
        } else {
            supportActionBar?.setBackgroundDrawable(
                ColorDrawable(
                    ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_light_mode)
                )
            )
        }
        val backArrowDrawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
        // A null title becomes an empty string; the spans below then cover zero characters.
        var title: CharSequence? = supportActionBar?.title ?: ""
        val coloredTitle: Spannable = SpannableString(title)
        if (SlitteApp.isChaynsApp && !isDarkMode) {
            coloredTitle.setSpan(
                ForegroundColorSpan(SlitteApp.defaultColorSchemeColor),
                0,
                coloredTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            backArrowDrawable?.setColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
        } else if (SlitteApp.isChaynsApp && isDarkMode) {
            coloredTitle.setSpan(
                ForegroundColorSpan(Color.WHITE),
                0,
                coloredTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            backArrowDrawable?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
        } else {
            coloredTitle.setSpan(
                ForegroundColorSpan(ColorManager.getINSTANCE().menuActiveIcon),
                0,
                coloredTitle.length,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE
            )
            backArrowDrawable?.setColorFilter(
                ColorManager.getINSTANCE().menuActiveIcon,
                PorterDuff.Mode.SRC_ATOP
            )
        }
        // The second argument true makes 28 a size in dip rather than pixels.
        coloredTitle.setSpan(
            AbsoluteSizeSpan(28, true),
            0,
            coloredTitle.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        coloredTitle.setSpan(
            TypefaceSpan("sans-serif"),
            0,
            coloredTitle.length,
            Spannable.SPAN_INCLUSIVE_INCLUSIVE
        )
        supportActionBar!!.setHomeAsUpIndicator(backArrowDrawable)
        supportActionBar!!.title = coloredTitle
    }

    /**
     * The chayns status bar uses the same light and dark colours as the chayns action bar
     * background so the two match. Text colour always follows isDarkMode.
     */
    private fun handleStatusBar(isDarkMode: Boolean) {
        if (SlitteApp.isChaynsApp && !isDarkMode) {
            SlitteApp.setStatusBarColor(this, ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_light_mode))
        } else if (SlitteApp.isChaynsApp && isDarkMode){
            SlitteApp.setStatusBarColor(this, ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_dark_mode))
        } else {
            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().toolbar)
        }
        SlitteApp.setStatusBarTextColor(this, isDarkMode)
    }

    /**
     * The Tab returned here is discarded, so a new intent changes only the title and bottom
     * margin, not the loaded fragment. getIntent() still returns the original intent because
     * setIntent is not called.
     */
    override fun onNewIntent(intent: Intent) {
        Log.v(TAG, "onNewIntent")
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Dispatches on the request code; every handled branch returns, so at most one handler runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(TAG, "onActivityResult", LogData()
            .add("resultCode", resultCode)
            .add("requestCode", requestCode))

        super.onActivityResult(requestCode, resultCode, data)
        // With no result data nothing is fired. With data but no extras, closeInternalFired
        // receives null.
        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT) {
            if (data == null) return
            val bundle = data.extras
            var result: String? = null
            if (bundle != null) {
                result = bundle.getString("BUNDLE_RESULT_OBJECT")
            }
            m_urlFragment?.webView?.closeInternalFired(result)
            return
        }

        // speech recognition result
        if (requestCode == 684) {
            // Any result other than RESULT_OK, or missing data, still answers the web view, with
            // null.
            var matches: ArrayList<String?>? = null
            if (resultCode == Activity.RESULT_OK && data != null) {
                matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                m_urlFragment?.webView?.fireSpeechToTextCallback(matches)
            } else {
                m_urlFragment?.webView?.fireSpeechToTextCallback(null)
            }
            return
        }

        // If the web view is missing, no QR result is fired at all.
        if (requestCode == CameraActivity.REQUEST_IMAGE_CAPTURE) {
            if (m_urlFragment!!.webView == null) return
            var qrCode: String? = null
            val extras = data?.extras
            if (extras != null) {
                qrCode = extras.getString(CameraActivity.INTENT_QR_CODE_RESULT)
            }
            if (qrCode != null) {
                var geoLocation: RequestGeoLocationCall.GeoLocation? = null
                // data cannot be null here because qrCode is non-null only when data had extras.
                // The geolocation is used only if the extra holds a GeoLocation; any other type
                // leaves it null.
                if (data!!.hasExtra("INTENT_QR_GEO_LATITUDE")) {
                    val geoData =
                        data.getSerializableExtra("INTENT_QR_GEO_LATITUDE")
                    if (geoData is RequestGeoLocationCall.GeoLocation) {
                        geoLocation = geoData
                    }
                }
                m_urlFragment!!.webView!!.fireQRCodeResult(qrCode, geoLocation)
            } else {
                m_urlFragment!!.webView!!.fireQRCodeResult(null, null)
            }
            return
        }

        // Google Pay payment data result
        if (requestCode == 31245) {
            // Answered only while the web view holds a pending Google Pay callback. RESULT_OK
            // passes PaymentData read from the intent, while RESULT_CANCELED and result code 1
            // pass null. Any other code leaves the callback unanswered.
            val webView = m_urlFragment?.webView?.chaynsWebView
            if (webView != null && webView.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST)) {
                when (resultCode) {
                    RESULT_OK -> {
                        val paymentData = PaymentData.getFromIntent(data!!)
                        webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData)
                    }
                    RESULT_CANCELED -> {
                        webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null)
                    }
                    1 -> {
                        webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null)
                    }
                }
            }
        }
    }

    /**
     * The window background is set before super.onStart: transparent in the chayns app so the
     * container background shows through, otherwise the tapp background colour.
     */
    override fun onStart() {
        if (SlitteApp.isChaynsApp) {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        } else {
            window?.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().tappBackground))
        }
        super.onStart()
    }

    /**
     * Stops the BLE server when the activity stops; onResume restarts it with the same stored
     * callback.
     */
    override fun onStop() {
        if (SlitteApp.isChaynsApp && bleServerCallback != null) {
            bleServer(false, bleServerCallback)
        }
        super.onStop()
    }

    /**
     * Restarts in onResume rather than onStart, so the server runs only while the activity is
     * resumed after any stop.
     */
    override fun onResume() {
        super.onResume()
        if (SlitteApp.isChaynsApp && bleServerCallback != null) {
            bleServer(true, bleServerCallback)
        }
    }

    /**
     * Clears the static instance only if it still points here, so a newer WebActivity that has
     * already replaced it is not cleared.
     */
    override fun onDestroy() {
        SlitteActivity.instance?.setToolbarBackgroundColor(false, true, SlitteActivity.instance!!)
        if (WebDialogWrapper.instance != null) {
            WebDialogWrapper.instance!!.resetWebDialogs()
        }
        if (instance === this) {
            instance = null
        }
        super.onDestroy()
    }

    /**
     * With animate true the default finish transition plays; with false both animations are
     * replaced by no_anim.
     */
    private fun exit(animate: Boolean) {
        finish()
        if (!animate) {
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
        }
    }

    /**
     * Later extras override earlier ones. INTENT_EXTRA_TITLE replaces a SubTapp's button text as
     * title. INTENT_EXTRA_URL_EXTERN replaces any tapp Tab with a new Tab holding only that URL,
     * so an intent with both extras yields the URL Tab. The icon is then applied to whichever Tab
     * remains.
     */
    private fun handleIntent(intent: Intent): Tab? {
        Log.v(TAG, "handleIntent")
        var tab: Tab? = null
        if (intent.hasExtra(INTENT_EXTRA_TAPP)) {
            tab = intent.getParcelableExtra(INTENT_EXTRA_TAPP)
            if (tab is SubTapp) {
                val subTapp = tab as SubTapp?
                if (subTapp!!.buttonText != null) {
                    supportActionBar?.title = subTapp.buttonText
                }
            }
        }
        if (intent.hasExtra("INTENT_EXTRA_TITLE")) {
            supportActionBar?.title = intent.getStringExtra("INTENT_EXTRA_TITLE")
        }
        if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
            tab = Tab()
            tab.url = intent.getStringExtra("INTENT_EXTRA_URL_EXTERN")
        }
        if (tab != null && intent.hasExtra(INTENT_EXTRA_ICON)) {
            tab.icon = intent.getStringExtra(INTENT_EXTRA_ICON)
        }
        // The margin is applied only when the extra is true and rlRoot's params are
        // RelativeLayout.LayoutParams; otherwise the layout is left unchanged.
        if (intent.hasExtra(INTENT_EXTRA_BOTTOM_MARGIN)) {
            if (intent.getBooleanExtra(INTENT_EXTRA_BOTTOM_MARGIN, false)) {
                val params = rlRoot?.layoutParams
                val relativeLayoutParams = (if (params is RelativeLayout.LayoutParams) params else null)
                relativeLayoutParams?.bottomMargin =
                    resources.getDimension(R.dimen.bottom_navigation_height).toInt()
                // requestLayout is needed because changing the margin field alone does not
                // re-measure the view.
                rlRoot?.requestLayout()
            }

        }
        return tab
    }

    /**
     * While a web dialog is shown, the back press is consumed and turned into an
     * OnBackPressedEvent. Otherwise the activity closes with a slide-out-to-right exit animation.
     */
    override fun onBackPressed() {
        if (WebDialogWrapper.instance != null && WebDialogWrapper.instance!!.isWebDialogShown) {
            EventBus.getInstance().post(OnBackPressedEvent())
            return
        }
        super.onBackPressed()
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
    }

    /**
     * Null when the fragment, its web view or the tag is missing, or when the tag is not a Tab.
     */
    protected val tab: Tab?
        get() = m_urlFragment?.webView?.tag as? Tab

    /**
     * The home arrow finishes the activity, but super is still called and its result returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionItemSelected")
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Forwarded only if the chayns web view already exists; the list is stored either way.
     */
    fun setFBPermissions(permissions: ArrayList<String>?) {
        this.permissions = permissions
        val wv = m_urlFragment?.webView?.chaynsWebView
        wv?.setFBPermissions(this.permissions)
    }

    private var permissions: ArrayList<String>? = null

    /**
     * Finds the largest power of two for which both half-dimensions divided by it still exceed the
     * requested size. For a 4000x3000 image and a request of 1000x750, the halves are 2000x1500: a
     * sample size of 1 passes, 2 gives 1000, which is not above 1000, so the result is 2.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val rawHeight = options.outHeight
        val rawWidth = options.outWidth
        var inSampleSize = 1
        if (rawHeight > reqHeight || rawWidth > reqWidth) {
            val halfHeight = rawHeight / 2
            val halfWidth = rawWidth / 2
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * The first pass only fills outWidth and outHeight; the second pass decodes the pixels at the
     * computed sample size.
     */
    private fun decodeSampledBitmap(fileName: String, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fileName, options)
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(fileName, options)
    }

    /**
     * Scales only the alpha channel and keeps RGB; alpha 255 with ratio 0.5 gives 127.5, which
     * rounds to 128.
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        return Color.argb(
            (Color.alpha(color) * ratio).roundToInt(),
            Color.red(color),
            Color.green(color),
            Color.blue(color)
        )
    }

    /**
     * The chayns app gets a fixed light or dark overlay and nothing else. Other apps use the
     * location design's background colour if one is set, otherwise the stored background image.
     * Both then receive an overlay whose alpha comes from the canvas opacity.
     */
    private fun setContainerBackground() {
        val ivBgOverlay = findViewById<ImageView>(R.id.ivContainerBg)
        val vBgOverlay = findViewById<View>(R.id.vContainerOverlay)
        val chayns = SlitteApp.isChaynsApp
        if (chayns) {
            if (!SlitteApp.isDarkModeOn(this)) {
                vBgOverlay.setBackgroundColor(Color.parseColor("#F9F9F9"))
            } else {
                vBgOverlay.setBackgroundColor(Color.parseColor("#1E1E1E"))
            }
        } else {
            val locationSettings = SettingsManager.getINSTANCE(this).locationSettings
            val mode = SettingsManager.getINSTANCE(this).themeMode
            // read data
            val backgroundColor = if (locationSettings?.design?.backgroundColor != null) {
                Color.parseColor(locationSettings.design?.backgroundColor)
            } else {
                0
            }

            // Null or negative opacity becomes 0, which makes the overlay fully transparent; the
            // later check for values at or above 0 therefore always passes the opacity through.
            var backgroundImageOpacity = locationSettings?.design?.canvasOpacity ?: 0f
            if (backgroundImageOpacity <= 0) {
                backgroundImageOpacity = 0f
            }
            // apply color
            if (backgroundColor != 0) {
                // Called from onCreate on the main thread, so runOnUiThread runs the block
                // immediately.
                runOnUiThread {
                    ivBgOverlay?.setImageDrawable(null)
                    rlRoot?.setBackgroundColor(backgroundColor)
                }
            }
            // apply image
            else {
                val bgFile =
                    File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.BackgroundImage, "app_background.png"))
                if (bgFile.exists()) {
                    val bmpOptionsGetDimensions = BitmapFactory.Options()
                    bmpOptionsGetDimensions.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(bgFile.path, bmpOptionsGetDimensions)
                    val width: Int = bmpOptionsGetDimensions.outWidth
                    val height: Int = bmpOptionsGetDimensions.outHeight
                    // The requested size equals the image's own size, so calculateInSampleSize
                    // returns 1 and the file is decoded at full resolution.
                    val bmpOptionsDecodeFile = decodeSampledBitmap(bgFile.absolutePath, width, height)
                    runOnUiThread {
                        val background: Drawable = BitmapDrawable(resources, bmpOptionsDecodeFile)
                        ivBgOverlay?.setImageDrawable(background)
                    }
                }
            }
            // apply mode
            val overlayColor = if (mode == ColorManager.MODE.DARK) ColorManager.getINSTANCE().toolbar else Color.parseColor("#FFF9F9F9")
            runOnUiThread {
                vBgOverlay.setBackgroundColor(
                    getColorWithAlpha(
                        overlayColor,
                        if (backgroundImageOpacity >= 0) backgroundImageOpacity else 1f
                    )
                )
            }
        }
    }


    /**
     * A non-null callback replaces the stored one; a null callback reuses it. If no callback was
     * ever stored, the call does nothing.
     */
    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {
        if (callback != null) {
            bleServerCallback = callback
        }
        if (bleServerCallback != null) {
            if (bleManager == null) {
                bleManager = BleManager(this)
            }
            bleManager!!.bleServer(enabled, bleServerCallback)
        }
    }

    /**
     * The callback is passed straight through and, unlike in bleServer, not stored.
     */
    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) {
        if (bleManager == null) {
            bleManager = BleManager(this)
        }
        bleManager!!.bleWifiScan(setupKey, callback)
    }

    fun bleConnectWifi(
        setupKey: String?,
        ssid: String?,
        security: Int,
        key: String?,
        username: String?,
        password: String?,
        callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?
    ) {
        // Creates the shared manager on first use, then forwards all arguments unchanged.
        if (bleManager == null) {
            bleManager = BleManager(this)
        }
        bleManager!!.bleConnectWifi(setupKey, ssid, security, key, username, password, callback)
    }

    fun bleSetLanConfig(
        setupKey: String?,
        activeDhcp: Boolean,
        ipAddress: String?,
        defaultGateway: String?,
        dnsServer: String?,
        subnetMask: String?,
        callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?
    ) {
        // Creates the shared manager on first use, then forwards all arguments unchanged.
        if (bleManager == null) {
            bleManager = BleManager(this)
        }
        bleManager!!.bleSetLanConfig(setupKey, activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask, callback)
    }

    /**
     * Dark if either the system is in dark mode or SlitteActivity's open location fragment reports
     * DARK colour mode.
     */
    private fun setNavigationBarColor() {
        if (SlitteApp.isDarkModeOn(this) || SlitteActivity.instance?.navigationManager?.openChaynsLocationFragment?.getColorMode() == ColorManager.MODE.DARK) {
            SlitteApp.setNavigationBarColor(this, true)
        } else {
            SlitteApp.setNavigationBarColor(this, false)
        }
    }

    /**
     * instance is set in onCreate and cleared in onDestroy; the private setter means only this
     * class can change it.
     */
    companion object {
        val TAG: String = WebActivity::class.java.name
        var instance: WebActivity? = null
            private set
        const val INTENT_EXTRA_SEND_AUTH: String = "INTENT_EXTRA_SEND_AUTH"
        const val INTENT_EXTRA_CHAYNS: String = "INTENT_EXTRA_CHAYNS"
        const val INTENT_EXTRA_TAPP: String = "INTENT_EXTRA_TAPP"
        const val INTENT_EXTRA_ICON: String = "INTENT_EXTRA_ICON"
        const val INTENT_EXTRA_BOTTOM_MARGIN: String = "INTENT_EXTRA_BOTTOM_MARGIN"
    }
}
