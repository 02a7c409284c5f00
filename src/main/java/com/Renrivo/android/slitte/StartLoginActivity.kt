/*
 * Shows the start screen for a logged-out user (logo, login button, info text, blur layer, small
 * wait cursor) and hands the actual login dialog to a separate TobitLoginActivity, whose one live
 * instance is read through its companion `instance`. onCreate keeps a single live instance of this
 * screen, lays out the views and registers on the EventBus. onResume then either forwards to
 * SlitteActivity when logged in, or opens the dialog when the intent carries OPEN_LOGIN_DIALOG.
 * createOrShowLoginDialog decides between creating the login activity, showing the no-network
 * text, waiting on the webview with a timeout, or showing the dialog over the blur. expand and
 * resetView move the logo and button row around the info text, sharing the cached text heights,
 * isWhyInfo and spacing.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableStringBuilder
import android.transition.Fade
import android.transition.TransitionManager
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.events.OnStartSlitteActivityEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.service.GreenPassService
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.widgets.ForegroundCheckTask
import com.squareup.otto.Subscribe
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData

import eightbitlab.com.blurview.BlurView
import eightbitlab.com.blurview.RenderScriptBlur

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The first Activity showing the Login-Dialog for Slitte
 */
class StartLoginActivity : AppCompatActivity() {
     /**
      * Main-looper handler that owns the no-network timeout; showNoNetworkRunnable is only posted
      * through it, so removeCallbacks on it is what cancels a pending timeout.
      */
     private val m_Handler = Handler(Looper.getMainLooper())
    private var tvInfo: TextView? = null
    private var tvInfoWhyHolder: TextView? = null
    private var tvInfoErrorHolder: TextView? = null
    /**
     * Set when a TobitLoginActivity launch is actually started in createLoginActivity and cleared
     * in onDestroy.
     */
    private var loginActivityCreated = false
    /**
     * Set only by onTobitLoginActivityCreated; while it is false, createOrShowLoginDialog finishes
     * an existing login activity instead of showing it.
     */
    private var isTobitLoginActivityCreated = false
    /**
     * Non-null while a webview-load timeout is pending; createOrShowLoginDialog returns early in
     * that state, so repeated taps do not stack further waits.
     */
    private var showNoNetworkRunnable: Runnable? = null
    /**
     * Set by checkNetworkConnected when no network is found; the next dialog attempt that finds
     * the network back reloads the webview, shows the dialog after a delay and clears it again.
     */
    private var noInternet = false
    /**
     * True when onCreate skipped the delayed button fade-in because the intent asked to open the
     * dialog directly; onResume or the no-network path fades the button in later and clears it.
     */
    private var wasButtonPrevented = false
    /**
     * True while tvInfo holds (or is reset to) the why text, false while it holds the no-network
     * text; it selects which cached height the offset formulas in expand and resetView use.
     */
    private var isWhyInfo = true
    private var measured = true
    /**
     * -1 until expand first reads the height of the matching hidden holder view, then kept as the
     * cached pixel height.
     */
    private var errorTextHeight = -1
    private var whyTextHeight = -1
    private var m_animatorSet: AnimatorSet? = null
    /**
     * Set to 0 in onCreate when the restored state reports a completed animation.
     */
    private var duration = 500
    private lateinit var shareExtensionManager: ShareExtensionManager
    private var doubleBackToExitPressedOnce = false
    /**
     * When true, onSaveInstanceState stores anim_completed, so a recreated activity sets duration
     * to 0.
     */
    private var m_animationCompleted: Boolean = false
    /**
     * Extra vertical offset in pixels; it is computed in onCreate only when SlitteApp.isChaynsApp,
     * otherwise it keeps its initial value. It is used in every logo and button offset formula.
     */
    private var spacing: Int = -1
    /**
     * Pixel constants added into the logo and button offsets in expand and resetView.
     */
    private var logoMargin = 60
    private var btnMargin = 120
    private var btnNext:Button? = null
    internal var btnWhy:Button? = null
    private var ivChaynsLogoBackground: View? = null
    private var ivSmallWaitCursor: ImageView? = null

    /**
     * Infinite rotation built in setupSmallWaitCursor and replayed by showSmallWaitCursor.
     */
    private var smallWaitCursorAnimation: RotateAnimation? = null
    private var llButtons:LinearLayout? = null
    private var ivChaynsLogo:ImageView? = null
    private var ivChaynsLogoPlaceholder:View? = null
    internal var blurView: BlurView? = null
    internal var logstashData: LogstashData? = null
    /**
     * Runnable wrapper around createOrShowLoginDialog, so the retry can be posted or passed on as
     * a Runnable.
     */
    var retryLoginDialog: Runnable = Runnable { createOrShowLoginDialog() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Must come before super.onCreate and setContentView, because a window feature can only be
        // requested before the content is added.
        setFullscreenFlags()
        super.onCreate(savedInstanceState)

        // Single-instance guard: a second instance finishes and returns before any view or
        // EventBus setup, and the static reference keeps pointing at the first one.
        when {
            StartLoginActivity.instance != null -> {
                finish()
                return
            }
            else -> StartLoginActivity.instance = this
        }

        // Created before any onNewIntent can route a share intent to it, since the property is
        // lateinit.
        shareExtensionManager = ShareExtensionManager(this)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        SlitteApp.setStatusBarTextColor(this, SlitteApp.isDarkModeOn(this))

        setContentView(R.layout.activity_startlogin)
        ivChaynsLogo = findViewById(R.id.ivChaynsLogo)
        ivChaynsLogoBackground = findViewById(R.id.ivChaynsLogoBackground)
        ivChaynsLogoPlaceholder = findViewById(R.id.imagePlaceholder)
        blurView = findViewById(R.id.blurView)
        tvInfo = findViewById(R.id.tvInfo)
        tvInfoWhyHolder = findViewById(R.id.tvInfoWhyHolder)
        tvInfoErrorHolder = findViewById(R.id.tvInfoErrorHolder)

        setupSmallWaitCursor()

        var openLoginDialog = false

        FirebaseUtil.enableCrashlytics(true)
        FirebaseUtil.enableMessaging(true)

        // The holder views stay invisible (alpha 0) but laid out with the why and error texts, so
        // expand can read their heights before tvInfo ever shows either text.
        tvInfoWhyHolder?.let {
            it.alpha = 0f
            Typeface.createFromAsset(assets, "TobitHeadline.ttf")
            it.text = SpannableStringBuilder(resources.getString(R.string.loginactivity_why_text_1))
        }
        tvInfoErrorHolder?.alpha = 0f
            tvInfoErrorHolder?.setText(R.string.loginactivity_no_network_text)


        // Pushes the logo down by the navigation bar height plus the extra offset from SlitteApp,
        // then writes the params back so the new margin takes effect.
        if (SlitteApp.isChaynsApp) {
            val layoutParamsLogo = ivChaynsLogo?.layoutParams as? CoordinatorLayout.LayoutParams
            val statusBarNavigationBarOffset =
                SlitteApp.getNavigationBarHeight(this) + SlitteApp.getNavigationBarOffset(this)
            layoutParamsLogo?.setMargins(
                layoutParamsLogo.leftMargin,
                statusBarNavigationBarOffset,
                layoutParamsLogo.rightMargin,
                layoutParamsLogo.bottomMargin
            )
            if (layoutParamsLogo != null) ivChaynsLogo?.layoutParams = layoutParamsLogo

            // The navigation bar height is converted to dp to pick the spacing. Example: 126 px at
            // density 3 is 42 dp, so spacing becomes a third of the offset; 48 px at density 2 is
            // 24 dp, so spacing is 0.
            val dpHeight = SlitteApp.getNavigationBarHeight(this) / resources.displayMetrics.density
            spacing = if (dpHeight.toInt() >= 40) {
                statusBarNavigationBarOffset / 3
            } else {
                0
            }

            val layoutParamsPlaceHolder =
                ivChaynsLogoPlaceholder?.layoutParams as? RelativeLayout.LayoutParams
            layoutParamsPlaceHolder?.setMargins(
                layoutParamsPlaceHolder.leftMargin,
                layoutParamsPlaceHolder.topMargin,
                layoutParamsPlaceHolder.rightMargin,
                spacing
            )
            // The placeholder's bottom margin takes the same spacing used by the offset formulas,
            // so the layout and the animated offsets agree.
            if (layoutParamsPlaceHolder != null) ivChaynsLogoPlaceholder?.layoutParams = layoutParamsPlaceHolder

            // Without CENTER_LOGO the logo and its background fade in over 500 ms; with it they
            // appear at full alpha at once.
            if (intent?.hasExtra("CENTER_LOGO") != true) {
                ivChaynsLogoBackground?.animate()?.alpha(1f)?.duration = 500
                ivChaynsLogo?.animate()?.alpha(1f)?.duration = 500
            } else {
                ivChaynsLogoBackground?.alpha = 1f
                ivChaynsLogo?.alpha = 1f
            }

            val manufacturer = Build.MANUFACTURER
            // Tags the log data with LOGIN_DIALOG and the device manufacturer; every Log.i call in
            // this class passes it.
            logstashData = LogstashData().apply {
                setCustomText("LOGIN_DIALOG")
            }
            logstashData?.add("Manufacturer", manufacturer)

            // The foreground check runs off the main thread; its result is stored in
            // SlitteApp.isAppForeground, and GreenPassService is started only when the app is in
            // the foreground.
            CoroutineScope(Dispatchers.Default).launch {
                ForegroundCheckTask().executeTask(this@StartLoginActivity) { t ->
                    SlitteApp.isAppForeground = t

                    if (t) {
                        val greenPassServiceIntent =
                            Intent(this@StartLoginActivity, GreenPassService::class.java)
                        startService(greenPassServiceIntent)
                    }
                }
            }
        }

        m_animatorSet = AnimatorSet()
        // A restored state whose start animation had completed sets duration to 0.
        if (savedInstanceState != null && savedInstanceState.getBoolean("anim_completed", false)) {
            duration = 0
        }

        setupButtons()

        EventBus.getInstance().register(this)
        WebDialogWrapper.instance?.returnDefaultValueAndReset()

        // When OPEN_LOGIN_DIALOG is true, the one-second delayed button fade-in is skipped and
        // wasButtonPrevented records that the button still has to be shown.
        if (intent != null) {
            if (intent.extras != null) {
                openLoginDialog = intent.extras!!.getBoolean("OPEN_LOGIN_DIALOG")
            }
        }

        if (!openLoginDialog) {
            Handler(Looper.getMainLooper()).postDelayed({ initialButtonAnim() }, 1000)
        } else {
            wasButtonPrevented = true
        }

        // Runs last, after setContentView, because the blur needs the content root view.
        initBlurView()

    }

    override fun onResume() {
        Log.v(TAG, "onResume")
        super.onResume()

        //if already Logged in, openSlitteActivity
        if (LoginManager.instance.isLoggedIn()) {
            startSlitteActivity()
        } else {
            // When logged out, any leftover login activity is finished and the blur is hidden, so
            // the dialog reappears only on an explicit request.
            TobitLoginActivity.instance?.finish()

            showBlurView(false)
            // The deferred fade-in runs only once the intent no longer asks for the dialog.
            // Example: the first resume with the extra true keeps the flag and opens the dialog;
            // the extra is then removed below, so the next resume fades the button in.
            if (wasButtonPrevented) {
                val openLoginDialogByIntent = intent?.extras?.getBoolean("OPEN_LOGIN_DIALOG", false) == true
             if (!openLoginDialogByIntent) {
                wasButtonPrevented = false
                initialButtonAnim()
                }
            }

            var openLoginDialog = false
            if (intent != null) {
                if (intent.extras != null) {
                    openLoginDialog = intent.extras!!.getBoolean("OPEN_LOGIN_DIALOG")
                }
            }

            // The extra is removed after use so later resumes do not reopen the dialog. getExtras
            // returns a copy of the extras, so the removal only sticks when the copy is written
            // back with replaceExtras.
            if (openLoginDialog) {
                createOrShowLoginDialog()

                val intent = intent
                val pExtras = intent?.extras
                if (pExtras != null) {
                    pExtras.remove("OPEN_LOGIN_DIALOG")
                    intent.replaceExtras(pExtras)
                }
                intent?.extras?.remove("OPEN_LOGIN_DIALOG")
            }
        }
    }

    /**
     * super.onNewIntent does not replace getIntent, so onResume keeps reading the original intent
     * while new intents are only dispatched here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleOnResumeAction(intent, intent.action)
        }
    }

    /**
     * Share actions go to ShareExtensionManager and INTENT_ACTION_CHAYNS_PROTOCOL to
     * handleChaynsProtocol; a null intent, a null action or any other action is ignored.
     */
    private fun handleOnResumeAction(intent: Intent?, action: String?) {
        if (intent == null || action == null) return

        when (action) {
            Intent.ACTION_SEND, Intent.ACTION_SEND_MULTIPLE -> shareExtensionManager.handleShareIntent(
                intent
            )

            "INTENT_ACTION_CHAYNS_PROTOCOL" -> handleChaynsProtocol(intent)
        }
    }


    /**
     * The host is compared in lower case, so "LOGIN" also matches; any other host clears the
     * activity intent, and a missing uri or authority returns without change.
     */
    private fun handleChaynsProtocol(intent: Intent) {
        val uri = intent.data ?: return
        val host = uri.authority?.lowercase(Locale.ROOT) ?: return

        when (host) {
            "login" -> handleLoginIntent(uri)
        else -> setIntent(null)
        }
    }

    /**
     * Without an accessToken query parameter nothing happens and the intent is kept; otherwise a
     * session is opened with LoginTypes.None and the intent is cleared so it is not handled twice.
     */
    private fun handleLoginIntent(uri: Uri) {
        val accessToken = uri.getQueryParameter("accessToken") ?: return

        LoginManager.instance.openTobitSession(LoginTypes.None, accessToken)
        setIntent(null)
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        super.onStop()
    }

    override fun onDestroy() {
        // Only the registered instance clears the static reference and finishes the login
        // activity; a duplicate finished in onCreate leaves both untouched.
        if (instance === this) {
            TobitLoginActivity.instance?.finish()
            loginActivityCreated = false
            instance = null
        }
        // A duplicate finished in onCreate never registered on the EventBus, so a failure while
        // unregistering is caught and only printed.
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()

        WebDialogWrapper.instance?.returnDefaultValueAndReset()
    }

    /**
     * Blurs the content root behind the login dialog; auto update re-renders the blur on each
     * frame, and the window background clears each frame before blurring.
     */
    private fun initBlurView() {
        val decorView = window.decorView
        val rootView: ViewGroup = decorView.findViewById(android.R.id.content)
        // Optional:
        // Set drawable to draw in the beginning of each blurred frame.
        // Can be used in case your layout has a lot of transparent space and your content
        // gets a too low alpha value after blur is applied.
        val windowBackground = decorView.background

        blurView?.setupWith(rootView)
            ?.setFrameClearDrawable(windowBackground)
            ?.setBlurAlgorithm(RenderScriptBlur(this))
            ?.setBlurRadius(1.5f)
            ?.setBlurAutoUpdate(true)
            ?.setHasFixedTransformationMatrix(true) // Or false if it's in scrolling container
    }

    private fun initialButtonAnim() {
        fadeInButton(btnNext)
    }

    /**
     * The button slides from the start to the end translation dimension while its alpha goes from
     * 0.25 to 1, both over 500 ms. Visibility is switched on only when the slide starts, so the
     * button never shows at its final place first; both animators start on the UI thread because
     * callers may post from handlers or callbacks.
     */
    private fun fadeInButton(btn: View?) {
        if (btn == null) return

        val translationAnimator = ObjectAnimator.ofFloat(btn, "translationY", resources.getDimension(R.dimen.start_button_y_translation), resources.getDimension(R.dimen.end_button_y_translation))
        translationAnimator.duration = 500
        translationAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                btn.visibility = View.VISIBLE
            }
        })
        val alphaAnimator = ObjectAnimator.ofFloat(btn, "alpha", 0.25f, 1f, 1f)
        alphaAnimator.duration = 500
        runOnUiThread {
            translationAnimator.start()
            alphaAnimator.start()
        }
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        super.onPause()
    }

    /**
     * super is not called, so the back key does not close this screen; it only resets the
     * double-back flag after 500 ms.
     */
    override fun onBackPressed() {
        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 500)
    }

    /**
     * Closes an open login dialog activity and hides the blur; with no login activity it does
     * nothing.
     */
    @Suppress("unused")
    fun resetLogin() {
        val tobitLoginActivity = TobitLoginActivity.instance
        if (tobitLoginActivity != null) {
            tobitLoginActivity.finish()
            showBlurView(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        if (m_animationCompleted) {
            outState.putBoolean("anim_completed", true)
        }

        super.onSaveInstanceState(outState)
    }

    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        supportActionBar?.hide()
    }

    /**
     * Shows the login button at once without the fade; the no-network path uses it when the error
     * text appears first.
     */
    fun startButtonsAnimation() {
        btnNext?.visibility = View.VISIBLE
    }

    /**
     * Marks the login activity as ready and immediately tries to show the dialog, since
     * createOrShowLoginDialog finishes a login activity that is not yet marked ready.
     */
    fun onTobitLoginActivityCreated() {
        isTobitLoginActivityCreated = true
        createOrShowLoginDialog()
    }

    private fun setupButtons() {
        btnNext = findViewById(R.id.btnNext)
        btnWhy = findViewById(R.id.btnWhy)
        llButtons = findViewById(R.id.llButtons)

        // Bottom margin is half the screen height plus twice the navigation bar height. Example: a
        // 2000 px screen and a 100 px bar give 1000 + 200 = 1200 px.
        val layoutParamsBtn = btnNext?.layoutParams as? RelativeLayout.LayoutParams
        layoutParamsBtn?.bottomMargin = (SlitteApp.screenHeight / 2f).toInt() + 2 * SlitteApp.getNavigationBarHeight(
                this
            )

        val drawable = ContextCompat.getDrawable(this, R.drawable.rounded_corner)
        drawable?.mutate()?.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
        btnNext?.background = drawable

        // enlarge the touch area of btnNext
        val parent = btnNext?.parent as? View
        // Posted so the hit rect is read after layout; the area grows by 100 px up, left and down
        // and 200 px to the right. A parent holds only one TouchDelegate, so this replaces any
        // earlier one.
        parent?.post {
            val rect = Rect()
            btnNext?.getHitRect(rect)

            rect.top -= 100
            rect.left -= 100
            rect.bottom += 100
            rect.right += 200

            val expandedArea = TouchDelegate(rect, btnNext)

            parent.touchDelegate = expandedArea
        }

        btnNext?.setOnClickListener {
            Log.i(TAG, "Login Button clicked", logstashData)
                createOrShowLoginDialog()
        }

        btnWhy?.background = null
        btnWhy?.setBackgroundColor(Color.TRANSPARENT)
        btnWhy?.setOnClickListener{ buttonWhyAction() }
    }

    /**
     * Tints the cursor and builds a one-second rotation about the view's centre; the linear
     * interpolator keeps the speed constant across repeats.
     */
    private fun setupSmallWaitCursor() {
        ivSmallWaitCursor = findViewById(R.id.ivSmallWaitCursor)
        val tintColor = ContextCompat.getColor(this, R.color.more_bottom_text_color_dark_mode)
        ivSmallWaitCursor?.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP)
        smallWaitCursorAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply { duration = 1000 }
        smallWaitCursorAnimation?.repeatCount = Animation.INFINITE
        smallWaitCursorAnimation?.interpolator = LinearInterpolator()
    }

    /**
     * beginDelayedTransition has to run before the visibility change so the 300 ms fade captures
     * it; the fade targets only the cursor, not its siblings.
     */
    fun showSmallWaitCursor() {
        if (ivSmallWaitCursor == null) {
            setupSmallWaitCursor()
        }

        val parent = ivSmallWaitCursor?.parent as? ViewGroup

        val fadeTransition = Fade(Fade.IN)
        fadeTransition.duration = 300
        ivSmallWaitCursor?.let { fadeTransition.addTarget(it) }
        TransitionManager.beginDelayedTransition(parent, fadeTransition)

        ivSmallWaitCursor?.visibility = View.VISIBLE
        ivSmallWaitCursor?.startAnimation(smallWaitCursorAnimation)
    }

    /**
     * With animation the rotation is stopped only after the 300 ms fade-out; without it the
     * rotation stops at once. Either way the view ends GONE, and with no cursor view nothing
     * happens.
     */
    @JvmOverloads
    fun hideSmallWaitCursor(withAnimation: Boolean = false) {
        val ivSmallWaitCursorLocal = ivSmallWaitCursor ?: return

        val parent = ivSmallWaitCursorLocal.parent as? ViewGroup

        val fadeTransition = Fade(Fade.OUT)
        fadeTransition.duration = 300
        fadeTransition.addTarget(ivSmallWaitCursorLocal)
        if (withAnimation) {
            TransitionManager.beginDelayedTransition(parent, fadeTransition)
            ivSmallWaitCursorLocal.postDelayed(
                { ivSmallWaitCursorLocal.clearAnimation() },
                300
            )
        } else {
            ivSmallWaitCursorLocal.clearAnimation()
        }

        ivSmallWaitCursor?.visibility = View.GONE
    }

    /**
     * If a SlitteActivity instance is at least STARTED, only its bottom navigation is refreshed;
     * otherwise a new one is started with reload and centred-logo extras and no transition on this
     * or the login activity.
     */
    private fun startSlitteActivity() {
        runOnUiThread {
            val slitteActivity = SlitteActivity.instance
            if (slitteActivity != null && slitteActivity.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                slitteActivity.setBottomNavigationItemsV2()
            } else {
                val intent = Intent(this, SlitteActivity::class.java)
                intent.putExtra("INTENT_ACTION_RELOAD_TAPP", true)
                intent.putExtra("CENTER_LOGO", true)
                startActivity(intent)

                overridePendingTransition(0,0)
                TobitLoginActivity.instance?.overridePendingTransition(0, 0)
            }
        }
    }

    /**
     * Continues only when the settings force login and the user is logged in; the error log before
     * it is only diagnostic and does not stop the method. The info text is animated away first,
     * and the activity is started from the reset callback.
     */
    @Subscribe
    fun onStartSlitteActivity(event: OnStartSlitteActivityEvent?) {
        if (SlitteApp.isChaynsApp && !LoginManager.instance.isLoggedIn()) {
            Log.e(TAG, "OnStartSlitteActivityEvent called without login")
        }

        if (!(SettingsManager.getINSTANCE(this)!!.isForceLogin && LoginManager.instance.isLoggedIn())) return

        resetView(Callback { startSlitteActivity() })
    }

    /**
     * Pops expandTextView in from scale 0 and moves the buttons and the logo to make room for it.
     * Heights are cached on the first call per text. Buttons go to textHeight/2 - spacing -
     * llButtons.height/2 + btnMargin, e.g. 300/2 - 20 - 200/2 + 120 = 150. The logo goes to
     * -(textHeight/2 + logo.height/2 + logoMargin + spacing), e.g. -(150 + 100 + 60 + 20) = -330.
     * Integer division drops odd halves.
     */
    private fun expand(
        expandTextView: View,
        isError: Boolean,
        animateOnlyText: Boolean = false
    ) {
        if (isError && errorTextHeight == -1) {
            errorTextHeight = tvInfoErrorHolder?.height ?: -1
        } else if (!isError && whyTextHeight == -1) {
            whyTextHeight = tvInfoWhyHolder?.height ?: -1
        }

        // A fully shown text is treated as switching from the other text; it is hidden first so
        // the scale-in replays from zero.
        val isVisible = expandTextView.visibility == View.VISIBLE && expandTextView.alpha == 1f
        if (isVisible) {
            expandTextView.visibility = View.GONE
        }

        expandTextView.scaleY = 0f
        expandTextView.scaleX = 0f
        expandTextView.alpha = 1f
        expandTextView.visibility = View.VISIBLE
        expandTextView.animate().scaleY(1f).scaleX(1f).setDuration(500).start()

        // When only the text is to be replaced and it was already shown, the logo and buttons stay
        // where they are.
        if (animateOnlyText && isVisible) return

        var translationDuration: Long = 250

        if (llButtons != null) {
            var initTranslation = resources.getDimension(R.dimen.start_button_y_translation_text)
            val bottomMarginHeight = if (isError) {
                errorTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin
            } else {
                whyTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin
            }
            // When switching between texts, the buttons start at the offset of the previous text
            // and move in 250 ms; on a first show they start at the text start dimension and move
            // in 500 ms.
            translationDuration = when {
                isVisible -> {
                    // start from the position of the previously shown text
                    val initMarginHeight = if (isError) {
                        whyTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin
                    } else {
                        errorTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin
                    }
                    initTranslation = initMarginHeight.toFloat()

                    250
                }
                else -> 500
            }
            val translationAnimatorBtns = ObjectAnimator.ofFloat(llButtons, "translationY", initTranslation, bottomMarginHeight.toFloat())
            translationAnimatorBtns.duration = translationDuration
            translationAnimatorBtns.start()

            val layoutParamsSmallWaitCursor = ivSmallWaitCursor?.layoutParams as? RelativeLayout.LayoutParams
            // The wait cursor's top margin follows the button offset so it sits in line with the
            // moved buttons.
            layoutParamsSmallWaitCursor?.topMargin = bottomMarginHeight
            if (layoutParamsSmallWaitCursor != null) {
                ivSmallWaitCursor?.layoutParams = layoutParamsSmallWaitCursor
            }
        }

        if (ivChaynsLogo != null) {
            var translationDurationLogo: Long = 500
            val initTranslationLogo: Float
            val targetTranslationLogo: Float

            // The logo uses the same rule as the buttons: it starts from the previous text's
            // offset in 250 ms when switching, and from the start dimension in 500 ms otherwise.
            if (isVisible) {
                val initTextHeight = if (isError) {
                    whyTextHeight
                } else {
                    errorTextHeight
                }
                initTranslationLogo = ((initTextHeight / 2 + ivChaynsLogo!!.height / 2 + logoMargin + spacing) * -1).toFloat()
                translationDurationLogo = 250
            } else {
                initTranslationLogo = resources.getDimension(R.dimen.start_logo_y_translation_text)
            }
            val targetTextHeight = if (isError) {
                errorTextHeight
            } else {
                whyTextHeight
            }
            targetTranslationLogo = ((targetTextHeight / 2 + ivChaynsLogo!!.height / 2 + logoMargin + spacing) * -1).toFloat()

            val translationAnimatorIvChaynsLogo = ObjectAnimator.ofFloat(ivChaynsLogo, "translationY", initTranslationLogo, targetTranslationLogo)
            translationAnimatorIvChaynsLogo.duration = translationDurationLogo
            translationAnimatorIvChaynsLogo.start()
        }
    }

    /**
     * If tvInfo is not fully shown, the callback runs at once and nothing moves. Otherwise tvInfo
     * fades out and the logo and buttons slide back to 0 over 500 ms from the offsets expand gave
     * them. The callback fires at the end of the logo animation, and isWhyInfo goes back to true.
     */
    private fun resetView(onFinishCallback: Callback<Void?>? = null) {
        if (!(tvInfo?.visibility == View.VISIBLE && tvInfo?.alpha == 1f)) {
            onFinishCallback?.callback(null)
            return
        }

        var preTranslation: Float
        var postTranslation: Float

        // Same magnitude as expand's logo target for the current text, negated below, so the slide
        // starts exactly where expand left the logo.
        preTranslation = if (!isWhyInfo) {
            ((errorTextHeight / 2 + ivChaynsLogo!!.height / 2 + logoMargin) + spacing).toFloat()
        } else {
            ((whyTextHeight / 2 + ivChaynsLogo!!.height / 2 + logoMargin) + spacing).toFloat()
        }
        preTranslation = preTranslation * -1
        postTranslation = 0f

        val postTranslationBtns: Float
        if (!isWhyInfo) {
            postTranslationBtns = (errorTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin).toFloat()
        } else {
            postTranslationBtns = (whyTextHeight / 2 - spacing - llButtons!!.height / 2 + btnMargin).toFloat()
        }

        // Each animation is started through runOnUiThread because resetView is also reached from
        // webview-load callbacks and event handlers.
        runOnUiThread {
            tvInfo?.animate()
                ?.alpha(0f)
                ?.setDuration(500)
                ?.start()
        }

        if (llButtons != null) {
            val translationAnimator = ObjectAnimator.ofFloat(llButtons, "translationY", postTranslationBtns, 0f)
            translationAnimator.duration = 500
            runOnUiThread { translationAnimator.start() }
        }

        if (ivChaynsLogo != null) {
            val translationAnimator = ObjectAnimator.ofFloat(ivChaynsLogo, "translationY", preTranslation, postTranslation)
            translationAnimator.duration = 500
            translationAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onFinishCallback?.callback(null)
                }
            })
            runOnUiThread { translationAnimator.start() }
        }

        isWhyInfo = true
    }

    private fun buttonWhyAction() {
    }

    private fun fadeOutButtonWhy() {
    }

    /**
     * Puts the why text into tvInfo and expands it as the non-error text, marking isWhyInfo.
     */
    private fun showWhyText(activity: StartLoginActivity) {

        if (activity.tvInfo == null) {
            activity.tvInfo = activity.findViewById(R.id.tvInfo)
        }
        activity.fadeOutButtonWhy()

        Typeface.createFromAsset(activity.assets, "TobitHeadline.ttf")

        val builder = SpannableStringBuilder(activity.resources.getString(R.string.loginactivity_why_text_1))

        activity.tvInfo?.text = builder

        activity.tvInfo?.let {
            activity.expand(it, false)
            activity.isWhyInfo = true
        }
    }

    /**
     * Starts the animator held in the reference, if any.
     */
    private fun startWhyAnimator(whyAnimAlpha: Ref.ObjectRef<ValueAnimator?>) {
        whyAnimAlpha.element?.start()
    }

    /**
     * The order of the checks matters. Without a login activity one is created. A pending timeout
     * blocks everything else. The network check runs only after that, since it changes the view
     * and noInternet. A not-ready activity is finished, a loading webview starts the wait with a
     * timeout, a failed load recreates the activity, and only then is the dialog shown over the
     * blur.
     */
    private fun createOrShowLoginDialog() {
        Log.i(TAG, "Create or Show LoginDialog", logstashData)
        val tobitLoginActivity = TobitLoginActivity.instance

        when {
            tobitLoginActivity == null -> createLoginActivity(true)
            showNoNetworkRunnable != null -> return
            // With no network the error text is shown (only the text is replaced when the error
            // text is already up) and the login activity is finished, so a later attempt starts by
            // creating a new one.
            !checkNetworkConnected() -> {
                if (tvInfo != null) {
                    tvInfo?.let {
                        it.setText(R.string.loginactivity_no_network_text)
                        expand(it, true, !isWhyInfo)
                    }
                }

                Log.i(TAG, "No Internet, finish TobitLoginActivity", logstashData)
                tobitLoginActivity.finish()
            }
            !isTobitLoginActivityCreated -> {
                Log.i(TAG, "TobitLoginActivity is not yet created, finish TobitLoginActivity", logstashData)
                tobitLoginActivity.finish()
            }
            tobitLoginActivity.isWebviewLoading -> {
                Log.i(TAG, "Login-Dialog is still loading...", logstashData)
                showSmallWaitCursor()
                registerWebviewLoadedCallbacks()
            }
            tobitLoginActivity.isWebviewUnableToLoad() -> {
                Log.i(TAG, "Login-Dialog couldn't load for whatever reason. Recreate it and try again", logstashData)
                createLoginActivity(true)
            }
            // noInternet is still true from an earlier failed check, so the first attempt that
            // finds the network back reloads the webview and shows the dialog 2000 ms later, then
            // clears the flag.
            noInternet -> {
                Log.i(TAG, "No Internet, retry showLoginActivity after 2 seconds", logstashData)
                showSmallWaitCursor()
                tobitLoginActivity.reloadWebview()

                Handler(Looper.getMainLooper()).postDelayed({ tobitLoginActivity.showLoginActivity() }, 2000)
                noInternet = false
            }
            else -> {
                Log.i(TAG, "Internet available, showBlurView and showLoginActivity", logstashData)
                showBlurView(true)
                tobitLoginActivity.showLoginActivity()
            }
        }
    }

    /**
     * Showing fades the blur from 0 to 1 in 300 ms and only when it is not already visible; hiding
     * fades it out in 100 ms and then sets it GONE. Both run on the UI thread.
     */
    private fun showBlurView(show: Boolean) {
        runOnUiThread {
            if (show) {
                if (blurView == null || blurView!!.visibility != View.VISIBLE) {
                    blurView?.alpha = 0f
                    blurView?.visibility = View.VISIBLE

                    blurView?.animate()?.alpha(1f)?.setDuration(300)?.setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            blurView?.alpha = 1f
                        }
                    })?.start()
                }
            } else if (blurView?.visibility == View.VISIBLE) {
                blurView?.animate()?.alpha(0f)?.setDuration(100)?.setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        blurView?.visibility = View.GONE
                    }
                })?.start()
            }
        }
    }

    /**
     * Returns whether a network connection exists, with side effects. Without network it sets
     * noInternet, shows or switches to the error text (no re-expand when the error text is already
     * up), cancels any pending timeout and runs a deferred button fade-in. With network, an error
     * text still on screen is removed through resetView.
     */
    private fun checkNetworkConnected(): Boolean {
        val hasNetwork = StaticMethods.hasNetworkConnection(this)
        when {
            !hasNetwork -> {
                noInternet = true
                if (tvInfo == null) {
                    tvInfo = findViewById(R.id.tvInfo)
                }

                // On the first show of the info text the button is made visible directly, since
                // the error text moves the button row.
                if (tvInfo?.visibility != View.VISIBLE) {
                    tvInfo?.let {
                        expand(it, true)
                    }

                    startButtonsAnimation()
                } else if (isWhyInfo) {
                    tvInfo?.let {
                        expand(it, true)
                    }
                }

                if (showNoNetworkRunnable != null) {
                    m_Handler.removeCallbacks(showNoNetworkRunnable!!)
                    showNoNetworkRunnable = null
                }

                tvInfo?.setText(R.string.loginactivity_no_network_text)
                isWhyInfo = false

                if (wasButtonPrevented) {
                    wasButtonPrevented = false
                    initialButtonAnim()
                }
            }
            (tvInfo?.visibility ?: View.GONE) != View.GONE && !isWhyInfo -> {
                resetView()
            }
        }
        return hasNetwork
    }

    /**
     * Waits up to LOGIN_DIALOG_TIMEOUT for the webview. On timeout the load callback is removed,
     * so a late result is ignored, and the error text is shown. A load result cancels the timeout:
     * on success any error text is reset and the dialog is tried again, on failure the error text
     * is shown.
     */
    private fun registerWebviewLoadedCallbacks() {
        if (tvInfo == null) tvInfo = findViewById(R.id.tvInfo)
        val tobitLoginActivity = TobitLoginActivity.instance
        // shows the no-network text if the webview did not load in time
        showNoNetworkRunnable = Runnable {
            showNoNetworkRunnable = null
            tobitLoginActivity?.setWebviewLoadedCallback(null)
            hideSmallWaitCursor()
            tvInfo?.setText(R.string.loginactivity_no_network_text)
            isWhyInfo = false
            tvInfo?.let {
                expand(it, true)
            }
        }

        tobitLoginActivity!!.setWebviewLoadedCallback { isLoaded ->
            showNoNetworkRunnable?.let {  m_Handler.removeCallbacks(it) }
            showNoNetworkRunnable = null
            hideSmallWaitCursor()

            if (isLoaded == true) {
                if (!isWhyInfo) {
                    resetView()
                }
                createOrShowLoginDialog()
            } else {
                tvInfo?.let {
                    it.setText(R.string.loginactivity_no_network_text)
                    isWhyInfo = false
                    expand(it, true)
                }
            }
        }

        // Posted only after the callback is set, so the timeout always has a callback to detach.
        showNoNetworkRunnable?.let { m_Handler.postDelayed(it, LOGIN_DIALOG_TIMEOUT.toLong()) }
    }

    /**
     * Any existing login activity is finished first; the launch runs 200 ms later and is skipped
     * when an instance exists at that point. The second flags assignment ORs in NEW_TASK, so the
     * intent carries both CLEAR_TOP and NEW_TASK.
     */
    private fun createLoginActivity(showDialog: Boolean) {
        Log.i(TAG, "Create TobitLoginActivity", logstashData)
        if (TobitLoginActivity.instance != null) {
            val activity = TobitLoginActivity.instance as? Activity
            activity?.finish()
        }

        Handler(Looper.getMainLooper()).postDelayed({
            if (TobitLoginActivity.instance != null) return@postDelayed

            loginActivityCreated = true
            val intent = Intent(this, TobitLoginActivity::class.java)
            intent.putExtra("INTENT_EXTRA_SHOW_DIALOG", showDialog)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            intent.flags = intent.flags or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }, 200)
    }

    companion object {

        /**
         * Webview load timeout in milliseconds used by registerWebviewLoadedCallbacks.
         */
        private const val LOGIN_DIALOG_TIMEOUT = 10000

        /**
         * The live instance; its setter is private, so only onCreate and onDestroy here change it.
         */
        var instance: StartLoginActivity? = null
            private set

        val TAG: String = StartLoginActivity::class.java.name
    }
}
