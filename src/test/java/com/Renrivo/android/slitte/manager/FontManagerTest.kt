/*
 * Checks where FontManager takes its heading font and its normal and bold faces, first with no
 * stored font choice and then with a stored choice named Missing.
 */
package com.Renrivo.android.slitte.manager

import android.graphics.Typeface
import com.Renrivo.android.slitte.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun headingFontIsAnAssetOfTheAppAndAChosenFontWithoutFacesKeepsTheSystemFont() {
        FontManager.initialize(context)
        assertNotNull(Typeface.createFromAsset(context.assets, FontManager.getFontName()))
        assertEquals(Typeface.DEFAULT, FontManager.NORMAL)

        // For the choice Missing the font name becomes Missing.ttf, while BOLD stays the system
        // bold face Typeface.DEFAULT_BOLD.
        Preferences.setPreference(context, "PREF_INTERNAL_FONT_SELECTION", "Missing")
        FontManager.initialize(context)
        assertEquals("Missing.ttf", FontManager.getFontName())
        assertEquals(Typeface.DEFAULT_BOLD, FontManager.BOLD)
    }
}
