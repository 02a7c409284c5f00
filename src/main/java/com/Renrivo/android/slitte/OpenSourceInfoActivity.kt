/*
 * Shows a fixed layout of open source information and keeps the screen on while it is visible. The
 * home button and the back button both close it without a transition animation. The one exception
 * is back while a web dialog is shown: then the press is posted as an OnBackPressedEvent and the
 * screen stays open.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

class OpenSourceInfoActivity : Activity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        Log.v(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        // Keeps the display from sleeping while the information is being read.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_open_source)
    }

    override fun onStart() {
        Log.v(TAG, "onStart")
        super.onStart()
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        super.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        Log.v(TAG, "onOptionItemSelected")
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(0, 0)
            }
        }
        // After finishing on home, the call still goes on to the default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        Log.v(TAG, "onBackPressed")
        val webDialogWrapper = WebDialogWrapper.instance
        if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown) {
            EventBus.getInstance().post(OnBackPressedEvent())
        } else {
            finish()
            overridePendingTransition(0, 0)
        }
    }

    companion object {

        private val TAG = OpenSourceInfoActivity::class.java.name
    }
}
