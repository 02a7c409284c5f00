package com.Renrivo.android.slitte.data.model

/** Receives the status of saving a screenshot (ScreenshotCall.Result.STATUS_*). */
fun interface SaveStatusCallback {
    fun callback(status: Int)
}
