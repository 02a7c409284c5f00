/*
 * Tests ColorManager's derived colours in LIGHT, DARK and PURE modes, and the rebuilding of its
 * shared instance from the last initialize call. All expectations start from main colour rgb(0,
 * 100, 200).
 */
package com.Renrivo.android.colors

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorManagerTest {
    /**
     * Channels 0, 100 and 200 keep the blended values below easy to check by hand.
     */
    private val main = Color.rgb(0, 100, 200)

    @Test
    fun shadesAndBackgroundFollowTheMode() {
        val light = ColorManager(main, ColorManager.MODE.LIGHT)
        // Matches a 10 % blend of main over white. For blue: 0.1·200 + 0.9·255 = 249.5, which
        // rounds to 250.
        assertEquals(Color.rgb(230, 240, 250), light.getColor(0.1f))
        // Matches a 7 % blend over white. For red: 0.93·255 = 237.15, which gives 237.
        assertEquals(Color.rgb(237, 244, 251), light.tappBackground)
        assertEquals(main, light.menuActiveIcon)

        val dark = ColorManager(main, ColorManager.MODE.DARK)
        // Matches 10 % of main over a grey of 30 per channel: 0.9·30 = 27, so 27, 10+27 and 20+27.
        assertEquals(Color.rgb(27, 37, 47), dark.getColor(0.1f))
        assertEquals(Color.rgb(27, 37, 47), dark.tappBackground)
        assertEquals(Color.WHITE, dark.menuActiveIcon)

        val pure = ColorManager(main, ColorManager.MODE.PURE)
        assertEquals(Color.WHITE, pure.tappBackground)
        // PURE shades like LIGHT, but its tapp background is plain white.
        assertEquals(Color.rgb(230, 240, 250), pure.getColor(0.1f))
    }

    @Test
    fun clearedSchemeIsRebuiltFromTheLastInitialisation() {
        ColorManager.initialize(main, ColorManager.MODE.DARK)
        // Clearing drops the shared instance. getINSTANCE must then rebuild it from the DARK
        // initialisation above rather than from defaults.
        ColorManager.clearInstance()
        assertEquals(ColorManager.MODE.DARK, ColorManager.getINSTANCE().mode)
        // A factor of 1 gives the main colour itself.
        assertEquals(main, ColorManager.getINSTANCE().getColor(1f))
    }
}
