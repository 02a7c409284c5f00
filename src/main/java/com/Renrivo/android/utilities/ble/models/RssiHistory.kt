/*
 * Keeps up to maxEntries rssi readings with timestamps, newest at index 0, and an integer average
 * over those younger than maxAge ms. addValue shifts both arrays, writes the new reading and
 * reports whether the average changed.
 */
package com.renrivo.android.utilities.ble.models

import com.renrivo.utilities.helper.extensions.shiftRight

internal class RssiHistory(var maxAge: Int, var maxEntries: Int = 100) {
    var avgRssi: Int = 0

    private val _rssi = Array<Int?>(maxEntries) { 0 }
    private val _time = Array<Long?>(maxEntries) { 0 }

    fun addValue(rssi: Int): Boolean {
        _rssi.shiftRight(1)
        _time.shiftRight(1)
        _rssi[0] = rssi
        _time[0] = System.currentTimeMillis()

        return updateAverage()
    }

    private fun updateAverage(): Boolean {
        val avg = avgRssi

        calcAverage()

        // Compares truncated averages, so small shifts that round to the same integer return
        // false.
        return avg != avgRssi
    }

    // Averages the entries younger than maxAge and clears the older ones
    private fun calcAverage() {
        var sum = 0
        var count = 0
        val age = System.currentTimeMillis() - maxAge
        for (i in 0 until maxEntries) {
            // A zero timestamp marks an empty slot.
            if (_time[i] == 0L) continue
            if (_time[i]!! < age) {
                _time[i] = 0
                _rssi[i] = 0
                continue
            }
            sum += _rssi[i]!!
            count++
        }
        // Integer division truncates toward zero: -60 and -61 give -121/2 = -60. With no live
        // entries the average is 0.
        avgRssi = if (count > 0) sum / count else 0
    }
}
