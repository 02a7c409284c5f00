/*
 * Shows a location site in a ChaynsLocationWebView and drives that web view through the fragment
 * lifecycle. Start settings come from the fragment arguments in onCreate, or from a Bundle passed
 * to the three-argument loadLocationUrl. That method works out the final URL, either from a custom
 * domain or from a HEAD request that follows redirects, and then hands it to the no-argument
 * loadLocationUrl. The no-argument version stores a pending load until onViewCreated has run, then
 * posts the load onto the web view. Resume and pause start and stop the web view and its EventBus
 * registration, while dark-mode changes recolor the root view and rebuild the offline error page.
 */
package com.Renrivo.android.slitte.fragments

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.colors.ColorManager.COLORS
import com.Renrivo.android.colors.ColorManager.MODE
import com.Renrivo.android.colors.ColorManager.MODE.DARK
import com.Renrivo.android.colors.ColorManager.MODE.LIGHT
import com.Renrivo.android.colors.ColorManager.MODE.PURE
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.renrivo.javaLogger.Log

import java.io.IOException
import java.util.HashMap
import java.util.concurrent.TimeUnit

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody

class ChaynsLocationFragment : Fragment() {
    /**
     * Root view, inflated only once; later onCreateView calls return this same instance, so the
     * web view and its loaded page are kept.
     */
    var vChaynsSite: View? = null
        private set
    private var clErrorContent: ConstraintLayout? = null
    var centerIcon: ImageView? = null
        private set
    var swipeRefreshLayout: SwipeRefreshLayout? = null
        private set
    var webView: ChaynsLocationWebView? = null
        private set
    var locationUrl: String? = null
    /**
     * Raw color mode string from the arguments or bundle; getColorMode turns it into a MODE and
     * caches the result.
     */
    private var _colorMode: String? = null
    var chaynsSiteMainColor: String? = null
    var siteId: String? = null
    private var additionalParams = ""
    private var withAnim = false
    private var noPushNotification = false
    /**
     * The token check runs before the new value is stored, so during that check the field still
     * holds the old value; only setting true runs it, even when the value is already true.
     */
    var isShown = false
        set(value) {
            if (value) {
                checkReloadOnRenewToken()
            }
            field = value
        }
    /**
     * Filled from the bundle key INTENT_ASYNC_LOAD_URL; when true, onCreateView does not start a
     * load, and the caller has to call loadLocationUrl itself.
     */
    private var preventLoadURLOnCreate = false
    private var forceSelectLocation = false

    var fragmentTappId = 0
        private set

    var isStickyLocation = false
        private set

    private var customDomain: String? = null

    /**
     * Cached parsed mode; getColorMode fills it in, and getClErrorContent overwrites it for tapp
     * -700.
     */
    private var colorMode: ColorManager.MODE? = null

    var isWebviewPaused = false
        private set
    /**
     * The pending HEAD request used to resolve redirects; onDestroy cancels it so its callbacks
     * return early instead of loading into a destroyed web view.
     */
    private var resolveLocationRequest: Call? = null
    /**
     * -1 means no mode has been sent yet, so the first reloadColormode call always differs from
     * the 0 or 1 it computes.
     */
    private var currentColorMode = -1
    /**
     * Set to true only inside the posted load runnable, so it stays false until the web view has
     * actually been told to load.
     */
    private var isUrlLoaded = false

    //check chayns-login is set
    private var login = false
    var fragmentQrCode: String? = null
    /**
     * Until onViewCreated sets this, loadLocationUrl only records a pending load in
     * shouldLoadLocationURLAfterCreate.
     */
    private var isViewCreated = false

    // Determines whether the URL is loaded automatically in onViewCreated
    private var shouldLoadLocationURLAfterCreate = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // reads the start configuration from the fragment arguments
        arguments?.let {
            // Arguments are read only while locationUrl is still null, so a URL that was already
            // set, for example by loadLocationUrl with a bundle, is not overwritten.
            if (locationUrl == null) {
                locationUrl = it.getString("INTENT_EXTRA_URL_EXTERN")

                _colorMode = it.getString("INTENT_COLOR_MODE")
                chaynsSiteMainColor = it.getString("INTENT_MAIN_COLOR")
                withAnim = it.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true)
                // Without an entry animation no animation listener toggles isShown, so it is set
                // directly here, which also triggers checkReloadOnRenewToken.
                if (!withAnim) {
                    isShown = true
                }
                noPushNotification = it.getBoolean("INTENT_NOPUSHNOTIFICATION")
                login = it.getBoolean("INTENT_LOGIN")
                forceSelectLocation = it.getBoolean("BUNDLE_FORCE_SELECT_LOCATION")
                siteId = it.getString("INTENT_SITEID")
                isStickyLocation = it.getBoolean("BUNDLE_STICKY_LOCATION", false)
                fragmentTappId = it.getInt("INTENT_FRAGMENT_TAPPID")
                customDomain = it.getString(
                    "BUNDLE_CUSTOM_DOMAIN", customDomain
                )
                fragmentQrCode = it.getString("SITE_TAPP_QRCODE", null)
                if (!TextUtils.isEmpty(customDomain)) {
                    val customDomain = "https://$customDomain"
                    this.customDomain = customDomain
                    locationUrl =
                        (if (!customDomain.endsWith("/")) "$customDomain/" else customDomain) + additionalParams
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Views are built only on the first call; later calls skip this block and reuse the cached
        // root.
        if (vChaynsSite == null) {
            vChaynsSite = inflater.inflate(R.layout.dialog_layout, container, false)
            swipeRefreshLayout = vChaynsSite?.findViewById(R.id.swipeContainer)
            // In the chayns app, a top margin equal to the status bar height pushes the refresh
            // container below the status bar.
            val params =
                swipeRefreshLayout?.layoutParams as LinearLayout.LayoutParams?
            if (SlitteApp.isChaynsApp && params != null) {
                params.topMargin = SlitteApp.statusBarHeight
            }
            swipeRefreshLayout?.fitsSystemWindows = true
            swipeRefreshLayout?.setOnRefreshListener { webView?.reload() }
            // requireContext throws IllegalStateException when the fragment is not attached; the
            // exception is logged and webView stays unset.
            try {
                webView = ChaynsLocationWebView(requireContext())
            } catch (e: IllegalStateException) {
                Log.w(
                    TAG, e, "ChaynsLocationFragment Context is null!"
                )
            }
            val lparams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // A view that already has a parent cannot be added again; Android rejects that with an
            // exception.
            if (webView!!.parent == null) {
                swipeRefreshLayout?.addView(webView, lparams)
            }

            //set background Color dependent on dark mode
            val isDarkMode =
                if (!SlitteApp.isDarkModeOn(activity)) SlitteActivity.getInstance()?.locationColorMode == DARK
                else true
            setBackgroundColor(isDarkMode)

            centerIcon = vChaynsSite?.findViewById(R.id.centerIcon)
            SlitteActivity.getInstance()?.setChaynsWebviewSettings()
            // At this point onViewCreated has not run yet, so this call only sets
            // shouldLoadLocationURLAfterCreate; the real load happens in onViewCreated.
            if (!preventLoadURLOnCreate) {
                loadLocationUrl()
            }
            // With no entry animation, the activity's animation-in start and end hooks are called
            // back to back so that it runs the same steps as after an animation.
            if (!withAnim) {
                SlitteActivity.getInstance()?.onLocationAnimationInStart()
                SlitteActivity.getInstance()?.onLocationAnimationInEnd()
            }
            SlitteActivity.getInstance()?.showHideErrorHeader(
                false, SlitteActivity.getInstance()!!.preventShowError, false
            )
        }
        return vChaynsSite
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        isViewCreated = true
        // Runs a load that loadLocationUrl deferred because the view did not exist yet.
        if (shouldLoadLocationURLAfterCreate) {
            loadLocationUrl()
        }
    }

    override fun onResume() {
        super.onResume()
        //set background Color dependent on dark mode
        val isDarkMode =
            if (!SlitteApp.isDarkModeOn(activity)) SlitteActivity.getInstance()?.locationColorMode == DARK
            else true
        setBackgroundColor(isDarkMode)
        try {
            // Only a visible fragment resumes the web view and registers it with EventBus. Note
            // that WebView.resumeTimers applies to every WebView in the process, not just this
            // one.
            if (isVisible) {
                webView?.resumeTimers()
                webView?.onResume()
                webView?.let { EventBus.getInstance().register(it) }
                isWebviewPaused = false
            }
        } catch (e: Exception) {
            Log.v(TAG, e)
        }
        // Each resume checks again whether the page still has to be loaded or whether the access
        // token has changed.
        checkReloadOnRenewToken()
    }

    override fun onPause() {
        super.onPause()
        // Outside the chayns app the QR scanner is hidden on pause, except while a photo
        // permission request is open.
        if (!SlitteApp.isChaynsApp && !PermissionManager.isPhotoPermissionRequestOpen) {
            SlitteActivity.getInstance()?.hideSlidingQRScanner()
        }
        webView?.let {
            try {
                // The flag is set before onPause, so it reads true even if pausing or
                // unregistering throws.
                isWebviewPaused = true
                it.onPause()
                EventBus.getInstance().unregister(it)
            } catch (e: Exception) {
                Log.v(TAG, e)
            }
        }
    }

    override fun onDestroy() {
        // A call that is cancelled reports isCanceled in its callbacks, which then return without
        // touching the web view.
        resolveLocationRequest?.let {
            if (!it.isCanceled()) {
                it.cancel()
            }
        }
        // Teardown order: load a blank page, stop loading, drop pending handler messages, and
        // detach the web view from its parent before destroy().
        webView?.loadUrl("about:blank")
        webView?.stopLoading()
        webView?.handler?.removeCallbacksAndMessages(null)
        webView?.onPause()
        webView?.destroyDrawingCache()
        webView?.removeAllViews()
        val parent = webView?.parent
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView?.webChromeClient = null
        webView?.tag = null
        webView?.clearHistory()
        webView?.destroy()
        // Setting false does not run the token check, because the setter only reacts to true.
        isShown = false
        fragmentQrCode = null
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // The background is refreshed when the fragment becomes visible again, because dark mode
        // may have changed while it was hidden.
        if (!hidden) {
            val isDarkMode =
                if (!SlitteApp.isDarkModeOn(activity)) SlitteActivity.getInstance()?.locationColorMode == DARK
                else true
            setBackgroundColor(isDarkMode)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // With system night mode off, the background stays dark if the open location fragment
        // reports DARK, and the early return then keeps the cached error page. With night mode on,
        // the background is dark only if PREF_ENABLE_SYSTEMCOLORMODE is set, which defaults to
        // true.
        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO ->
                if (SlitteActivity.getInstance()?.navigationManager?.openChaynsLocationFragment?.getColorMode() == DARK) {
                    setBackgroundColor(true)
                    return
                } else {
                    setBackgroundColor(false)
                }
            Configuration.UI_MODE_NIGHT_YES -> setBackgroundColor(
                Preferences.getPreference(SlitteApp.appContext, "PREF_ENABLE_SYSTEMCOLORMODE", true)
            )
        }
        // Clearing the cache makes the next getClErrorContent call rebuild the error page with
        // colors for the new mode.
        clErrorContent = null
    }

    /**
     * Toggles isShown and notifies the SlitteActivity about the start and end
     * of the location animation.
     */
    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // A resource id of 0 means no animation; returning null attaches no listener, so isShown
        // is not toggled.
        if (nextAnim == 0) {
            return null
        }
        val animation = AnimationUtils.loadAnimation(activity, nextAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // isShown is flipped on every animation start instead of being read from enter, so
                // enter and exit animations must alternate; flipping it to true runs the token
                // check.
                isShown = !isShown
                val lifecycle = activity
                // When activity is null, the cast calls below do nothing; any other activity type
                // is ignored.
                if (lifecycle == null || lifecycle is SlitteActivity) {
                    if (isShown) {
                        (lifecycle as SlitteActivity?)?.onLocationAnimationInStart()
                    } else {
                        (lifecycle as SlitteActivity?)?.onLocationAnimationOutStart()
                    }
                }
            }

            override fun onAnimationEnd(animation: Animation) {
                val lifecycle = activity
                if (lifecycle == null || lifecycle is SlitteActivity) {
                    // An enter animation reports "in end" only if both the web view and the root
                    // view are still visible; otherwise the activity gets "out end".
                    if (isShown && webView?.visibility == View.VISIBLE &&
                        vChaynsSite?.visibility == View.VISIBLE
                    ) {
                        (lifecycle as SlitteActivity?)?.onLocationAnimationInEnd()
                    } else {
                        (lifecycle as SlitteActivity?)?.onLocationAnimationOutEnd()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation) {
                // no implementation for the ChaynsLocationFragment
            }
        })
        return animation
    }

    override fun onDetach() {
        super.onDetach()
        isShown = false
    }

    /**
     * The parameter means dark when true. Only in the chayns app and only for the tapp id in
     * R.integer.david3_tappid is the root view recolored. requireActivity throws when the fragment
     * is detached, and that exception is swallowed here.
     */
    private fun setBackgroundColor(colorMode: Boolean) {
        try {
            if (SlitteApp.isChaynsApp && fragmentTappId == requireActivity().resources.getInteger(R.integer.david3_tappid)) {
                vChaynsSite?.let { v ->
                    Handler(Looper.getMainLooper()).post {
                        if (!colorMode) {
                            v.setBackgroundColor(
                                ContextCompat.getColor(
                                    SlitteApp.appContext!!, R.color.fragment_background_light_mode
                                )
                            )
                        } else {
                            v.setBackgroundColor(
                                ContextCompat.getColor(
                                    SlitteApp.appContext!!, R.color.fragment_background_dark_mode
                                )
                            )
                        }
                    }
                }
            }
        } catch (e: IllegalStateException) {
            // Ignore
        }
    }

    /**
     * A new map is built on each access so the current login token is used; for example, with
     * login true and version code 42 it holds "Bearer <token>", "42" and "1". Authorization is
     * left out when there is no token.
     */
    val chaynsLoginHeader: Map<String, String>
        get() {
            val chaynsLoginHeader: MutableMap<String, String> = HashMap()
            val token = LoginManager.getInstance()?.currentToken
            if (token != null) {
                chaynsLoginHeader["Authorization"] = "Bearer $token"
            }
            chaynsLoginHeader["X-mychanys"] = "" + StaticMethods.getVersionCode(SlitteApp.appContext)
            chaynsLoginHeader["chayns-login"] = if (login) "1" else "0"
            return chaynsLoginHeader
        }

    /**
     * Without network the error page is shown on the UI thread. Otherwise, the first load starts
     * only if the token is not expired and checkAccessTokenChange did not already handle a change.
     * Once a page is loaded, or the token has expired, only the token change check runs.
     */
    fun checkReloadOnRenewToken() {
        if (!NetworkUtils.isNetworkAvailable()) {
            activity?.runOnUiThread { showErrorPage(false) }
        } else {
            if (!isUrlLoaded && !LoginManager.getInstance()!!.isWebTokenExpired) {
                // reload unless the WebView already handled a changed access token
                if (!(webView?.chaynsWebView?.checkAccessTokenChange() == true)) {
                    loadLocationUrl()
                }
            } else {
                webView?.chaynsWebView?.checkAccessTokenChange()
            }
        }
    }

    /**
     * loads the URL into the chaynsLocationFragment
     *
     *
     * Without a custom domain a preparation (HEAD) call is made to get the Redirect URL in case
     * of a Redirect, the redirect url is then used.
     *
     * @param url        url to be loaded into the ChaynsLocationFragment
     * @param additionParam add optional parameters like getChaynsUser
     */
    fun loadLocationUrl(
        url: String,
        additionParam: String?,
        bundle: Bundle?
    ) {
        // An empty url returns before the bundle is read, so the bundle's values are not applied
        // either.
        if (TextUtils.isEmpty(url)) {
            return
        }
        // Each key falls back to its current value when it is missing, except SITE_TAPP_QRCODE,
        // which becomes null. additionalParams is updated only when a bundle is given.
        if (bundle != null) {
            locationUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN", locationUrl)
            _colorMode = bundle.getString("INTENT_COLOR_MODE", _colorMode)
            chaynsSiteMainColor =
                bundle.getString("INTENT_MAIN_COLOR", chaynsSiteMainColor)
            withAnim = bundle.getBoolean("BUNDLE_SHOW_ANIMATION_IN", withAnim)
            noPushNotification =
                bundle.getBoolean("INTENT_NOPUSHNOTIFICATION", noPushNotification)
            login = bundle.getBoolean("INTENT_LOGIN", login)
            forceSelectLocation = bundle.getBoolean(
                "BUNDLE_FORCE_SELECT_LOCATION",
                forceSelectLocation
            )
            siteId = bundle.getString("INTENT_SITEID", siteId)
            isStickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION",
                isStickyLocation)
            fragmentTappId = bundle.getInt("INTENT_FRAGMENT_TAPPID",
                fragmentTappId)
            preventLoadURLOnCreate = bundle.getBoolean("INTENT_ASYNC_LOAD_URL",
                preventLoadURLOnCreate)
            customDomain = bundle.getString(
                "BUNDLE_CUSTOM_DOMAIN", customDomain
            )
            fragmentQrCode = bundle.getString("SITE_TAPP_QRCODE", null)
            additionalParams = additionParam ?: ""
        }
        // Without a custom domain, a HEAD request resolves the URL; OkHttp follows redirects by
        // default, so the response's request URL is the final one.
        if (TextUtils.isEmpty(customDomain)) {
            // try with 500 ms connect and 1 sec read timeout
            val client = OkHttpClient.Builder().connectTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(1, TimeUnit.SECONDS).addInterceptor(object : Interceptor {
                    @Throws(IOException::class)
                    override fun intercept(chain: Interceptor.Chain): Response {
                        try {
                            val response = chain.proceed(chain.request())
                            val newResponse = response.newBuilder()
                            newResponse.body(
                                ResponseBody.create(
                                    response.body?.contentType(),
                                    response.toString()
                                )
                            ).build()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        return chain.proceed(chain.request())
                    }
                }).build()
            // HEAD fetches only the status and headers, not the page body.
            val request: Request = Request.Builder().url(url)
                .cacheControl(CacheControl.Builder().maxAge(10, TimeUnit.DAYS).build())
                .head().build()
            val openLocationRequest = client.newCall(request)
            // Stored so that onDestroy can cancel it.
            resolveLocationRequest = openLocationRequest
            // enqueue runs the callbacks on an OkHttp worker thread; the final load is posted onto
            // the web view, which is why it can be started from there.
            openLocationRequest.enqueue(object : Callback {
                override fun onFailure(
                    call: Call,
                    e: IOException
                ) {
                    if (call.isCanceled()) {
                        Log.v(TAG, "openLocationRequest was canceled")
                        return
                    }
                    Log.w(
                        TAG, e, "openLocationRequest failed"
                    )
                    var newUrl = url
                    if (additionParam != null) {
                        if (!newUrl.contains("?")) {
                            newUrl += "?"
                        }
                        newUrl += additionParam
                    }
                    locationUrl = newUrl
                    loadLocationUrl()
                }

                @Throws(IOException::class)
                override fun onResponse(
                    call: Call,
                    response: Response
                ) {
                    if (call.isCanceled()) {
                        Log.v(TAG, "openLocationRequest was canceled")
                        return
                    }
                    var newUrl = url
                    // Any status other than 200 falls back to the original url, built the same way
                    // as in onFailure.
                    if (response.code != 200) {
                        if (additionParam != null) {
                            if (!newUrl.contains("?")) {
                                newUrl += "?"
                            }
                            newUrl += additionParam
                        }
                        locationUrl = newUrl
                        loadLocationUrl()
                        return
                    }
                    // use the url of the final (possibly redirected) request
                    newUrl = response.request.url.toString()
                    if (additionParam != null) {
                        if (!additionParam.contains("?") && !newUrl.contains("?")) {
                            newUrl += "?"
                        }
                        newUrl += additionParam
                    }
                    locationUrl = newUrl
                    loadLocationUrl()
                }
            })
        } else {
            var newUrl = customDomain
            if (newUrl != null && !newUrl.contains("http")) {
                newUrl = "https://$newUrl"
            }
            if (newUrl == null || !newUrl.endsWith("/")) {
                newUrl += "/"
            }
            if (additionParam != null) {
                newUrl += additionParam
            }
            locationUrl = newUrl
            loadLocationUrl()
        }
    }

    /**
     * loads the locationUrl into the ChaynsLocationWebView
     *
     *
     * If the view is not created yet, the load is scheduled for onViewCreated.
     */
    fun loadLocationUrl() {
        // Nothing to load when locationUrl is null or empty.
        if (TextUtils.isEmpty(locationUrl)) {
            return
        }
        // The login flag is passed on before the view check, so it is set even when the load is
        // deferred.
        webView?.isLogin = login
        if (!isViewCreated) {
            /**
             * Schedule the URL to be loaded after the view was created, see
             * {@link #shouldLoadLocationURLAfterCreate}.
             */
            shouldLoadLocationURLAfterCreate = true
            return
        }
        // tapp id -700 is the smart client
        webView?.isSmartClient = fragmentTappId == -700
        // On the first load of the smart client, when the activity reports that its token had
        // expired, the web view gets the real URL as initUrl and is started with an empty URL and
        // no forced location selection.
        if (!isUrlLoaded && fragmentTappId == -700) {
            val instance = SlitteActivity.getInstance()
            if (instance != null && instance.wasSmartClientTokenExpired) {
                webView?.post {
                    webView?.initUrl = locationUrl
                    webView?.wasTokenExpired = true
                    webView?.loadUrl("", chaynsLoginHeader, siteId, false)
                    isUrlLoaded = true
                }
                return
            }
        }
        // View.post lets this run from the OkHttp callback thread. isUrlLoaded becomes true only
        // when the runnable executes, so a check made before then can start a second load.
        webView?.post {
            webView?.loadUrl(locationUrl ?: "", chaynsLoginHeader, siteId, forceSelectLocation)
            isUrlLoaded = true
        }
    }

    fun reloadColormode() {
        // Skipped for a smart client that has not loaded yet while the web token is expired.
        if (!isUrlLoaded && fragmentTappId == -700 && LoginManager.getInstance()!!.isWebTokenExpired) {
            return
        }
        // 0 means light and 1 means dark; outside the chayns app the mode is always 0.
        var colorMode = 0
        if (SlitteApp.isChaynsApp) {
            if ((SlitteActivity.getInstance()?.locationColorMode == DARK ||
                        SlitteApp.isDarkModeOn(SlitteActivity.getInstance()))
            ) {
                colorMode = 1
            }
        }
        if (colorMode != currentColorMode) {
            webView?.let {
                // If the page registered a design-change callback, the new mode is sent to it;
                // otherwise the current URL is reloaded with addUrlParams on the main thread.
                if (it.chaynsWebView.hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)) {
                    try {
                        val response =
                            DesignSettingsChanged.DesignSettingsResponse(colorMode)
                        it.chaynsWebView.getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE).callback(
                            response
                        )
                    } catch (e: Exception) {
                        Log.e(
                            TAG, e, "Update color exception"
                        )
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        it.loadUrl(it.addUrlParams(webView?.url ?: ""), chaynsLoginHeader)
                    }
                }
                // The new mode is stored even if the callback threw. It is not stored when webView
                // is null, so a later call tries again.
                currentColorMode = colorMode
            }
        }
    }

    fun showErrorPage(force: Boolean = false) {
        // Returns early when the page is already fully shown, unless force is set, which the retry
        // button uses to replay the fade-in.
        if ((getClErrorContent()?.visibility == View.VISIBLE && getClErrorContent()?.alpha == 1f) && !force) {
            return
        }
        val errorText = getClErrorContent()?.findViewById<TextView>(R.id.errorText)
        val errorButton = getClErrorContent()?.findViewById<Button>(R.id.errorButton)
        val errorIcon = getClErrorContent()?.findViewById<ImageView>(R.id.errorIcon)

        val fadeIn = AnimationUtils.loadAnimation(SlitteApp.appContext, R.anim.fade_in)
        fadeIn.interpolator = DecelerateInterpolator()

        errorText?.startAnimation(fadeIn)
        errorButton?.startAnimation(fadeIn)
        errorIcon?.startAnimation(fadeIn)

        getClErrorContent()?.alpha = 1f
        getClErrorContent()?.visibility = View.VISIBLE
    }

    fun hideErrorPage() {
        // Alpha is set to 0 right away, so a showErrorPage call during the fade-out passes its
        // visibility check and shows the page again.
        getClErrorContent()?.alpha = 0f

        val fadeOut = AnimationUtils.loadAnimation(SlitteApp.appContext, R.anim.fade_out)
        fadeOut.interpolator = DecelerateInterpolator()
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {
                // nothing to implement
            }

            override fun onAnimationEnd(animation: Animation) {
                // GONE is set only after the fade-out ends, so the content stays laid out while
                // the animation runs.
                getClErrorContent()?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {
                // nothing to implement
            }
        })
        getClErrorContent()?.startAnimation(fadeOut)
    }

    fun setColorMode(colorMode: MODE?) {
        this.colorMode = colorMode
    }

    /**
     * A mode set through setColorMode, or cached from an earlier call, wins. Otherwise "1" gives
     * DARK, "2" gives PURE and any other value gives LIGHT, and the result is cached; a null
     * string returns LIGHT without caching it.
     */
    fun getColorMode(): MODE {
        colorMode?.let { return it }
        val mode = _colorMode ?: return MODE.LIGHT
        colorMode =
            when (mode) {
                "1" -> MODE.DARK
                "2" -> MODE.PURE
                else -> MODE.LIGHT
            }
        return colorMode ?: MODE.LIGHT
    }

    /**
     * Builds and styles the error content once and caches it until onConfigurationChanged clears
     * it. The app context is used first, then the fragment context; if neither exists, the cached
     * value is returned as it is. If vChaynsSite is not inflated yet, the content stays null and
     * the next call tries again.
     */
    private fun getClErrorContent(): ConstraintLayout? {
        if (clErrorContent == null) {
            val appContext = SlitteApp.appContext
            val context = if (appContext != null) appContext else context
                ?: return clErrorContent
            clErrorContent =
                vChaynsSite?.findViewById(R.id.errorContent)
            val errorText =
                clErrorContent?.findViewById<TextView>(R.id.errorText)
            val errorButton =
                clErrorContent?.findViewById<Button>(R.id.errorButton)
            val errorIcon =
                clErrorContent?.findViewById<ImageView>(R.id.errorIcon)
            // For tapp -700 the color mode field is overwritten (DARK or PURE, depending on system
            // dark mode), which also changes what getColorMode returns later.
            if (fragmentTappId == -700) {
                colorMode = if (SlitteApp.isDarkModeOn(context)) DARK else MODE.PURE
            }
            // If chaynsSiteMainColor is missing or cannot be parsed, the app's default scheme
            // color is used.
            val mainColor = try {
                Color.parseColor(chaynsSiteMainColor)
            } catch (e: Exception) {
                SlitteApp.defaultColorSchemeColor
            }
            val backgroundColor = getTappBackground(getColorMode(), chaynsSiteMainColor)
            clErrorContent?.setBackgroundColor(backgroundColor)
            val iconifyIcon =
                FAIconManager.getInstance(context).getFAIcon("fa-wifi-slash")
            // The offline icon is white in DARK mode and tinted with the main color otherwise;
            // alpha 0.3 then dims it.
            val faIconDrawable = FAIconManager.getInstance(context).getIconDrawable(
                context,
                iconifyIcon,
                Iconify.FAIconStyle.SOLID,
                context.resources.getDimension(R.dimen.bottom_navigation_chayns_icon_width)
                    .toInt(),
                context.resources.getDimension(R.dimen.bottom_navigation_icon_height).toInt(),
                if (getColorMode() == DARK) COLORS.WHITE.getColor() else mainColor,
                false,
                0
            )
            errorIcon?.setImageDrawable(faIconDrawable)
            errorIcon?.alpha = 0.3f
            if (getColorMode() == DARK) {
                errorText?.setTextColor(COLORS.WHITE.getColor())
            } else {
                errorText?.setTextColor(COLORS.BLACK.getColor())
            }
            val drawable =
                ContextCompat.getDrawable(
                    context,
                    R.drawable.rounded_corner
                )
            if (drawable != null) {
                // The button background gets a color from calculateColor, using factor 0.88 in
                // DARK mode and 0.77 otherwise, together with the main color and white.
                drawable.setColorFilter(
                    ColorManager.getINSTANCE().calculateColor(
                        if (getColorMode() == DARK)
                            0.88f
                        else
                            0.77f, mainColor,
                        COLORS.WHITE.getColor()
                    ),
                    PorterDuff.Mode.SRC_ATOP
                )
                errorButton?.background = drawable
            }
            // When the retry button is pressed without network, the page is shown again with
            // force. With network, the button, text and icon fade out and the web view reloads;
            // the container itself is not hidden here.
            errorButton?.setOnClickListener {
                if (!NetworkUtils.isNetworkAvailable()) {
                    showErrorPage(true)
                } else {
                    val fadeOut = AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    fadeOut.interpolator = DecelerateInterpolator()
                    errorText?.startAnimation(fadeOut)
                    errorButton.startAnimation(fadeOut)
                    errorIcon?.startAnimation(fadeOut)
                    webView?.reload()
                }
            }
        }
        return clErrorContent
    }

    /**
     * mainColor is not used. LIGHT and PURE give white, DARK gives BACKGROUND10, and null gives 0,
     * which is a fully transparent ARGB color.
     */
    private fun getTappBackground(colorMode: MODE?, mainColor: String?): Int {
        return when (colorMode) {
            LIGHT -> COLORS.WHITE.getColor()
            DARK -> COLORS.BACKGROUND10.getColor()
            PURE -> COLORS.WHITE.getColor()
            else -> 0
        }
    }

    companion object {
        /**
         * The fully qualified class name, used as the log tag.
         */
        private val TAG = ChaynsLocationFragment::class.java.name
    }
}
