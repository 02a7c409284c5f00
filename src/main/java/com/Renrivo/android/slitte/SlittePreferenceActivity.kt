/*
 * Settings screen that hosts SlittePreferenceFragment and tints its content, action bar, status
 * bar and navigation bar to match the current color mode. On creation it registers a rotation
 * observer and resets any WebDialogWrapper instance. It also publishes itself through the static
 * prefActivity, which onDestroy clears again. Tapping the app-mode menu item the configured number
 * of times, each tap less than two seconds after the last, opens AppModePreferenceActivity, after
 * a password dialog when one is configured. A delayed AppModeResetTask posted on a main-thread
 * handler zeroes the tap count once tapping pauses.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.database.ContentObserver
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.fragments.preference.SlittePreferenceFragment
import com.Renrivo.android.slitte.manager.DialogManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

class SlittePreferenceActivity() : BaseActivity() {
    private var m_previousColorMode: ColorManager.MODE? = null
    private var m_isColorModeReset = false
    private var m_handler: Handler? = null
    /**
     * Taps on the app-mode item since the last reset, compared against m_appModeSettings.tapCount.
     */
    private var m_appModeClickCount = 0
    /**
     * Snapshot of SlitteApp.appModeSettings refreshed in each onResume; while it is null, taps are
     * counted but never open anything.
     */
    private var m_appModeSettings: AppModeSettings? = null
    /**
     * Pending reset on m_handler, kept so the next tap can cancel it before posting a fresh one.
     */
    private var m_appModeResetTask: AppModeResetTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")

        SlitteApp.setActivityRotation(this)

        // The observer handle is kept so onDestroy can unregister it.
        rotationObserver = registerRotationSensor(this)

        super.onCreate(savedInstanceState)

        // The fragment is added under the PREF_FRAGMANET tag, which onResume uses to look it up
        // again.
        fragmentManager.beginTransaction()
            .replace(
            android.R.id.content, SlittePreferenceFragment(), "PREF_FRAGMANET"
        ).commit()

        setContentColor()

        setNavigationBarColor()

        // Bound to the main looper, so AppModeResetTask runs on the UI thread, like the menu
        // handler that also touches m_appModeClickCount.
        m_handler = Handler(mainLooper)

        WebDialogWrapper.instance?.let {
            it.returnDefaultValueAndReset()
        }

        // Set here and nulled in onDestroy, so the static reference only points at a created, not
        // yet destroyed, instance.
        prefActivity = this
    }


    /**
     * Reapplies the content color and the action bar, status bar and navigation bar colors in one
     * call.
     */
    fun updateColorMode() {
        setContentColor()
        setActionBarColor()
        setStatusBarColor()
        setNavigationBarColor()
    }


    private fun setContentColor()
    {
        if(SlitteApp.isChaynsApp)
        {
            // The ?. chain gives null when there is no SlitteActivity, navigation manager or open
            // location fragment; then only system dark mode decides the color.
            val mode = SlitteActivity.getInstance()?.navigationManager?.openChaynsLocationFragment?.getColorMode()

            // Dark (#1E1E1E) if either the location fragment reports DARK or the system dark mode
            // is on, otherwise light (#F9F9F9).
            if (mode == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(this)) {
                findViewById<View>(android.R.id.content).setBackgroundColor(Color.parseColor("#1E1E1E"))
            }else{
                findViewById<View>(android.R.id.content).setBackgroundColor(Color.parseColor("#F9F9F9"))
            }
        }else{
            // Outside the chayns app, the background comes from ColorManager.
            findViewById<View>(android.R.id.content).setBackgroundColor(ColorManager.getINSTANCE().getTappBackground());
        }


    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        rotationObserver?.let {
            unregisterRotationObserver(this@SlittePreferenceActivity, it)
        }

        prefActivity = null

        super.onDestroy()

        WebDialogWrapper.instance?.let {
            it.returnDefaultValueAndReset()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.v(TAG, "onCreateOptionsMenu")
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menuInflater.inflate(R.menu.menu_settings, menu)
        menu.clear()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Slides this screen out to the right while the screen beneath appears without animation.
        overridePendingTransition(R.anim.no_anim, R.anim.slide_out_to_right)
    }

    override fun onResume() {
        super.onResume()
        m_appModeSettings = SlitteApp.appModeSettings

        // The cast throws if no fragment carries this tag, so it depends on the transaction from
        // onCreate; the fragment's onResume is called only while it is visible.
        val fragment = fragmentManager.findFragmentByTag("PREF_FRAGMANET") as SlittePreferenceFragment
        if (fragment.isVisible) {
            fragment.onResume()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            this.onBackPressed()
            return super.onOptionsItemSelected(item)
        } else if (item.itemId == R.id.menu_item_settings_app_mode) {

            // Example with tapCount 5: taps one to four only increment the count; on tap five, 5
            // >= 5 resets it to 0 and opens the screen or the password dialog.
            ++m_appModeClickCount
            if (m_appModeSettings != null) {
                if (m_appModeClickCount >= m_appModeSettings!!.tapCount) {
                    m_appModeClickCount = 0
                    // A non-empty password puts the screen behind an input dialog. The callback
                    // opens it only on an exact match, and a null or wrong value does nothing.
                    if (m_appModeSettings!!.password != null && m_appModeSettings!!.password!!.length > 0) {
                        val callback: IValueCallback<String> = object : IValueCallback<String?> {
                            override fun callback(value: String?) {
                                if (value != null) {
                                    if (m_appModeSettings!!.password!!.contentEquals(value)) {
                                        startActivity(
                                            Intent(
                                                this@SlittePreferenceActivity,
                                                AppModePreferenceActivity::class.java
                                            )
                                        )
                                    }
                                }
                            }
                        }
                        DialogManager.showInputDialog(
                            this,
                            R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE,
                            callback,
                            m_appModeSettings!!.automaticClose
                        )
                    } else {
                        startActivity(
                            Intent(
                                this@SlittePreferenceActivity,
                                AppModePreferenceActivity::class.java
                            )
                        )
                    }
                }
            }

            // Every tap cancels the pending reset and schedules a new one 2000 ms out, so the
            // count only survives while taps come less than two seconds apart.
            if(m_appModeResetTask != null){
                m_handler?.removeCallbacks(m_appModeResetTask!!)
                m_appModeResetTask = null
            }
            m_appModeResetTask = AppModeResetTask()
            m_handler?.postDelayed(m_appModeResetTask!!, 2000L)

            return super.onOptionsItemSelected(item)
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private val TAG = SlittePreferenceActivity::class.java.name

        /**
         * Static handle to the live instance, set in onCreate and nulled in onDestroy; only this
         * class can assign it.
         */
        @JvmStatic
        var prefActivity: SlittePreferenceActivity? = null
            private set
    }

    /**
     * Set in onCreate from registerRotationSensor and null-checked in onDestroy before
     * unregistering.
     */
    private var rotationObserver: ContentObserver? = null


    /**
     * Inner class, so that when m_handler runs it, it can reset the enclosing activity's tap
     * counter.
     */
    private inner class AppModeResetTask : Runnable {
        override fun run() {
            Log.v(TAG, "AppModeResetTask")
            m_appModeClickCount = 0
        }

    }
}
