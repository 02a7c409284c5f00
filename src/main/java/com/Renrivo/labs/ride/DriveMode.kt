/*
 * Maps two state bits to a drive mode, where both bits set falls back to Neutral, the same as both
 * clear.
 */
package com.renrivo.labs.ride

enum class DriveMode {
    Neutral, Forward, Reverse;

    companion object {
        /**Convert state bits to enum*/
        @JvmStatic
        fun fromBits(low: Boolean, high: Boolean): DriveMode = when {
            !low && !high -> Neutral
            low && !high -> Forward
            !low && high -> Reverse
            else -> Neutral
        }
    }
}
