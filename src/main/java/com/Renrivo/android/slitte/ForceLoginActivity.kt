/*
 * Shows a full-screen screen that asks the user to log in. Text and background colors come from
 * ColorManager, and the button is tinted with the app's default scheme color. Tapping the button
 * calls LoginManager.login with the current SlitteActivity instance. A rotation observer is
 * registered before super.onCreate and removed in onDestroy. Back must be pressed twice within 500
 * ms; the second press closes every activity in the task and ends the process.
 */
package com.Renrivo.android.slitte

import android.database.ContentObserver
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.databinding.ActivityForceloginBinding
import com.Renrivo.android.slitte.manager.LoginManager

import kotlin.system.exitProcess

class ForceLoginActivity : AppCompatActivity() {

    private var doubleBackToExitPressedOnce = false
    private lateinit var binding: ActivityForceloginBinding
    private var rotationObserver: ContentObserver? = null

    /**
     * These getters read from binding, so they can only be used after onCreate has inflated it.
     */
    private val forceLogin: TextView
        get() = binding.tvForceLogin

    private val forceLoginDesc: TextView
        get() = binding.tvForceLogingDesc

    private val btnLogin: Button
        get() = binding.btnForceLogin

    private val clForceLogin: ConstraintLayout
        get() = binding.clForceLogin

    override fun onCreate(savedInstanceState: Bundle?) {
        setFullscreenFlags()

        SlitteApp.setActivityRotation(this)
        // The returned observer is kept so that onDestroy can unregister the same instance.
        rotationObserver = registerRotationSensor(this)

        super.onCreate(savedInstanceState)
        binding = ActivityForceloginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val textColor = ColorManager.getINSTANCE().menuActiveText
        forceLogin.setTextColor(textColor)
        forceLoginDesc.setTextColor(textColor)

        btnLogin.setOnClickListener {
            // Both singletons are asserted non-null with !!. If either is null when the button is
            // tapped, a NullPointerException is thrown.
            LoginManager.getInstance()!!.login(
                SlitteActivity.getInstance()!!,
                false
            )
        }

        // mutate() keeps the color filter on this button's copy of the shared drawable.
        btnLogin.background = ContextCompat.getDrawable(this, R.drawable.rounded_corner)?.mutate()?.apply {
            setColorFilter(SlitteApp.defaultColorSchemeColor, PorterDuff.Mode.SRC_ATOP)
        }

        clForceLogin.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
    }

    override fun onDestroy() {
        rotationObserver?.let { unregisterRotationObserver(this, it) }
        super.onDestroy()
    }

    /**
     * The first press sets the flag, shows a toast and schedules a reset after 500 ms. A second
     * press before that reset calls finishAffinity and then exitProcess(0), so the lines after the
     * if block are never reached.
     */
    public override fun onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed()
            finishAffinity()
            exitProcess(0)
        }

        doubleBackToExitPressedOnce = true
        Toast.makeText(this, R.string.exit_toast_text, Toast.LENGTH_SHORT).show()

        Handler(Looper.getMainLooper()).postDelayed({ doubleBackToExitPressedOnce = false }, 500)
    }

    /**
     * FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen's decor areas, in addition to
     * the in-screen layout flag.
     */
    private fun setFullscreenFlags() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        supportActionBar?.hide()
    }
}
