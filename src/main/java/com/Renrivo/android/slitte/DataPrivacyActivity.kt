/*
 * Shows the data-privacy consent screen. The title and body come from HTML string resources, the
 * body's link opens an in-app web page, and after a short delay the layout animates to a second
 * set of constraints. Tapping the button stores consent in preferences, starts logging, crash
 * reporting and messaging, asks SlitteDataService for settings data, and opens StartLoginActivity
 * with a flag that asks it to show the login dialog. If this screen was started by an ACTION_VIEW
 * intent carrying a URI, that URI is passed on to the login screen, and parts of it are saved to
 * preferences first.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.Renrivo.android.helpers.setTextWithLinkSupport
import com.Renrivo.android.helpers.setupAppCenterSdk
import com.Renrivo.android.slitte.manager.LoggingManager
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.utils.Preferences

import java.util.Locale

class DataPrivacyActivity : AppCompatActivity() {
    private lateinit var btnNext: Button
    private lateinit var tvDataPrivacy: TextView
    private lateinit var tvTitle: TextView
    private lateinit var ivLogo: ImageView
    private lateinit var clRoot: ConstraintLayout

    private var wasScrolledToEnd = false
    private var scrollOnClickSize = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and setContentView, because requestWindowFeature has to be
        // called before any content is added to the window.
        setFullscreenFlags()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_privacy)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        SlitteApp.setStatusBarTextColor(this, SlitteApp.isDarkModeOn(this))
        scrollOnClickSize = (resources.displayMetrics.density * 400).toInt()

        btnNext = findViewById(R.id.btnNext)
        tvDataPrivacy = findViewById(R.id.tvMainText)
        tvTitle = findViewById(R.id.tvTitle)
        ivLogo = findViewById(R.id.ivLogo)
        clRoot = findViewById(R.id.clRoot)

        setupText()
        setupButton()
        startMoveAnimation()
    }

    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        supportActionBar?.hide()
    }

    private fun setupText() {
        val dataPrivacyStr = resources.getString(R.string.data_privacy_text)
        val dataPrivacyTitleStr = resources.getString(R.string.data_privacy_title)

        // FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older devices use the one-argument
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDataPrivacy.text = Html.fromHtml(dataPrivacyStr, Html.FROM_HTML_MODE_COMPACT)
            tvTitle.text = Html.fromHtml(dataPrivacyTitleStr, Html.FROM_HTML_MODE_COMPACT)
        } else {
            tvDataPrivacy.text = Html.fromHtml(dataPrivacyStr)
            tvTitle.text = Html.fromHtml(dataPrivacyTitleStr)
        }

        // The helper receives the raw HTML string, not the parsed text. Its callback opens
        // WebActivity with an external URL extra and an empty title extra.
        tvDataPrivacy.setTextWithLinkSupport(dataPrivacyStr) {
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtra("INTENT_EXTRA_URL_EXTERN", "https://privacy.example/DatenschutzApp?fullscreen=6")
            intent.putExtra("INTENT_EXTRA_TITLE", "")
            startActivity(intent)
        }

        // Without LinkMovementMethod, clickable spans in the TextView do not respond to taps.
        tvDataPrivacy.movementMethod = LinkMovementMethod.getInstance()
        tvDataPrivacy.setLinkTextColor(Color.WHITE)
    }

    private fun setupButton() {
        val drawable = ContextCompat.getDrawable(this, R.drawable.rounded_corner)
        // mutate() gives this drawable its own state, so the white filter does not tint other
        // views that use rounded_corner.
        drawable?.mutate()?.setColorFilter(PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP))
        btnNext.background = drawable

        btnNext.setOnClickListener {
            val context = this@DataPrivacyActivity

            // The consent flag is written before any SDK is turned on, and every service below
            // starts only on this tap.
            Preferences.setPreference(context, PREF_DATA_PRIVACY_GRANTED, true)
            LoggingManager.getINSTANCE(application).initTobitLogger()

            FirebaseUtil.enableCrashlytics(true, true)
            FirebaseUtil.enableMessaging(true, true)

            setupAppCenterSdk(application)
            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Settings))

            val intent = Intent(context, StartLoginActivity::class.java)

            // The URI is forwarded only for ACTION_VIEW launches with non-null data. Otherwise
            // StartLoginActivity gets a plain intent with no action or data.
            if (this@DataPrivacyActivity.intent.action == Intent.ACTION_VIEW) {
                this@DataPrivacyActivity.intent.data?.let { data ->
                    setAuthorityPreference(data)
                    intent.action = "INTENT_ACTION_CHAYNS_PROTOCOL"
                    intent.data = data
                    checkQueryParams(data)
                }
            }

            val bundle = Bundle().apply { putBoolean(OPEN_LOGIN_DIALOG, true) }
            // replaceExtras removes all existing extras and leaves only OPEN_LOGIN_DIALOG set to
            // true.
            intent.replaceExtras(bundle)
            // If StartLoginActivity is already in the task, it is brought to the front instead of
            // a new instance being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)

            startActivity(intent)
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        }
    }

    /**
     * The second frame's constraints are applied to clRoot 500 ms after onCreate, and
     * AutoTransition animates the change over 1000 ms. beginDelayedTransition must be called
     * before applyTo so that the layout change is captured and animated.
     */
    private fun startMoveAnimation() {
        val constraintSet1 = ConstraintSet()
        constraintSet1.clone(this, R.layout.activity_data_privacy_frame_one)
        val constraintSet2 = ConstraintSet()
        constraintSet2.clone(this, R.layout.activity_data_privacy_frame_two)
        val transition = AutoTransition()
        transition.duration = 1000

        android.os.Handler(Looper.getMainLooper()).postDelayed({
            TransitionManager.beginDelayedTransition(clRoot, transition)

            constraintSet2.applyTo(clRoot)
        }, 500)
    }

    private fun checkScrollEnd() {
    }

    private fun scrolledToEnd() {
        wasScrolledToEnd = true
        runOnUiThread { btnNext.text = resources.getString(R.string.data_privacy_login) }
    }

    /**
     * Lowercasing with Locale.ROOT makes host matching case-insensitive and independent of the
     * device locale. A URI without an authority stores nothing. The whole URI string is the stored
     * value.
     */
    private fun setAuthorityPreference(data: Uri) {
        val authority = data.authority?.lowercase(Locale.ROOT) ?: return
        // One exact host goes to PREF_CC_LINK_PARAM. The quiz host, or any host that contains its
        // dotted subdomain form or the trivia name, goes to PREF_STADTQUIZ_LINK_PARAM. Any other
        // host stores nothing.
        when(authority) {
            "portal.example" -> {
                Preferences.setPreference(
                    SlitteApp.appContext,
                    "PREF_CC_LINK_PARAM",
                    data.toString()
                )
            }

            "citygame.example" -> {
                Preferences.setPreference(
                    SlitteApp.appContext,
                    "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            }

            else -> {
                // contains is used, so the match can occur anywhere in the host, not only at its
                // end.
                if (authority.contains(".citygame.example")) {
                    Preferences.setPreference(
                        SlitteApp.appContext,
                        "PREF_STADTQUIZ_LINK_PARAM",
                        data.toString()
                    )
                } else if (authority.contains("trivia.example")) {
                    Preferences.setPreference(
                        SlitteApp.appContext,
                        "PREF_STADTQUIZ_LINK_PARAM",
                        data.toString()
                    )
                }
            }
        }
    }

    /**
     * Does nothing when SlitteApp.isChaynsApp is true. All three query parameters are required: if
     * any one is missing, nothing is written and the previous value stays.
     */
    private fun checkQueryParams(data: Uri) {
        if (SlitteApp.isChaynsApp) {
            return
        }

        val code = data.getQueryParameter("code") ?: return
        val restore = data.getQueryParameter("restore") ?: return
        val email = data.getQueryParameter("email") ?: return

        // Each value is percent-encoded before it is joined. For example, code "a b", restore "1"
        // and email "x@y" become "&code=a%20b&restore=1&email=x%40y".
        val resetPasswordParam = String.format("&code=%s&restore=%s&email=%s", Uri.encode(code), Uri.encode(restore), Uri.encode(email))
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREF_RESET_PASSWORD_PARAM",
            resetPasswordParam
        )
    }



    companion object {
        /**
         * PREF_DATA_PRIVACY_GRANTED is the preference key set to true on the button tap.
         * OPEN_LOGIN_DIALOG is the extra key sent to StartLoginActivity.
         */
        const val PREF_DATA_PRIVACY_GRANTED = "PREF_DATA_PRIVACY_GRANTED"
        const val OPEN_LOGIN_DIALOG = "OPEN_LOGIN_DIALOG"
    }
}
