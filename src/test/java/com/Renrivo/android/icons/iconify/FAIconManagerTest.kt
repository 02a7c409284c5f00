/*
 * Tests that FAIconManager resolves icon names written as CSS classes, with or without a style
 * prefix, in hyphen and underscore forms, to their glyph characters and styles. Empty and unknown
 * names resolve to null.
 */
package com.Renrivo.android.icons.iconify

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FAIconManagerTest {
    private val ctx = RuntimeEnvironment.getApplication()
    /**
     * One manager, taken from getInstance, serves all lookups.
     */
    private val icons = FAIconManager.getInstance(ctx)

    @Test
    fun iconNamesInTheirWrittenFormsFindGlyphAndStyles() {
        val star = icons.getFAIcon("far fa-star")
        assertEquals('\uf005', star.character)
        // The "far" prefix does not narrow the result: both SOLID and REGULAR are listed.
        assertEquals(listOf(Iconify.FAIconStyle.SOLID, Iconify.FAIconStyle.REGULAR), star.styles)
        assertEquals("\uf00d", icons.getFormattedName("ts-wrong"))
        // The enum name uses an underscore where "ts-wrong" uses a hyphen; both forms resolve.
        assertEquals("\uf577", icons.getFormattedName(Iconify.IconValue.ts_fingerprint.name))
        assertNull(icons.getFAIcon(""))
        // Unknown names give null instead of throwing.
        assertNull(icons.getFAIcon("fa-no-such-icon"))
    }
}
