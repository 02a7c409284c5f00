package com.Renrivo.android.slitte.thread

import android.os.Looper
import android.webkit.CookieManager
import android.webkit.ValueCallback
import com.renrivo.javaLogger.Log

/**
 * Thread to delete Cookies from device.
 * <br></br><br></br>
 * Be aware, that this thread currently deletes _all_ cookies!
 * How to use:
 * <br></br><br></br>
 * RemoveCookiesThread rcc = new RemoveCookiesThread(callback);
 * rcc.start();
 */
class RemoveCookiesThread(private var mCallback: ValueCallback<Boolean>?) : Thread() {

    override fun run() {
        try {
            Looper.prepare()
            val looper = Looper.myLooper()
            CookieManager.getInstance().removeAllCookies(ValueCallback<Boolean> { result ->
                mCallback?.onReceiveValue(result)
                looper?.quit()
            })
            Looper.loop()
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(RemoveCookiesThread::class.java.name, e, "delete_cookies failed")
            mCallback?.onReceiveValue(false)
        }
    }
}
