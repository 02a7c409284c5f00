/*
 * Runs a screen in kiosk mode: it keeps the navigation and status bars hidden, ignores the back
 * button, and opens the app mode preferences only after a run of quick taps, asking for a password
 * first when one is set. Taps are counted in dispatchTouchEvent, and a delayed AppModeResetTask
 * clears the count. changingAppModeSettings is set just before the preferences screen starts.
 * While it is set, onStop skips the forced restart, and the next onResume uses it to re-check
 * whether this screen should stay open, then clears it. m_appModeSettings is only loaded in
 * onResume, so the tap gesture does nothing until the first resume.
 */
package com.Renrivo.android.slitte

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.MotionEvent
import android.view.View
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnNFCEvent
import com.Renrivo.android.slitte.manager.DialogManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

class KioskTappActivity : ExclusiveActivity() {

    private var m_appModeSettings: AppModeSettings? = null

    private var m_appModeClickCount: Int = 0

    private var m_appModeResetTask: AppModeResetTask? = null

    private var m_handler: Handler? = null

    private var changingAppModeSettings: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        hideNavBar()

        // Hide the navigation bar again whenever the system UI visibility changes,
        // e.g. after the user touched the screen and the bar appeared.
        window.decorView.setOnSystemUiVisibilityChangeListener(object : View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {

                hideNavBar()

            }
        })

        m_handler = Handler(mainLooper)

        // Marks the inherited fragment, when one exists, as running in kiosk mode.
        m_urlFragment?.setIamKioskMode(true)

    }

    /**
     * Resets the tap counter so that the user can start a new gesture
     * for leaving the kiosk mode.
     */
    private inner class AppModeResetTask : Runnable {

        override fun run() {
            Log.v(KioskTappActivity.Companion.TAG, "AppModeResetTask")

            m_appModeClickCount = 0
        }
    }

    /**
     * Example with tapCount 5: five ACTION_DOWNs, each within 2000 ms of the one before, bring the
     * count to 5. That resets it to 0 and opens the dialog or the preferences. A pause longer than
     * 2000 ms lets the reset task set the count back to 0.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        // Counts the taps; after the configured number of taps the app mode settings are opened.
        if (ev.action == MotionEvent.ACTION_DOWN) {

            ++m_appModeClickCount

            if (m_appModeSettings != null) {
                if (m_appModeClickCount >= m_appModeSettings!!.tapCount) {
                    m_appModeClickCount = 0

                    // A null or empty password counts as length 0, so the preferences open
                    // straight away with no dialog.
                    if (m_appModeSettings?.password?.length ?: 0 > 0) {

                        DialogManager.showInputDialog(this,
                                R.string.STR_SETTINGS_APPMODE_DIALOG_TITLE,
                                IValueCallback<String> { inputText ->
                                    if (inputText != null && (m_appModeSettings != null && (m_appModeSettings!!.password?.contentEquals(inputText) ?: false))) {
                                        changingAppModeSettings = true
                                        startActivity(Intent(this@KioskTappActivity, AppModePreferenceActivity::class.java))
                                    }

                                    hideNavBar()
                                }, m_appModeSettings!!.automaticClose)
                    } else {
                        changingAppModeSettings = true
                        startActivity(Intent(this@KioskTappActivity, AppModePreferenceActivity::class.java))
                    }
                }
            }

            // Any pending reset is cancelled before a new one is posted, so the count clears 2000
            // ms after the last tap, not the first.
            if (m_appModeResetTask != null) {
                m_handler?.removeCallbacks(m_appModeResetTask!!)
                m_appModeResetTask = null
            }

            val task = AppModeResetTask()
            m_appModeResetTask = task

            m_handler?.postDelayed(task, 2000)

        }

        // Taps still pass through the normal dispatch, so the counting never blocks the UI.
        return super.dispatchTouchEvent(ev)
    }

    override fun onResume() {
        super.onResume()

        // The settings are re-read on every resume, so changes made in the preferences apply at
        // once.
        m_appModeSettings = SlitteApp.appModeSettings

        if (changingAppModeSettings) {
            val tab = tab

            var finish = false

            if (tab != null) {
                // With no tappId configured, the tab's own ID is used, so only a configured,
                // different tappId finishes the screen.
                val tappIDToCheck = m_appModeSettings?.tappId ?: tab.tappID
                if (tappIDToCheck != tab.tappID) {
                    finish = true
                }
            }

            if (m_appModeSettings != null) {

                // If kiosk mode was turned off in the preferences, the screen closes.
                if (!m_appModeSettings!!.isEnabled) {
                    finish = true
                }
            }

            if (finish) {
                finish()
            } else {
                hideNavBar()
            }

            changingAppModeSettings = false

        }

        if (m_appModeSettings != null) {
            // NFC is switched on again on each resume while the settings ask for it always.
            if ((m_appModeSettings?.isNFCAlwaysEnabled) ?: false) {
                EventBus.getInstance().post(OnNFCEvent(true))
            }
        }

        try {
            EventBus.getNotificationInstance().unregister(m_busEventListener)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Back is swallowed, except that it is forwarded as an event when a web dialog is showing.
     */
    override fun onBackPressed() {
        // the back button does nothing in kiosk mode unless a web dialog is shown
        val webDialogWrapper = WebDialogWrapper.instance
        if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown) {
            EventBus.getInstance().post(OnBackPressedEvent())
        }
    }

    override fun onStop() {
        super.onStop()

        Log.v(TAG, "onStop")

        // Leaving to the preferences never triggers a restart. Any other stop with
        // isForceRestartAfterLeaving set relaunches the splash screen in a fresh task, finishes
        // this screen and ends the process.
        if (!changingAppModeSettings) {
            if (m_appModeSettings != null && (m_appModeSettings?.isForceRestartAfterLeaving) ?: false) {
                // restart the app after leaving it
                val intent = Intent(this, SlitteSplashScreenActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
                finish()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
        }
    }

    /**
     * Each flag is added only on SDK levels that support it. The result replaces the whole system
     * UI visibility value.
     */
    private fun hideNavBar() {

        var uiOption = 0
        // hide navigation and status bar in sticky immersive mode where available

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOption = uiOption xor View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOption = uiOption xor View.SYSTEM_UI_FLAG_FULLSCREEN
        }

        if (Build.VERSION.SDK_INT >= 19) {
            uiOption = uiOption xor View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
        window.decorView.systemUiVisibility = uiOption
    }

    companion object {

        private val TAG = KioskTappActivity::class.java.name
    }
}
