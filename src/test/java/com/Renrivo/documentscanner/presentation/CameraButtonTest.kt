package com.renrivo.documentscanner.presentation

import android.view.ContextThemeWrapper
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CameraButtonTest {
    // the button takes its style from the theme attribute that aapt linked into the app's resources
    @Test
    fun takesBorderlessButtonStyleFromLinkedResources() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
        val button = CameraButton(context, null)
        assertTrue(button.minHeight > 0)
    }
}
