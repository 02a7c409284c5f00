/*
 * Receives the new challenge code once it has been refreshed.
 */
package com.renrivo.labs.vanmoof.VanMoofResponse

interface OnChallengeCodeRefreshed {
    fun onCodeRefreshed(challengeCode: ByteArray)
}
