/*
 * Builds a scrolling form in code for the app-mode settings. onCreate loads them from the
 * preference as JSON, creates a switch or number field for each value and records each view under
 * its label's string id. save runs on every onPause, reads those views back into the same settings
 * object and stores it as JSON again.
 */
package com.Renrivo.android.slitte

import android.os.Bundle
import android.text.InputType
import android.view.MenuItem
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.Renrivo.android.slitte.data.model.AppModeSettings
import com.Renrivo.android.slitte.utils.Preferences
import com.google.gson.Gson

/**
 * The kiosk (app mode) settings, opened by the hidden tap sequence and password: which tapp the kiosk
 * shows, how it is left and how it behaves. Saved (as JSON in PREF_SETTINGS_APP_MODE) when the screen is left.
 */
class AppModePreferenceActivity : BaseActivity() {

    /**
     * Loaded once in onCreate and changed in place by save, so repeated pauses write the latest
     * values.
     */
    private lateinit var settings: AppModeSettings
    /**
     * Keyed by the label's string resource id; the lookups in checked and number below use the
     * same ids.
     */
    private val switches = LinkedHashMap<Int, SwitchCompat>()
    private val numbers = LinkedHashMap<Int, EditText>()
    private lateinit var password: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = load()
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        // 16 dp in pixels, e.g. 32 px at density 2.0.
        val pad = (16 * resources.displayMetrics.density).toInt()
        list.setPadding(pad, pad, pad, pad)

        // Local helpers: inside onCreate this number shadows the private number(label, old) below,
        // which reads a field back in save.
        fun switch(label: Int, checked: Boolean) = SwitchCompat(this).apply {
            setText(label)
            isChecked = checked
            switches[label] = this
            list.addView(this)
        }
        fun number(label: Int, value: Int) = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(value.toString())
            numbers[label] = this
            list.addView(TextView(this@AppModePreferenceActivity).apply { setText(label) })
            list.addView(this)
        }

        switch(ENABLED, settings.isEnabled)
        number(TAPP_ID, settings.tappId)
        number(TAP_COUNT, settings.tapCount)
        list.addView(TextView(this).apply { setText(PASSWORD) })
        password = EditText(this).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // A stored null password shows as an empty field.
            setText(settings.password ?: "")
        }
        list.addView(password)
        number(AUTOMATIC_CLOSE, settings.automaticClose)
        number(AUTOMATIC_RELOAD, settings.automaticReload)
        switch(NFC_ALWAYS, settings.isNFCAlwaysEnabled)
        switch(RESTART, settings.isForceRestartAfterLeaving)
        switch(NO_LOGOUT, settings.isDeactivateLogout)

        // The scroll view keeps the last fields reachable on short screens.
        setContentView(ScrollView(this).apply { addView(list) })
    }

    /**
     * Saving on every pause keeps the values whether the screen is left by back, by home or by a
     * switch to another app.
     */
    override fun onPause() {
        super.onPause()
        save()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Finishing also passes through onPause, so leaving by the up arrow saves too.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * A label with no switch counts as off.
     */
    private fun checked(label: Int) = switches[label]?.isChecked ?: false
    /**
     * Text that is empty or not a whole number keeps the stored value: "" or "12a" leave the
     * field's setting unchanged, "12" sets it to 12.
     */
    private fun number(label: Int, old: Int) = numbers[label]?.text?.toString()?.toIntOrNull() ?: old

    private fun save() {
        settings.isEnabled = checked(ENABLED)
        settings.tappId = number(TAPP_ID, settings.tappId)
        settings.tapCount = number(TAP_COUNT, settings.tapCount)
        // An emptied field stores null, as a fresh AppModeSettings would hold it.
        settings.password = password.text.toString().ifEmpty { null }
        settings.automaticClose = number(AUTOMATIC_CLOSE, settings.automaticClose)
        settings.automaticReload = number(AUTOMATIC_RELOAD, settings.automaticReload)
        settings.isNFCAlwaysEnabled = checked(NFC_ALWAYS)
        settings.isForceRestartAfterLeaving = checked(RESTART)
        settings.isDeactivateLogout = checked(NO_LOGOUT)
        Preferences.setPreference(this, Globals.PREF_SETTINGS_APP_MODE, Gson().toJson(settings))
    }

    private fun load(): AppModeSettings {
        // No stored JSON gives default settings; so does JSON that Gson cannot parse, since
        // runCatching turns the exception into null.
        val json = Preferences.getPreference(this, Globals.PREF_SETTINGS_APP_MODE, null as String?) ?: return AppModeSettings()
        return runCatching { Gson().fromJson(json, AppModeSettings::class.java) }.getOrNull() ?: AppModeSettings()
    }

    companion object {
        private val ENABLED = R.string.appmode_enabled
        private val TAPP_ID = R.string.appmode_tapp_id
        private val TAP_COUNT = R.string.appmode_tap_count
        private val PASSWORD = R.string.appmode_password
        private val AUTOMATIC_CLOSE = R.string.appmode_automatic_close
        private val AUTOMATIC_RELOAD = R.string.appmode_automatic_reload
        private val NFC_ALWAYS = R.string.appmode_nfc_always
        private val RESTART = R.string.appmode_restart
        private val NO_LOGOUT = R.string.appmode_no_logout
    }
}
