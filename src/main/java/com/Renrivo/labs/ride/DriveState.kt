package com.renrivo.labs.ride

/**Represents the state of the Drive-Control*/
enum class DriveState {
    Neutral, Forward, Reverse;

    companion object {
        /**Convert state bits to enum*/
        @JvmStatic
        fun fromBits(low: Boolean, high: Boolean): DriveState = when {
            !low && !high -> DriveState.Neutral
            low && !high -> DriveState.Forward
            !low && high -> DriveState.Reverse
            else -> DriveState.Neutral
        }
    }
}
