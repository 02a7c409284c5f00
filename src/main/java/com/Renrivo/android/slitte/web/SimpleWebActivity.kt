/*
 * Shows one web page, passed in through the launching intent, inside a pull-to-refresh container,
 * and themes the toolbar, status bar, navigation bar and background to match the app. onCreate
 * reads the intent extras and builds the request headers, which include a bearer token when asked
 * for. The same header map is captured by the refresh listener for later reloads. MyWebViewClient
 * sends tel and mailto links to other apps, lets the WebView load only http(s) itself, and stops
 * the refresh spinner when a page finishes. The event bus delivers keyboard events to
 * onKeyboardShown, and onDestroy tears the WebView down and nulls the field.
 */
package com.Renrivo.android.slitte.web

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.BaseFragmentActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log

import java.io.File
import java.util.HashMap
import kotlin.math.roundToInt

class SimpleWebActivity : BaseFragmentActivity() {
    /**
     * Created in onCreate and set back to null in onDestroy, so callbacks that run after
     * destruction reach it only through safe calls.
     */
    private var myWebView: ChaynsLocationWebView? = null

    private var mainLayout: RelativeLayout? = null
    /**
     * Holds mainLayout's bottom margin while the keyboard is shown, so it can be put back when the
     * keyboard hides.
     */
    private var currentBottomMargin: Int = 0

    private var rlRoot: RelativeLayout? = null

    private var mySwipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Starting address from the intent; the refresh listener compares its host with the current
     * page's host.
     */
    private var url: String? = null

    private var siteTitle: String? = null

    /**
     * When true, the initial load and same-host refreshes carry an Authorization header.
     */
    private var sendAuth: Boolean = false


    companion object {
        val TAG: String = SimpleWebActivity::class.java.name

        const val INTENT_MAIN_COLOR: String = "INTENT_MAIN_COLOR"
        const val INTENT_COLOR_MODE: String = "INTENT_COLOR_MODE"
        const val INTENT_LOGIN: String = "INTENT_LOGIN"
        const val INTENT_EXTRA_URL_EXTERN: String = "INTENT_EXTRA_URL_EXTERN"
        const val INTENT_EXTRA_TITLE: String = "INTENT_EXTRA_TITLE"
        const val INTENT_SITEID: String = "INTENT_SITEID"
        const val INTENT_NOPUSHNOTIFICATION: String = "INTENT_NOPUSHNOTIFICATION"
    }

    /**
     * Setup order matters: the WebView must exist and be inside the refresh container before
     * headers, client and listener are attached, and the URL is loaded only after theming is done.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.simple_webview)

        EventBus.getInstance().register(this)

        mainLayout = findViewById(R.id.mainLayout)

        rlRoot = findViewById(R.id.rlRoot)
        mySwipeRefreshLayout = findViewById(R.id.swipeContainer)
        setContainerBackground()

        // Built in code rather than inflated, then added to the refresh container so pulling down
        // triggers the listener below.
        myWebView = ChaynsLocationWebView(this)
        myWebView!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        mySwipeRefreshLayout?.addView(myWebView)

        // Lets pages loaded in this WebView set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(myWebView, true)

        val intent = intent

        if (intent != null) {
            if (intent.hasExtra(INTENT_EXTRA_URL_EXTERN)) {
                url = intent.getStringExtra(INTENT_EXTRA_URL_EXTERN)
            }

            if (intent.hasExtra("INTENT_EXTRA_SEND_AUTH")) {
                sendAuth = intent.getBooleanExtra("INTENT_EXTRA_SEND_AUTH", false)
            }

            if (intent.hasExtra(INTENT_EXTRA_TITLE)) {
                if (supportActionBar != null) {
                    supportActionBar!!.title = intent.getStringExtra(INTENT_EXTRA_TITLE)
                }
            }
        }

        val headers = HashMap<String, String>()
        // The non-null assertion throws if LoginManager has no instance, even when sendAuth is
        // false and the token goes unused.
        val currentToken = LoginManager.getInstance()!!.currentToken

        if (sendAuth) {
            headers["Authorization"] = "Bearer $currentToken"
        }

        // Sends the app's version code as a string header with every request that uses this map.
        headers["X-mychanys"] = "" + StaticMethods.getVersionCode(SlitteApp.appContext)

        myWebView?.webViewClient = MyWebViewClient()

        // The listener reloads the current page, not the starting URL, so pages reached by
        // navigation survive a refresh.
        mySwipeRefreshLayout?.setOnRefreshListener {
            // Aktualisieren Sie hier Ihr Webview
            myWebView?.let {
                try {
                    it.url?.let { url ->
                        val sameHost = Uri.parse(url).host == this@SimpleWebActivity.url?.let { start -> Uri.parse(start).host }
                        // Map minus key returns a new map, so the shared headers keep
                        // Authorization for later refreshes on the original host.
                        myWebView?.loadUrl(url, if (sameHost) headers else headers - "Authorization")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // If parsing or loading throws, falls back to a plain reload, which sends no
                    // extra headers.
                    myWebView?.reload()
                }
            }
        }

        // Other builds take the toolbar color from ColorManager; the isChaynsApp branch uses a
        // fixed light color and tints both title and up arrow.
        if (!SlitteApp.isChaynsApp) {
            if (supportActionBar != null) {
                val toolbarColor = ColorManager.getINSTANCE().toolbar
                supportActionBar!!.setBackgroundDrawable(ColorDrawable(toolbarColor))
            }
        } else {
            if (supportActionBar != null) {
                val newColor = Color.parseColor("#F9F9F9")
                val colorDrawable = ColorDrawable(newColor)
                supportActionBar!!.setBackgroundDrawable(colorDrawable)

                val actionBarTitle = supportActionBar!!.title
                // Wraps the current title so a color span can cover its full length; the title
                // must already be set from the intent by this point.
                val colorizedTitle = SpannableString(actionBarTitle)

                if (SlitteApp.isChaynsApp) {
                    colorizedTitle.setSpan(
                        ForegroundColorSpan(SlitteApp.defaultColorSchemeColor),
                        0,
                        colorizedTitle.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                } else {
                    colorizedTitle.setSpan(
                        ForegroundColorSpan(ColorManager.getINSTANCE().menuActiveIcon),
                        0,
                        colorizedTitle.length,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE
                    )
                }

                supportActionBar!!.title = colorizedTitle
            }

            val upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
            if (SlitteApp.isChaynsApp) {
                upArrow?.setColorFilter(
                    SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP
                )
            } else {
                upArrow?.setColorFilter(
                    ColorManager.getINSTANCE().menuActiveIcon, PorterDuff.Mode.SRC_ATOP
                )
            }
            supportActionBar?.let {
                it.setHomeAsUpIndicator(upArrow)
                it.setDisplayHomeAsUpEnabled(true)
                it.setDisplayShowHomeEnabled(true)
                it.setHomeButtonEnabled(true)
            }

        }
        // handleStatusBar at the end of onCreate sets the status bar color again, so that later
        // call decides the final color.
        if (SlitteApp.isChaynsApp) {
            val newColor = Color.parseColor("#F9F9F9")
            SlitteApp.setStatusBarColor(this, newColor)
        } else {
            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().toolbar)
        }

        // System dark mode takes priority; otherwise the color mode of any live SlitteActivity
        // decides, and with no instance the result is light.
        var isDarkMode: Boolean
        if (SlitteApp.isDarkModeOn(this)) {
            isDarkMode = true
        } else {
            isDarkMode = if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.locationColorMode == ColorManager.MODE.DARK
            } else {
                false
            }
        }

        if (SlitteApp.isChaynsApp) {
            SlitteApp.setStatusBarTextColor(this, isDarkMode)
        }

        // With no URL extra, or an empty one, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            url?.let { myWebView?.loadUrl(it, headers) }
        }
        handleStatusBar(isDarkMode)
        setNavigationBarColor(isDarkMode)
    }

    /**
     * Picks between the light and dark bottom-bar colors for the isChaynsApp flag and uses the
     * toolbar color otherwise; the status bar text color follows dark mode in every case.
     */
    private fun handleStatusBar(isDarkModeOn: Boolean){
        if (SlitteApp.isChaynsApp && !isDarkModeOn) {
            SlitteApp.setStatusBarColor(
                this,
                ContextCompat.getColor(
                    this,
                    R.color.custom_bootom_nav_bar_background_light_mode
                )
            )
        } else if (SlitteApp.isChaynsApp && isDarkModeOn) {
            SlitteApp.setStatusBarColor(
                this,
                ContextCompat.getColor(
                    this,
                    R.color.custom_bootom_nav_bar_background_dark_mode
                )
            )
        } else {
            SlitteApp.setStatusBarColor(this, ColorManager.getINSTANCE().toolbar)
        }

        SlitteApp.setStatusBarTextColor(this, isDarkModeOn)
    }

    private fun setNavigationBarColor(isDarkModeOn: Boolean) {
        SlitteApp.setNavigationBarColor(this, isDarkModeOn)
    }

    override fun onResume() {
        super.onResume()
        // Registers on both buses each time the activity comes to the front; onPause undoes both.
        EventBus.getInstance().register(this)
        EventBus.getNotificationInstance().register(this)
    }

    override fun onPause() {
        super.onPause()
        // Each unregister has its own try, so a failure on the first bus still lets the second be
        // unregistered.
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            EventBus.getNotificationInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        // Loads a blank page and stops loading before detaching, so no further page work runs
        // while the view is taken apart; it is removed from its parent before destroy is called.
        myWebView?.let {
            it.loadUrl("about:blank")
            it.stopLoading()

            it.handler?.removeCallbacksAndMessages(null)
            it.removeAllViews()
            mySwipeRefreshLayout?.removeView(myWebView)

            it.setWebChromeClient(null)
            it.tag = null
            it.clearHistory()
            it.destroy()

            // Clearing the field makes the refresh listener and back handling see no WebView once
            // the activity is destroyed.
            myWebView = null
        }
        super.onDestroy()
    }

    /**
     * Any menu item, not only home, closes the screen with no exit animation.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionsItemSelected")

        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)

        return super.onOptionsItemSelected(item)
    }

    /**
     * Steps back through the WebView's history first and closes the activity only when there is
     * nothing left to go back to.
     */
    override fun onBackPressed() {
        if (myWebView?.canGoBack() == true) {
            myWebView?.goBack()
            return
        }
        finish()
        overridePendingTransition(R.anim.no_anim, R.anim.no_anim)
    }

    private inner class MyWebViewClient : WebViewClient() {

        var isRedirected = false

        /**
         * Returning true means the WebView does not load the URL itself; only http and https URLs
         * return false and load in place.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            isRedirected = true

            if (url.startsWith("tel:")) {
                // custom handling
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                try {
                    view.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }
                return true
            }
            if (url.startsWith("mailto:")) {
                // custom handling
                val mailTo = MailTo.parse(url)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_EMAIL, (mailTo.to?.split(",") ?: listOf()).toTypedArray())
                intent.putExtra(Intent.EXTRA_CC, (mailTo.cc?.split(",") ?: listOf()).toTypedArray())
                intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject ?: "")
                intent.putExtra(Intent.EXTRA_TEXT, mailTo.body ?: "")

                try {
                    view.context.startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    e.printStackTrace()
                }

                return true
            }
            // URLs with this prefix are consumed and never loaded by the WebView.
            if (url.startsWith("app-12345-67890")) {
                val chaynsUri = Uri.parse(url)
                chaynsUri.authority
                return true
            }

            val isHttpUrl = url.startsWith("http://") || url.startsWith("https://")
            return !isHttpUrl
        }


        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            isRedirected = false
        }

        override fun onPageFinished(view: WebView, url: String) {
            val cookieManager = CookieManager.getInstance()
            val cookies = cookieManager.getCookie("https://app.example")

            if (!isRedirected) isRedirected = true

            // Ends the spinner started by a pull-to-refresh; the non-null assertion assumes the
            // container was found in onCreate.
            mySwipeRefreshLayout!!.isRefreshing = false
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            // Never load a page whose certificate failed validation
            handler.cancel()
        }
    }

    /**
     * The isChaynsApp flag gets only a fixed overlay color, chosen by dark mode, and returns
     * early. Other builds use the location design: a solid background color if one is set, or else
     * a stored background image, and then a tinted overlay.
     */
    private fun setContainerBackground() {
        val ivContainerBg = findViewById<ImageView>(R.id.ivContainerBg)
        val vContainerOverlay = findViewById<View>(R.id.vContainerOverlay)

        if (SlitteApp.isChaynsApp) {
            if (!SlitteApp.isDarkModeOn(this)) {
                vContainerOverlay.setBackgroundColor(Color.parseColor("#F9F9F9"))
            } else {
                vContainerOverlay.setBackgroundColor(Color.parseColor("#1E1E1E"))
            }
            return
        }

        var color = 0
        var opacity = 0.0f

        val biolocationSettings = SettingsManager.getINSTANCE(this).locationSettings
        val themeMode = SettingsManager.getINSTANCE(this).themeMode

        biolocationSettings?.design?.let { design ->
            if (design.backgroundColor != null) {
                // parseColor throws on a string it cannot read, and nothing here catches that.
                color = Color.parseColor(design.backgroundColor)
            }

            // Opacity stays 0 unless the design gives a positive value, and an opacity of 0 later
            // makes the overlay fully transparent.
            if (design.canvasOpacity > 0f) {
                opacity = design.canvasOpacity.toFloat()
            }
        }

        // A parsed color of 0, which is fully transparent black, is treated the same as no color
        // and falls through to the image.
        if (color != 0) {
            val finalColor = color

            // Clears any image so the solid color on rlRoot shows through.
            runOnUiThread {
                ivContainerBg?.setImageDrawable(null)
                rlRoot?.setBackgroundColor(finalColor)
            }
        } else {
            val backgroundImageFile = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.BackgroundImage, "app_background.png"))

            if (backgroundImageFile.exists()) {
                val bmOptions = BitmapFactory.Options()
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                bmOptions.inJustDecodeBounds = true

                BitmapFactory.decodeFile(backgroundImageFile.path, bmOptions)

                // These bounds are passed as the requested size, so the requested size equals the
                // image's own dimensions.
                val photoW = bmOptions.outWidth
                val photoH = bmOptions.outHeight

                val scaledBackgroundBitmap = decodeSampledBitmap(backgroundImageFile.absolutePath, photoW, photoH)

                runOnUiThread {
                    val backgroundDrawable = BitmapDrawable(this.resources, scaledBackgroundBitmap)
                    ivContainerBg?.setImageDrawable(backgroundDrawable)
                }
            }
        }

        // Light overlay by default; a dark theme mode switches to the toolbar color.
        var overlayColor = Color.parseColor("#FFF9F9F9")

        if (themeMode == ColorManager.MODE.DARK) {
            overlayColor = ColorManager.getINSTANCE().toolbar
        }

        if (opacity < 0f) {
            opacity = 1f
        }

        val finalOverlayColor = overlayColor
        val finalOpacity = opacity

        runOnUiThread {
            vContainerOverlay.setBackgroundColor(getColorWithAlpha(finalOverlayColor, finalOpacity))
        }
    }

    /**
     * Decodes twice, first to read the bounds and then to read the pixels, with a sample size
     * chosen from those bounds.
     */
    private fun decodeSampledBitmap(
        fileName: String, reqWidth: Int, reqHeight: Int
    ): Bitmap {
        val options = BitmapFactory.Options()

        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(fileName, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(fileName, options)
    }

    /**
     * Sample sizes are powers of two. For example, a 4000x3000 image requested at 1000x750 gives
     * halves of 2000x1500; at 1 both halves exceed the request, so the size doubles to 2, and then
     * 2000/2 = 1000 is not greater than 1000, so it returns 2.
     */
    private fun calculateInSampleSize(
        options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int
    ): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        // Stays at 1 unless the image is larger than the request in at least one dimension.
        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2

            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * Scales the color's existing alpha rather than replacing it; for example, alpha 255 with
     * ratio 0.5 gives 127.5, which roundToInt turns into 128, while the color channels are kept as
     * they are.
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        val alpha = (Color.alpha(color) * ratio).roundToInt()
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(alpha, r, g, b)
    }

    /**
     * Called through the event bus. The cast to FrameLayout.LayoutParams requires mainLayout's
     * parent to be a FrameLayout.
     */
    @Subscribe
    fun onKeyboardShown(onShowKeyboardEvent: OnShowKeyboardEvent?) {
        if (onShowKeyboardEvent == null) return

        val params = mainLayout!!.layoutParams as FrameLayout.LayoutParams

        // Saves and zeroes the margin when the keyboard shows and restores it when the keyboard
        // hides; two "showing" events in a row would save 0 and lose the original margin.
        if (onShowKeyboardEvent.isShowing) {
            currentBottomMargin = params.bottomMargin
            params.bottomMargin = 0
            mainLayout!!.layoutParams = params
        } else {
            params.bottomMargin = currentBottomMargin
            mainLayout!!.layoutParams = params
            currentBottomMargin = 0
        }
    }
}
