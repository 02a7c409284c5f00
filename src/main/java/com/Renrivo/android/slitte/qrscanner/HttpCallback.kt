package com.Renrivo.android.slitte.qrscanner

import java.io.IOException
import okhttp3.Call
import okhttp3.Response

/** Answer of an HTTP request made for a scanned code. */
interface HttpCallback {
    fun onResponse(response: Response)
    fun onFailure(call: Call, e: IOException)
}
