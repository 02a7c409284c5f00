package com.Renrivo.android.icons.iconify

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FAIconManagerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val icons = FAIconManager.getInstance(ctx)

    @Test
    fun iconNamesInTheirWrittenFormsFindTheGlyph() {
        assertEquals('\uf005', icons.getFAIcon("fa-star").character)
        assertEquals('\uf005', icons.getFAIcon("far fa-star").character)
        assertEquals('\uf577', icons.getFAIcon(Iconify.IconValue.ts_fingerprint.name).character)
        assertNull(icons.getFAIcon(""))
        assertEquals("\uf577", icons.getFormattedName(Iconify.IconValue.ts_fingerprint.name))
        assertEquals("\uf005", icons.getFormattedName("far fa-star"))
    }

    @Test
    fun styleNumbersFromTheServerAndBitmapSize() {
        assertEquals(Iconify.FAIconStyle.SOLID, Iconify.FAIconStyle.fromInt(0))
        assertEquals(Iconify.FAIconStyle.REGULAR, Iconify.FAIconStyle.fromInt(1))
        assertNull(Iconify.FAIconStyle.fromInt(9))
        val bmp = icons.getBitmap(ctx, icons.getFAIcon("fa-times"), null, 48, 32, Color.RED, false, 4)
        assertEquals(48, bmp.width)
        assertEquals(32, bmp.height)
    }
}
