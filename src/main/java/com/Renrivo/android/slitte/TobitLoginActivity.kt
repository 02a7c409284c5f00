/*
 * Hosts a login web page in a full-screen fragment and passes third-party sign-in results back to
 * the login flow. onCreate builds the page URL from the settings' login dialog URL and blocks
 * touches on the window. onResume hooks the web view's loaded callback to showLoginActivity, which
 * reveals the dialog through JavaScript and restores touch. The companion's instance and
 * LoginManager's loginActivityStarted flag are set together in onCreate and cleared together in
 * onDestroy. The nested AuthProviderResults receiver is registered on the event bus for the
 * activity's lifetime and turns provider events and Google's activity result into
 * AuthLoginResponse objects for LoginManager.login.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.RelativeLayout
import android.widget.Toast

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall.AuthProvider
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall.LoginStates
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent
import com.Renrivo.android.slitte.events.OnPaypalLoggedInEvent
import com.Renrivo.android.slitte.events.OnTwitterLoggedInEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

class TobitLoginActivity : BaseFragmentWebActivity() {

    /**
     * Facebook permission list, kept so that onResume can apply it to the web view again; set
     * through setFBPermissions and may be null.
     */
    private var m_Permissions: java.util.ArrayList<String>? = null

    /**
     * Holds lastView's params only when they are RelativeLayout params, otherwise null; onCreate
     * forces their height to 0.
     */
    private var lastViewLayoutParams: RelativeLayout.LayoutParams? = null

    /**
     * Log context tagged LOGIN_DIALOG with the device manufacturer, passed to every Log.i call in
     * this class.
     */
    private var logstashData: LogstashData? = null

    /**
     * True when the URL carried the stored reset-password parameter; that launch skips the touch
     * block and lets onBackPressedCall act before the reveal script has run.
     */
    private var resetDialogShown = false

    /**
     * Set only after showLoginActivity has run its reveal steps; gates onBackPressedCall.
     */
    private var loginDialogShown = false

    /**
     * One receiver per activity, registered near the end of onCreate and unregistered in
     * onDestroy.
     */
    private val authProviderResults = AuthProviderResults()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If a login activity is already marked as started, this copy finishes before assigning
        // instance, so the running one keeps the reference.
        if (LoginManager.getInstance()!!.loginActivityStarted) {
            finish()
            return
        }
        instance = this

        // Portrait is locked on every API level except 26.
        if (Build.VERSION.SDK_INT != 26) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        LoginManager.getInstance()!!.loginActivityStarted = true
        if (SettingsManager.getINSTANCE(this).isForceLogin) {
            supportActionBar?.hide()
        }

        val loginDialogUrl = SettingsManager.getINSTANCE(this).loginDialogUrl
        // This return comes after instance and loginActivityStarted were set; onDestroy resets
        // both because instance is still this activity.
        if (loginDialogUrl == null) {
            finish()
            return
        }

        setContentView(R.layout.base_activity)

        SlitteApp.setStatusBarColor(this, Color.TRANSPARENT)

        val newURLFragment: NewURLFragment
        // Create the fragment

        val tUrl : String
        var url : String? = loginDialogUrl
        // The stored parameter is appended to the URL and then cleared, so it is used once. A
        // later launch gets "&initialHidden" appended instead, which joins the URL's existing
        // query string with an ampersand.
        if (Preferences.getPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null) != null) {
            url += Preferences.getPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            resetDialogShown = true
        } else {
            url += "&initialHidden"
        }
        tUrl = url!!
        val tab = Tab()
        tab.setUrl(tUrl)
        tab.isLoadOnFirstShow = true
        tab.setHideBackgroundIcon(true)
        // The bundle turns off the progress bar, background icon, error page, long-load timeout
        // and codes API. The keys are plain strings, so their exact spelling, including WITOUT and
        // BACKGOUND, must stay as it is.
        val bundle = Bundle()
        bundle.putParcelable("TAB_ARGS_PARCEL", tab)
        bundle.putBoolean("TAB_WITOUT_PROGRESS_BAR", true)
        bundle.putBoolean("TAB_WITOUT_BACKGOUND_ICON", true)
        bundle.putBoolean("TAB_WITHOUT_ERROR_PAGE", true)
        bundle.putBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT", true)
        bundle.putBoolean("TAB_WITHOUT_CODES_API", true)

        // The fragment is created through the fragment factory, the same path FragmentManager uses
        // when it recreates fragments. It is stored in m_urlFragment before the commit so that
        // onResume and the helper methods can reach it.
        newURLFragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, NewURLFragment::class.java.name) as NewURLFragment
        m_urlFragment = newURLFragment
        newURLFragment.arguments = bundle

        // Add the fragment
        supportFragmentManager.beginTransaction().add(R.id.llFragmentContainer, newURLFragment).commit()
        // lastView is collapsed to zero height only when its params are RelativeLayout params;
        // other layouts leave it unchanged.
        val lp = findViewById<View>(R.id.lastView).layoutParams
        lastViewLayoutParams = if (lp is RelativeLayout.LayoutParams) {
            lp
        } else {
            null
        }
        lastViewLayoutParams?.height = 0
        EventBus.getInstance().register(authProviderResults)

        // Block touches until the login dialog is shown
        if(!resetDialogShown) {
            // Only showLoginActivity clears this flag, so the window stays untouchable until the
            // page reports that it has loaded.
            window.setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
            )
        }

        val manufacturer = Build.MANUFACTURER
        logstashData = LogstashData()
        (logstashData as LogstashData).setCustomText("LOGIN_DIALOG")
        (logstashData as LogstashData).add("Manufacturer", manufacturer)

    }

    override fun onResume() {
        super.onResume()
        // Applies the stored permissions again, so a list set before the web view existed still
        // reaches it.
        m_urlFragment?.webView?.let {
            it.chaynsWebView?.setFBPermissions(m_Permissions)
        }
        // Colour 0 is fully transparent, so the fragment and web view show what lies beneath them,
        // matching the transparent status bar.
        m_urlFragment?.view?.setBackgroundColor(0)
        m_urlFragment?.webView?.setBackgroundColor(0)
        // With LOAD_NO_CACHE the login page is fetched from the network instead of the cache.
        m_urlFragment?.webView?.settings?.cacheMode = WebSettings.LOAD_NO_CACHE

        // The callback is registered again on every resume; only a true result reveals the dialog,
        // and a false one leaves touches blocked.
        m_urlFragment?.webView?.setWebviewLoadedCallback(Callback { loaded ->
            if (loaded) {
                showLoginActivity()
            }
        })

        // Resumes LoginManager's request context if one is held; onDestroy sets it to null.
        val reqContext = LoginManager.getInstance()!!.amazonRequestContext
        reqContext?.onResume()

        // Tells a running StartLoginActivity that this screen is up.
        StartLoginActivity.instance?.onTobitLoginActivityCreated()
        Log.i(TAG, "onResume TobitLoginActivity", logstashData)
    }

    /**
     * Stores the list for later resumes and pushes it at once if the web view already exists.
     */
    fun setFBPermissions(permissions: java.util.ArrayList<String>?) {
        m_Permissions = permissions
        m_urlFragment?.webView?.chaynsWebView?.setFBPermissions(permissions)
    }

    /**
     * When a web dialog is open, back is posted to it as an event. Without StartLoginActivity, a
     * second press within 1000 ms moves the task to the back; the first press shows a toast and
     * arms the flag. With StartLoginActivity present, back resets its login instead.
     */
    override fun onBackPressed() {
        if (WebDialogWrapper.instance?.isWebDialogShown == true) {
            EventBus.getInstance().post(OnBackPressedEvent())
        } else {
            if (StartLoginActivity.instance == null) {
                if (doubleBackToExitPressedOnce) {
                    moveTaskToBack(true)
                    return;
                }

                doubleBackToExitPressedOnce = true
                Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT).show()

                Handler(Looper.getMainLooper()).postDelayed({
                    doubleBackToExitPressedOnce = false
                }, 1000L)
            } else {
                StartLoginActivity.instance?.resetLogin()
            }
        }
    }

    /**
     * Back calls that arrive before the dialog was revealed, and that are not on a reset launch,
     * are ignored; otherwise back runs and the start screen's buttons animate.
     */
    fun onBackPressedCall() {
        if (loginDialogShown || resetDialogShown) {
            onBackPressed()
            StartLoginActivity.instance?.startButtonsAnimation()
        }
    }


    /**
     * Armed by the first back press and cleared by the delayed handler 1000 ms later.
     */
    private var doubleBackToExitPressedOnce = false

    /**
     * Makes the fragment visible and restores touch before the script runs; the script waits for
     * chayns.ready before calling window.setLoginVisible(true). Exceptions are only printed, so a
     * failure partway through leaves loginDialogShown false.
     */
    fun showLoginActivity() {
        try {
            Log.i(TAG, "showLoginActivity, evaluateJavascript", logstashData)
            m_urlFragment.view?.visibility = View.VISIBLE
            val onfinishJS = "(async () => {await chayns.ready; window.setLoginVisible(true);})()"
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
            m_urlFragment.webView?.evaluateJavascript(onfinishJS, null)
            SlitteApp.setStatusBarColor(this, Color.TRANSPARENT)
            m_urlFragment.view?.setBackgroundColor(0)
            m_urlFragment.webView?.setBackgroundColor(0)
            loginDialogShown = true
            StartLoginActivity.instance?.hideSmallWaitCursor()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the web view to check whether it needs a reload; exceptions are printed and not
     * rethrown.
     */
    fun reloadWebview() {
        try {
            m_urlFragment?.webView?.checkReload()
            Log.i(TAG, "reloadWebview", logstashData)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The singleton and LoginManager state are cleared only when instance is this activity, so a
     * copy that finished early in onCreate does not reset the live one. The unregister is wrapped
     * because Otto throws when the object was never registered, which is the case for that
     * early-finished copy.
     */
    override fun onDestroy() {
        Log.i(TAG, "onDestroy TobitLoginActivity", logstashData)
        try {
            EventBus.getInstance().unregister(authProviderResults)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        m_urlFragment?.webView?.destroy()
        if (instance === this) {
            instance = null
            LoginManager.getInstance()!!.loginActivityStarted = false
            LoginManager.getInstance()!!.amazonRequestContext = null
        }
        super.onDestroy()
    }

    /**
     * Only GOOGLE_RESULTCODE is handled; every other request code goes only to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == GOOGLE_RESULTCODE) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            authProviderResults.handleGoogleSignInResult(task)
        }
    }

    /**
     * Hands a provider's sign-in answer to the page that asked for it (LoginManager.login): the codes that AppleActivity,
     * InstaActivity and the other sign-in screens post, and Google's result ([GOOGLE_RESULTCODE]). The login page and the
     * main screen (a tab page's sign-in) each register one on the event bus.
     */
    class AuthProviderResults {
        /**
         * A non-null idToken is sent as a Successful login; a null account or token returns
         * without sending anything. On ApiException a response with a null token and the error
         * message is sent with state Canceled for 12501 and Error otherwise, followed by
         * logout(false, …) and hiding the wait cursor.
         */
        fun handleGoogleSignInResult(completedTask: Task<GoogleSignInAccount?>) {
            try {
                val account = completedTask.getResult(
                    ApiException::class.java
                )
                val idToken = account?.idToken ?: return

                val data = AuthLoginResponse(AuthProvider.Google, idToken)
                data.loginState = LoginStates.Successful.value
                LoginManager.getInstance()!!.login(data)
            } catch (e: ApiException) {
                val data = AuthLoginResponse(AuthProvider.Google, null)
                data.error = e.message

                if(e.statusCode == 12501){ // user has cancelled the flow
                    data.loginState = LoginStates.Canceled.value
                } else {
                    data.loginState = LoginStates.Error.value
                }
                LoginManager.getInstance()!!.login(data)
                LoginManager.getInstance()!!.logout(false, "API Exception for Google SignIn")
                StartLoginActivity.instance?.hideSmallWaitCursor()

                Log.v(TAG, "handleSignInResult:check Google Client ID", LogData().add("ex", e))
            }
        }

        @Subscribe
        fun onInstagramLoginDone(event: OnInstaLoggedInEvent) {
            // The event's access code becomes the authorization code with a fixed redirect URI;
            // canceled is dereferenced with !!, so a null value throws here.
            val data = AuthLoginResponse(AuthProvider.Instagram, null)
            data.setAuthorizationCode(event.accessCode)
            data.setRedirectURI("https://login.vendor.example/redirect/v3/index.html")
            data.loginState = if(event.canceled!!) LoginStates.Canceled.value else LoginStates.Successful.value
            LoginManager.getInstance()!!.login(data)
        }
        @Subscribe
        fun onPayPalLoginDone(event: OnPaypalLoggedInEvent) {
            // Same shape as the Instagram handler, with the PayPal provider.
            val data = AuthLoginResponse(AuthProvider.PayPal, null)
            data.setAuthorizationCode(event.accessCode)
            data.setRedirectURI("https://login.vendor.example/redirect/v3/index.html")
            data.loginState = if(event.canceled!!) LoginStates.Canceled.value else LoginStates.Successful.value
            LoginManager.getInstance()!!.login(data)
        }

        @Subscribe
        fun onAppleLoginDone(event: OnAppleLoggedInEvent) {
            // Same shape as the other code-based handlers, but with its own redirect URI.
            val data = AuthLoginResponse(AuthProvider.Apple, null)
            data.setAuthorizationCode(event.accessCode)
            data.setRedirectURI("https://auth.vendor.example/v2/redirect/apple")
            data.loginState = if(event.canceled!!) LoginStates.Canceled.value else LoginStates.Successful.value
            LoginManager.getInstance()!!.login(data)
        }

        @Subscribe
        fun onTwitterLoginDone(event: OnTwitterLoggedInEvent) {
            // Twitter passes the OAuth token as the response token and the verifier as the
            // authorization code; canceled is read without !!.
            val data = AuthLoginResponse(AuthProvider.Twitter, event.oauthToken)
            data.setAuthorizationCode(event.oauthVerifier)
            data.setRedirectURI("https://login.vendor.example/redirect/v3/index.html")
            data.loginState = if(event.canceled) LoginStates.Canceled.value else LoginStates.Successful.value
            LoginManager.getInstance()!!.login(data)
        }
    }

    /**
     * Replaces the loaded callback that onResume set; m_urlFragment is used without a null check
     * here.
     */
    fun setWebviewLoadedCallback(webviewLoaded: Callback<Boolean?>?) {
        m_urlFragment.webView?.setWebviewLoadedCallback(webviewLoaded)
    }

    /**
     * False when there is no fragment or web view, not only when loading has finished.
     */
    val isWebviewLoading: Boolean
        get() = m_urlFragment?.webView?.isWebViewLoading == true

    /**
     * True only when not loading and either a load error occurred or the URL is about:blank; while
     * loading it is always false.
     */
    fun isWebviewUnableToLoad(): Boolean {
        return !isWebviewLoading && (m_urlFragment?.webView?.didWebViewLoadErrorOccur() == true || m_urlFragment?.webView?.url == "about:blank")
    }

    companion object {
        /**
         * Written only by this class: set in onCreate after the duplicate guard and cleared in
         * onDestroy.
         */
        var instance: TobitLoginActivity? = null
            private set
        val TAG: String = TobitLoginActivity::class.java.name

        const val INTENT_EXTRA_PERMISSIONS = "INTENT_EXTRA_PERMISSIONS"
        const val INTENT_EXTRA_SHOW_DIALOG = "INTENT_EXTRA_SHOW_DIALOG"
        const val INTENT_EXTRA_LOGIN_TYPE_FACEBOOK = "INTENT_EXTRA_LOGIN_TYPE_FACEBOOK"
        const val INTENT_EXTRA_LOGIN_TYPE_TOBIT = "INTENT_EXTRA_LOGIN_TYPE_TOBIT"

        /**
         * Request-Code for GoogleLogins
         */
        @JvmField
        var GOOGLE_RESULTCODE = 9002
    }
}
