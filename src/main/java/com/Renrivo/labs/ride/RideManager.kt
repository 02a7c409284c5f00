/*
 * Holds only a constant log tag, the object's name as text.
 */
package com.renrivo.labs.ride

object RideManager {
    const val TAG = "RideManager"
}
