/*
 * Holds a request code for location resolution and a forwarding hook whose body does nothing.
 */
package com.Renrivo.android.slitte.unity

import android.content.Context

class UnityLocationHelper {

    companion object {
        const val LOCATION_RESOLVE_CODE: Int = 10000 

        fun forwardLocationResolutionResult(context: Context, resultCode: Int) {
        }
    }

}
