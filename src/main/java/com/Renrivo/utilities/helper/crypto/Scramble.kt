package com.renrivo.utilities.helper.crypto

object Scramble {
    /**
     * The person id an Airdentify iBeacon carries in major and minor: the 32-bit number (major high) is
     * three letters (base 26) times 100000 plus five digits, written "ABC-12345".
     */
    @JvmStatic
    fun unscramblePersonId(major: Short, minor: Short): String {
        val value = ((major.toLong() and 0xFFFF) shl 16) or (minor.toLong() and 0xFFFF)
        var letters = (value / 100000).toInt()
        val digits = (value % 100000).toInt()
        val chars = CharArray(3)
        for (i in 2 downTo 0) {
            chars[i] = 'A' + letters % 26
            letters /= 26
        }
        return String(chars) + "-" + digits.toString().padStart(5, '0')
    }
}
