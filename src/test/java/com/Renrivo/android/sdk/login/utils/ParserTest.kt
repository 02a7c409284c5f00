package com.Renrivo.android.sdk.login.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import java.text.ParseException

class ParserTest {
    @Test
    fun parseHeaderTimeReadsAnHttpDate() {
        assertEquals(784_887_151_000L, Parser.parseHeaderTime("Tue, 15 Nov 1994 08:12:31 GMT"))
    }

    @Test(expected = ParseException::class)
    fun parseHeaderTimeRejectsOtherText() {
        Parser.parseHeaderTime("120")
    }
}
