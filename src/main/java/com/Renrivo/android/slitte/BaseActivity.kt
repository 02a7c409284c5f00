package com.Renrivo.android.slitte

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.colors.ColorManager

/**
 * Base of the app's secondary screens (settings, album, video): an action bar with a back arrow
 * and bars coloured in the site's colours.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setActionBarColor()
        setStatusBarColor()
    }

    fun setActionBarColor() {
        supportActionBar?.setBackgroundDrawable(ColorDrawable(ColorManager.getINSTANCE().toolbar))
    }

    fun setStatusBarColor() {
        window.statusBarColor = ColorManager.getINSTANCE().statusBar
    }

    fun setNavigationBarColor() {
        window.navigationBarColor = ColorManager.getINSTANCE().tappBackground
    }
}
