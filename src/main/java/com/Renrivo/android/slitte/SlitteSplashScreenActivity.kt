/*
 * Shows a launch splash screen, or skips it, and then hands the incoming intent on to the main
 * activity or to a privacy, login, pay-by-app or browser screen. onCreate checks for a
 * password-reset link and a QR pay-by-app intent first, because either one ends the launch early.
 * It then either shows the splash images or skips them, and updates the launch preferences.
 * loadSplashScreen decodes the splash images off the main thread and passes them to an observer,
 * whose 2 s animation ends in startSlitteActivity. startSlitteActivity picks the target activity,
 * copies the special extras and deep-link data onto it, and finishes this activity.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.Animation.AnimationListener
import android.view.animation.ScaleAnimation
import android.widget.ImageView

import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.Renrivo.android.helpers.BadgeUtils
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.setupAppCenterSdk
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.SlitteApp.Companion.appContext
import com.Renrivo.android.slitte.SlitteApp.Companion.defaultBrowser
import com.Renrivo.android.slitte.SlitteApp.Companion.isAppFromBackground
import com.Renrivo.android.slitte.SlitteApp.Companion.isChaynsApp
import com.Renrivo.android.slitte.SlitteApp.Companion.isInstalledFromStore
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.service.AppStartAudioService
import com.Renrivo.android.slitte.utils.Preferences
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import com.renrivo.javaLogger.Log

import java.io.File
import java.util.Locale

import kotlin.system.exitProcess

import rx.Observable
import rx.Observer
import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Splash screen that forwards the launch intent to the main activity
 */
class SlitteSplashScreenActivity : Activity() {

    companion object {
        val TAG = SlitteSplashScreenActivity::class.java.name
        /**
         * Intent action for notification launches; startSlitteActivity copies every extra of such
         * an intent onto the target.
         */
        const val SPLASH_INTENT_NOTIFICATION = "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION"
        /**
         * Intent action that makes startPayByAppActivity open the card screen instead of the main
         * app.
         */
        const val SPLASH_INTENT_QR_CODE = "com.Renrivo.android.slitte.SPLASH_INTENT_QR_CODE"
        const val loginMessagePath = "/remote_chayns_login_app"

        /**
         * Returns the largest power of two that still leaves both halved image sides at least as
         * large as the requested size. Example: a 2160x3840 image with a 1080x1920 request gives
         * halves 1080x1920; 1080/1>=1080 and 1920/1>=1920, so the size becomes 2; then 1920/2<1920
         * stops the loop, and the result 2 decodes a 1080x1920 bitmap.
         */
        private fun calculateInSampleSize(
            options: BitmapFactory.Options,
            reqWidth: Int,
            reqHeight: Int
        ): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            // Images no larger than the request on both sides keep a sample size of 1, which means
            // no downsampling.
            if (height > reqHeight || width > reqWidth) {

                val halfHeight = height / 2
                val halfWidth = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // half height and half width at least as large as the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight
                    && halfWidth / inSampleSize >= reqWidth
                ) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }
    }

    /**
     * Set in onCreate and unregistered in onDestroy; stays null when onCreate returns early for a
     * reset link.
     */
    private var rotationObserver: ContentObserver? = null

    /**
     * Kept so that onDestroy can unsubscribe, which stops the splash observer from starting the
     * main activity after this activity is gone.
     */
    private var splashSubscription: Subscription? = null

    /**
     * When set, startSlitteActivity passes it on under the extra "dialog"; nothing in this class
     * assigns it.
     */
    var dialogArgs: Bundle? = null

    /**
     * Order matters here: reset links and QR pay intents end the launch before any preference is
     * touched. When isChaynsApp is false, the splash path subscribes asynchronously and the
     * preference steps below still run right away. When isChaynsApp is true, no layout is set and
     * the main activity starts at the end.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)

        // no more title
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // A matched reset link has already opened the browser and scheduled this activity's end,
        // so nothing else may run.
        if (passwordResetLink()) {
            return
        }

        val context: Context? = appContext

        BadgeUtils.clearBadge(context)

        // register rotation sensor
        rotationObserver = registerRotationSensor(this)

        // check for pay by app activity
        if (startPayByAppActivity()) {
            return
        }
        // Filled only on the background path, from the "chaynsSite" bundle of the launch intent.
        var bundle: Bundle? = null
        if (!isChaynsApp) {
            // Coming back from the background skips the splash images and returns before the start
            // counter, audio and shortcut steps further down.
            if (isAppFromBackground) {
                // skip splashscreen if coming from background
                if (intent != null) {
                    intent.extras?.let {
                        bundle = it.getBundle("chaynsSite")
                    }
                }
                startSlitteActivity(false, bundle)
                return
            } else {
                // make fullscreen
                WindowCompat.setDecorFitsSystemWindows(window, false)
                // Draws edge to edge and hides the status and navigation bars; a swipe shows them
                // only for a short time.
                val windowInsetsController =
                    WindowInsetsControllerCompat(window, window.decorView)
                windowInsetsController.hide(WindowInsetsCompat.Type.systemBars())
                windowInsetsController.systemBarsBehavior =
                    WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

                // Lets the window extend beyond the screen bounds, so the splash image can cover
                // the cut-out and bar areas.
                window.setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                )

                setContentView(R.layout.startscreen)
                val imageViewSplash = findViewById<View>(R.id.ivSplashImage) as ImageView
                val imageViewBrand = findViewById<View>(R.id.ivSplashBrandingImage) as ImageView
                if (!isChaynsApp) {
                    // Files are read on an io thread and the results are handled on the main
                    // thread. onCreate does not wait and goes on with the preference steps while
                    // the images load.
                    val splashObservable = loadSplashScreen()
                    splashSubscription = splashObservable.observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : Observer<SplashBitmaps> {
                            override fun onCompleted() {}
                            // Any loading error skips the splash and opens the main activity at
                            // once.
                            override fun onError(e: Throwable) {
                                e.printStackTrace()
                                startSlitteActivity(true, null)
                            }
                            override fun onNext(bitmaps: SplashBitmaps) {
                                // No image files, or none could be decoded, so there is nothing to
                                // show and the main activity opens without a delay.
                                if (bitmaps.branding == null && bitmaps.splashScreen == null) {
                                    startSlitteActivity(true, null)
                                    return
                                }
                                var gotSplash = false
                                if (bitmaps.branding != null) {
                                    gotSplash = true
                                    imageViewBrand.setImageBitmap(bitmaps.branding)
                                    imageViewBrand.scaleType = ImageView.ScaleType.FIT_CENTER
                                    // Branding without a splash image: the back view is filled
                                    // black so the branding sits on a plain background.
                                    if (bitmaps.splashScreen == null) {
                                        imageViewSplash.setImageDrawable(ColorDrawable(Color.BLACK))
                                        imageViewSplash.scaleType = ImageView.ScaleType.CENTER_CROP
                                    }
                                }
                                if (bitmaps.splashScreen != null) {
                                    gotSplash = true
                                    imageViewSplash.setImageBitmap(bitmaps.splashScreen)
                                    imageViewSplash.scaleType = ImageView.ScaleType.CENTER_CROP
                                }
                                val listener: AnimationListener = object : AnimationListener {
                                    override fun onAnimationEnd(animation: Animation) {
                                        startSlitteActivity(true, null)
                                    }

                                    override fun onAnimationRepeat(animation: Animation) {}
                                    override fun onAnimationStart(animation: Animation) {}
                                }
                                // When an image is shown, the scale goes from 1.0 to 1.0, so the
                                // size does not change and the animation only serves as a 2 s
                                // delay whose end opens the main activity.
                                var scaleAnim: ScaleAnimation? = null
                                if (gotSplash) {
                                    scaleAnim = ScaleAnimation(
                                        1.0f, 1.0f, 1.0f, 1.0f,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f
                                    )
                                } else {
                                    scaleAnim = ScaleAnimation(
                                        0.36f, 0.596f, 0.36f, 0.596f,
                                        Animation.RELATIVE_TO_SELF, 0.5f,
                                        Animation.RELATIVE_TO_SELF, 0.5f
                                    )
                                }
                                // 2000 ms matches the delay above; fillAfter keeps the final frame
                                // in place until the next activity covers it.
                                scaleAnim.duration = 2000
                                scaleAnim.fillAfter = true
                                scaleAnim.setAnimationListener(listener)
                                imageViewSplash.startAnimation(scaleAnim)
                            }
                        })
                } else {
                    startSlitteActivity(true, null)
                }
            }
        }

        // increase app start count
        Preferences.setPreference(
            context, "PREF_NEW_APP_START_COUNT",
            Preferences.getPreference(context, "PREF_NEW_APP_START_COUNT", 0) + 1
        )
        Preferences.getPreference(context, "first_start", true)
        // getIdentifier returns 0 when no raw resource "appstart" exists, so the flag is true only
        // if a start sound is bundled.
        val hasAppstartRaw =
            resources.getIdentifier("appstart", "raw", context?.packageName) != 0
        // Without a bundled sound, the stored sound setting is dropped, so the default applies
        // again if a later build adds a sound.
        if (!hasAppstartRaw) {
            Preferences.removePreference(context, "PREF_APP_START_SOUND_ENABLED")
        }

        // enable app start audio on first start
        if (!Preferences.exists(
                context,
                "PREF_PLAY_FIRST_START_AUDIO"
            )
        ) {
            // Runs only when the key has never been written, so later changes to these two
            // settings are kept.
            Preferences.setPreference(context, "PREF_PLAY_FIRST_START_AUDIO", true)
            Preferences.setPreference(context, "PREF_AUDIO_PLAY_IN_BACKGROUND", true)
        }
        Preferences.removePreference(this, "PREFERENCES_NOTIFICATION_MESSAGES")

        // cancel notification on app start
        try {
            (getSystemService(NOTIFICATION_SERVICE) as NotificationManager?)!!.cancel(6515)
        } catch (throwable: Exception) {
        }

        // create app icon & shortcut on first run
        if (!isInstalledFromStore &&
            !Preferences.getPreference(
                appContext,
                "PREF_APP_ICON_CREATED",
                false
            )
        ) {
            // Runs once outside store installs; the flag set next stops the shortcut from being
            // made again.
            ShortcutBuilder.createAppShortcut()
            Preferences.setPreference(
                context,
                "PREF_APP_ICON_CREATED",
                true
            )
        }

        // play app start audio
        if (Preferences.getPreference(
                context,
                "PREF_APP_START_SOUND_ENABLED",
                true
            ) && hasAppstartRaw
        ) {
            // check audio settings
            val audioManager = getSystemService(AUDIO_SERVICE) as AudioManager?
            if (audioManager!!.ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                // The sound plays only in normal ringer mode, never in silent or vibrate. Its
                // setting defaults to on when it has not been stored.
                val appStartAudioService = Intent(context, AppStartAudioService::class.java)
                startService(appStartAudioService)
            }
        }

        // start main activity directly for chayns app
        if (isChaynsApp) {
            // In this mode the main activity opens only after all preference steps, with the plain
            // fade transition.
            startSlitteActivity(false, null)
        }
        if (Preferences.getPreference(this, "PREF_DATA_PRIVACY_GRANTED", false)) {
            // The analytics SDK is set up only after the privacy consent flag has been stored.
            setupAppCenterSdk(application)
        }
    }

    /**
     * Returns true only when the intent has an action and its data URI text contains "code",
     * "restore" and "email" anywhere, ignoring case. The words do not have to be query parameter
     * names. On a match it logs out, saves the link details and opens the link in the browser.
     */
    private fun passwordResetLink(): Boolean {
        val appLinkIntent = Intent(
            this,
            StartLoginActivity::class.java
        )
        appLinkIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        appLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // Cleared first so that a reset parameter from an earlier launch is never reused.
            Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            if (!TextUtils.isEmpty(intent?.action)) {
                getIntent().data?.let { deepLink ->
                    if (
                        deepLink.toString().contains("code", true) &&
                        deepLink.toString().contains("restore", true) &&
                        deepLink.toString().contains("email", true)
                    ) {

                        // A logged-in user is logged out, and after 1 s the task moves to the back
                        // and the process exits. The browser activity has already been started by
                        // then.
                        if (LoginManager.instance.isLoggedIn) {
                            LoginManager.instance.logout(false, "Password Reset")

                            Handler(Looper.getMainLooper()).postDelayed({
                                this.finish()
                                this.moveTaskToBack(true)
                                exitProcess(0)
                            }, 1000)

                        } else {
                            // Without a session, only this task is finished and removed, after 100
                            // ms.
                            Handler(Looper.getMainLooper()).postDelayed({
                                finishAndRemoveTask()
                            }, 100)
                        }

                        // Both preferences are written before the browser opens, so the next app
                        // start can read them.
                        setAuthorityPreference(deepLink)
                        checkQueryParams(deepLink)

                        // Aimed at the package in defaultBrowser, so the link opens there rather
                        // than being caught by this app again.
                        val browserIntent = Intent(Intent.ACTION_VIEW, deepLink).apply {
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            setPackage(defaultBrowser)
                        }
                        startActivity(browserIntent)

                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    /**
     * Picks the target: SlitteActivity, the privacy screen when isChaynsApp is true and consent is
     * missing, or the login screen when login is forced. It then copies the launch data across.
     * _withAnimation selects the transition pair, and bundle, when it is not empty, is shown as a
     * site view 500 ms after the start.
     */
    fun startSlitteActivity(_withAnimation: Boolean, bundle: Bundle?) {
        val context: Context = this
        var targetIntent = Intent(
            context,
            SlitteActivity::class.java
        )

        // check if data privacy should be shown
        if (isChaynsApp && !Preferences.getPreference(
                context,
                "PREF_DATA_PRIVACY_GRANTED",
                false
            )
        ) {
            // The privacy screen comes first, and when it is shown this activity is not finished
            // further below.
            targetIntent = Intent(context, DataPrivacyActivity::class.java)
        }

        // check if slitte require login
        if (SettingsManager.getINSTANCE(context).isForceLogin && !LoginManager.instance.isLoggedIn) {
            // Forced login without a session skips the dynamic-link lookup and the extra copying
            // below. Only a VIEW deep link is passed on.
            if (isChaynsApp && Preferences.getPreference(
                    context,
                    "PREF_DATA_PRIVACY_GRANTED",
                    false
                )
            ) {
                targetIntent = Intent(
                    context,
                    StartLoginActivity::class.java
                )
            }
            // Deep links go on under the custom action "INTENT_ACTION_CHAYNS_PROTOCOL", and their
            // authority and reset parameters are saved first.
            if (intent.action == Intent.ACTION_VIEW) {
                intent.data?.let { deepLink ->
                    setAuthorityPreference(deepLink)
                    targetIntent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL")
                    targetIntent.setData(deepLink)
                    checkQueryParams(deepLink)
                }
            }
            // Brings an existing instance of the target to the front instead of stacking a new
            // one.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            startActivity(targetIntent)
            finish()
            return
        }

        // get app link if set
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { data: PendingDynamicLinkData? ->
                if (data != null) {
                    // Called asynchronously and tied to this activity's lifecycle. It can run
                    // after the target activity has already started, so readers of
                    // PREF_DYNAMIC_LINK_PARAM cannot rely on it being set at start.
                    try {
                        val appLink: String? = data.link?.toString()
                        if (appLink != null) {
                            Preferences.setPreference(
                                appContext,
                                "PREF_DYNAMIC_LINK_PARAM",
                                appLink
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // With no pending link, the stored value is cleared so an old link is not
                    // replayed.
                    Preferences.setPreference(appContext, "PREF_DYNAMIC_LINK_PARAM", null)
                }
            }.addOnFailureListener(this) {
                it.printStackTrace()
            }

        // app was started by intent
        // check if special intents should be passed
        try {
            // clear reset password param
            Preferences.setPreference(SlitteApp.appContext, "PREF_RESET_PASSWORD_PARAM", null)
            // Routes on the action; the action must not be empty, which makes the !! on it below
            // hold. Any exception in this block is only printed, and the launch goes on with the
            // target as built so far.
            if (!TextUtils.isEmpty(intent?.action)) {
                if (getIntent().action == SPLASH_INTENT_NOTIFICATION) {
                    targetIntent.setAction(SPLASH_INTENT_NOTIFICATION)
                    targetIntent.putExtras(getIntent())
                } else if (getIntent().action == isNFCIntent(getIntent().action!!)) {
                    targetIntent.setAction(getIntent().action)
                    val extras: Bundle? = getIntent().extras
                    targetIntent.putExtra(
                        NfcAdapter.EXTRA_ID,
                        extras!!.getByteArray(NfcAdapter.EXTRA_ID)
                    )
                    targetIntent.putExtra(NfcAdapter.EXTRA_TAG, extras.getParcelable<Tag>(NfcAdapter.EXTRA_TAG))
                } else if (getIntent().action ==
                    "com.Renrivo.android.slitte.broadcast.BeaconNotiBroadcastReceiver.INTENT_ACTION_BEACON_NOTI"
                ) {
                    // Beacon notification launches pass on their action code (default 0) and the
                    // optional string parameter.
                    targetIntent.setAction(getIntent().action)
                    targetIntent.putExtra(
                        "INTENT_EXTRA_BEACON_NOTI_ACTION",
                        getIntent().getIntExtra(
                            "INTENT_EXTRA_BEACON_NOTI_ACTION",
                            0
                        )
                    )
                    targetIntent.putExtra(
                        "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM",
                        getIntent().getStringExtra(
                            "INTENT_EXTRA_BEACON_NOTI_ACTION_PARAM"
                        )
                    )
                } else if (getIntent().action == Intent.ACTION_VIEW) {
                    intent?.data?.let { deepLink ->
                        setAuthorityPreference(deepLink)
                        targetIntent.setAction("INTENT_ACTION_CHAYNS_PROTOCOL")
                        targetIntent.setData(deepLink)
                        checkQueryParams(deepLink)
                    }
                } else if ((getIntent().flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                    // An intent that only brought an existing task to the front finishes the
                    // splash without starting anything.
                    finish()
                    return
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        dialogArgs?.let {
            targetIntent.putExtra("dialog", it)
        }

        intent?.let { intent ->
            // check if the tapp should be same as before
            if (intent.hasExtra("PREF_LAST_SELECTED_TAPP")) {
                targetIntent.putExtra(
                    "PREF_LAST_SELECTED_TAPP",
                    intent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0)
                )
            }

            // Widget request codes are copied to the target and then removed from this intent, so
            // only the target carries them.
            if (intent.hasExtra("GREENPASS_WIDGET_REQUEST_CODE")) {
                targetIntent.putExtra(
                    "GREENPASS_WIDGET_REQUEST_CODE",
                    intent.getIntExtra("GREENPASS_WIDGET_REQUEST_CODE", 0)
                )
                intent.removeExtra("GREENPASS_WIDGET_REQUEST_CODE")
            }

            if (intent.hasExtra("SCANNER_WIDGET_REQUEST_CODE")) {
                targetIntent.putExtra(
                    "SCANNER_WIDGET_REQUEST_CODE",
                    intent.getIntExtra("SCANNER_WIDGET_REQUEST_CODE", 0)
                )
                intent.removeExtra("SCANNER_WIDGET_REQUEST_CODE")
            }
        }

        // Added after the routing above, which may have replaced neither flags nor target, so
        // every started target gets it.
        targetIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

        // reset account if the logged in person differs from the current one
        if (LoginManager.instance.isLoggedIn) {
            // When the stored person id differs from the current one, the running main activity
            // goes back to the first account entry and reloads.
            LoginManager.instance.personID?.let {
                if (it != LoginManager.instance.currentPersonId) {
                    SlitteActivity.instance?.accountsMenu?.currentAccount = 0
                    SlitteActivity.instance?.reloadOnSwitchedAccount()
                }
            }
        }

        // start main app activity
        startActivity(targetIntent)

        // only call finish on splash activity if data privacy isn't shown
        if (isChaynsApp && !Preferences.getPreference(context, "PREF_DATA_PRIVACY_GRANTED", false)) {
            // The splash stays in the back stack under the privacy screen and is not finished.
            return
        }

        // Scale-in with slide-out follows the splash animation; the fade pair is used for the
        // background and direct starts.
        if (_withAnimation) {
            overridePendingTransition(R.anim.activity_scale_in, R.anim.activity_slide_out_bottom)
        } else {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }

        // Runs 500 ms later on the main thread, once this activity has finished. It works only if
        // a SlitteActivity instance exists by then.
        if (bundle != null && bundle.size() != 0) {
            Handler(Looper.getMainLooper()).postDelayed({
                SlitteActivity.instance?.selectFirstTapp()
                SlitteActivity.instance?.createChaynsSiteView(bundle)
            }, 500)
        }
        finish()
    }

    /**
     * @param type NFC intent type
     * @return NFC intent if intent is NFC intent (NDEF_DISCOVERED / TECH_DISCOVERED / TAG_DISCOVERED), otherwise return "NO_MATCHING_RESULT"
     */
    private fun isNFCIntent(type: String): String {
        // Maps an action to itself when it is one of the three NFC discovery actions, and to a
        // fixed marker string otherwise.
        val result = when (type) {
            NfcAdapter.ACTION_NDEF_DISCOVERED -> NfcAdapter.ACTION_NDEF_DISCOVERED
            NfcAdapter.ACTION_TECH_DISCOVERED -> NfcAdapter.ACTION_TECH_DISCOVERED
            NfcAdapter.ACTION_TAG_DISCOVERED -> NfcAdapter.ACTION_TAG_DISCOVERED
            else -> "NO_MATCHING_RESULT"
        }
        return result
    }

    private fun setAuthorityPreference(deepLink: Uri) {
        // The authority is lowercased with the root locale, so a mixed-case host still matches. A
        // URI without an authority, or with an unlisted one, stores nothing.
        val strDomain = deepLink.authority?.lowercase(Locale.ROOT)
        when {
            strDomain == null -> return
            strDomain == "chayns.cc" -> {
                Preferences.setPreference(
                    appContext,
                    "PREF_CC_LINK_PARAM",
                    deepLink.toString()
                )
            }
            strDomain == "stadtquiz.de" -> {
                Preferences.setPreference(
                    appContext,
                    "PREF_STADTQUIZ_LINK_PARAM",
                    deepLink.toString()
                )
            }
            // Substring checks also match any host that contains these strings, such as
            // subdomains.
            strDomain.contains(".stadtquiz.de") -> {
                Preferences.setPreference(
                    appContext,
                    "PREF_STADTQUIZ_LINK_PARAM",
                    deepLink.toString()
                )
            }
            strDomain.contains("wmw-quiz.de") -> {
                Preferences.setPreference(
                    appContext,
                    "PREF_STADTQUIZ_LINK_PARAM",
                    deepLink.toString()
                )
            }
        }
    }

    private fun checkQueryParams(deepLink: Uri) {
        if (isChaynsApp) {
            // password reset params are only stored outside the chayns app
            return
        }
        // Only stores a value when all three parameters are present. Otherwise the earlier cleared
        // value stays null. Example: code "7", restore "r" and email "m n" are stored as
        // "&code=7&restore=r&email=m%20n".
        val strCode = deepLink.getQueryParameter("code") ?: return
        val strRestore = deepLink.getQueryParameter("restore") ?: return
        val strEmail = deepLink.getQueryParameter("email") ?: return
        // Each value is percent-encoded so it can be appended to a query string later.
        val restoreUrl = java.lang.String.format(
            "&code=%s&restore=%s&email=%s",
            Uri.encode(strCode),
            Uri.encode(strRestore),
            Uri.encode(strEmail)
        )
        Preferences.setPreference(appContext, "PREF_RESET_PASSWORD_PARAM", restoreUrl)
    }

    private fun startPayByAppActivity(): Boolean {
        // Only the QR action counts here; any other intent returns false and the normal start goes
        // on.
        if (intent == null ||
            intent.action == null ||
            intent.action != SPLASH_INTENT_QR_CODE
        ) {
            return false
        }

        // If either extra is missing, the method returns false and the launch goes on as a normal
        // start.
        val qrData = intent?.getByteArrayExtra("INTENT_QR_CODE_DATA") ?: return false
        val userName = intent?.getStringExtra("INTENT_USERNAME_DATA") ?: return false

        val payByAppIntent = Intent(this, PayByAppCardActivity::class.java)
        payByAppIntent.putExtra("INTENT_QR_CODE_DATA", qrData)
        payByAppIntent.putExtra("INTENT_USERNAME_DATA", userName)
        startActivity(payByAppIntent)
        finish()

        return true
    }

    /**
     * @return the splashscreen bitmap
     */
    private fun loadSplashScreen(): Observable<SplashBitmaps> {
        // The work runs only when subscribed, on the thread chosen by subscribeOn. The Observable
        // emits exactly one SplashBitmaps with null entries for files that are missing or failed
        // to decode, and then completes.
        val observable: Observable<SplashBitmaps> =
            Observable.create(object : Observable.OnSubscribe<SplashBitmaps> {
                override fun call(subscriber: Subscriber<in SplashBitmaps>) {
                    val imageLoadStatus = SplashBitmaps()
                    val splashscreen = File(
                        FileManager.getImagePath(
                            appContext,
                            FileManager.eImageTypes.SplashscreenImage,
                            "splashscreen_image.png"
                        )
                    )
                    val branding = File(
                        FileManager.getImagePath(
                            appContext,
                            FileManager.eImageTypes.SplashscreenBranding,
                            "splashscreen_branding_image.png"
                        )
                    )
                    if (splashscreen.exists()) {
                        var bitmap: Bitmap? = null
                        try {
                            val displayMetrics = DisplayMetrics()
                            windowManager.defaultDisplay.getMetrics(displayMetrics)
                            val displayHeight = displayMetrics.heightPixels
                            val displayWidth = displayMetrics.widthPixels
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true // get dimensions
                            // The first pass only reads the image size into options and decodes no
                            // pixels.
                            BitmapFactory.decodeFile(splashscreen.absolutePath, options)
                            options.inSampleSize =
                                calculateInSampleSize(options, displayWidth, displayHeight)
                            // The second pass decodes with the sample size worked out from the
                            // screen size in pixels.
                            options.inJustDecodeBounds =
                                false // decode file with this factor now

                            // set bitmap config to 2 bytes per pixel
                            options.inPreferredConfig = Bitmap.Config.RGB_565
                            options.inDither = true // turn dithering on
                            // RGB_565 has no alpha and uses 2 bytes per pixel instead of 4.
                            // Dithering is turned on to soften the colour banding this can cause.
                            val localBitmap = BitmapFactory.decodeFile(
                                splashscreen.absolutePath,
                                options
                            )
                            bitmap = localBitmap
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                        // Stays null if decoding threw anything, out-of-memory errors included.
                        imageLoadStatus.splashScreen = bitmap
                    }
                    if (branding.exists()) {
                        // Branding is decoded at full size, without sampling or a reduced pixel
                        // format.
                        imageLoadStatus.branding =
                            BitmapFactory.decodeFile(branding.absolutePath)
                    }
                    subscriber.onNext(imageLoadStatus)
                    subscriber.onCompleted()
                }
            })
        return observable
    }

    /**
     * Result of one splash load; the observer chooses its layout by which of the two fields are
     * not null.
     */
    internal inner class SplashBitmaps {
        var splashScreen: Bitmap? = null
        var branding: Bitmap? = null
    }

    override fun onDestroy() {
        // Unsubscribing first stops a pending splash result from opening the main activity after
        // this activity is destroyed.
        splashSubscription?.unsubscribe()
        rotationObserver?.let { unregisterRotationObserver(this, it) }
        super.onDestroy()
    }
}
