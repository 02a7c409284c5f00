package com.renrivo.utilities.helper.extensions

/** Bytes of a hex string; the separator (for example "-" of a UUID) is left out. */
fun String.hexToByteArray(separator: String = ""): ByteArray {
    val hex = if (separator.isEmpty()) this else replace(separator, "")
    return ByteArray(hex.length / 2) { hex.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}

/** Moves every element n places to the end; the last n drop out, the first n keep their old values. */
fun <T> Array<T>.shiftRight(n: Int) {
    for (i in size - 1 downTo n) this[i] = this[i - n]
}

/** Big-endian bytes of the value, left-padded with zeros to at least minByteSize bytes. */
fun Int.toByteArray(minByteSize: Int = 4): ByteArray {
    val size = maxOf(4, minByteSize)
    return ByteArray(size) { i -> val shift = 8 * (size - 1 - i); if (shift < 32) (this ushr shift).toByte() else 0 }
}

/** The big-endian value of the last (up to) four bytes. */
fun ByteArray.toInt(): Int {
    var v = 0
    for (i in maxOf(0, size - 4) until size) v = (v shl 8) or (this[i].toInt() and 0xFF)
    return v
}
