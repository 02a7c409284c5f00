package com.renrivo.utilities.helper

object Wait {
    /** Sleeps, returning early (with the interrupt flag kept) if the thread is interrupted. */
    @JvmStatic
    fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }
}
