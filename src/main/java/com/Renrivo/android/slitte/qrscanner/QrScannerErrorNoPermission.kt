/*
 * Inflates a full-size panel with a message and a button that opens this app's page in the system
 * settings. The button gets a rounded background tinted from ColorManager. In the chayns-app case,
 * the tint comes from the current site view colour instead. Callers can restyle the container and
 * the text through the two setters.
 */
package com.Renrivo.android.slitte.qrscanner

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.databinding.QrscannerErrorNoPermissionBinding
import com.renrivo.javaLogger.Log

class QrScannerErrorNoPermission(val appContext: Context, attrs: AttributeSet? = null) : LinearLayout(appContext, attrs) {
    /**
     * Assigned in init only when an inflater is obtained. The three properties below read it on
     * each access, so using them before it is set throws.
     */
    private lateinit var binding: QrscannerErrorNoPermissionBinding
    private val llNoPermission: LinearLayout get() = binding.llNoPermission
    private val tvNoPermissions: TextView get() = binding.tvNoPermissions
    private val btGoSettings: Button get() = binding.btGoSettings


    init {
        val inflater = LayoutInflater.from(getContext())
        inflater?.let {
            binding = QrscannerErrorNoPermissionBinding.inflate(it, this, true)
        }
        // Fills the parent and assumes that parent is a RelativeLayout.
        layoutParams = RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        configureBtnClose()
    }

    private fun configureBtnClose() {
        btGoSettings.setOnClickListener {
            // The package URI makes the settings screen show this app's details page.
            val uri = Uri.fromParts("package", context.packageName, null)
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = uri
            context.startActivity(intent)
        }

        // Default tint, replaced only when SlitteApp.isChaynsApp is true.
        var colorInt = ColorManager.getINSTANCE().dialogButtonBackgroundActive

        if (SlitteApp.isChaynsApp) {
            try {
                val colorString: String? = SlitteActivity.getInstance()?.chaynsSiteViewColor
                // Uses the site view colour in light mode when the site view is visible and a
                // colour string exists; otherwise it uses the app's default scheme colour. A parse
                // exception or a null activity instance is logged, and the ColorManager default is
                // kept.
                colorInt = if (SlitteActivity.getInstance()!!.isChaynsSiteViewVisible && colorString != null) {
                    val color = Color.parseColor(colorString)
                    val colorManager = ColorManager(color, ColorManager.MODE.LIGHT)
                    colorManager.dialogButtonBackgroundActive
                } else {
                    SlitteApp.defaultColorSchemeColor
                }
            } catch (ex: Exception) {
                Log.e(TAG, ex, "Error parsing Close Button Color")
            }
        }

        // The background resource is set first so that the cast below works on the drawable, which
        // it expects to be a GradientDrawable, and tints that drawable.
        btGoSettings.setBackgroundResource(R.drawable.rounded_corner)
        val drawable = btGoSettings.background
        (drawable as GradientDrawable).setColor(colorInt)
    }

    fun setLLBackgroundColor(color: Int) {
        llNoPermission.setBackgroundColor(color)
    }

    fun setTextViewColor(color: Int) {
        tvNoPermissions.setTextColor(color)
    }

    companion object {
        private val TAG: String = QrScannerErrorNoPermission::class.java.name
    }

}
