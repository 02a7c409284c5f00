/*
 * Initialises the OpenCV native libraries and reports the outcome through a callback as LOADED or
 * ERROR. It first tries the libraries bundled with the app. Only if that fails does it ask the
 * OpenCV Manager to load them asynchronously.
 */
package com.renrivo.documentscanner.data

import android.content.Context

import java.lang.ref.WeakReference

import org.opencv.android.BaseLoaderCallback
import org.opencv.android.LoaderCallbackInterface

class OpenCVLoader(context: Context) {
    /**
     * Held weakly so the loader does not keep the context alive; load gives up once it is cleared.
     */
    private val reference = WeakReference(context)
    private val mLoaderCallback = object : BaseLoaderCallback(context.applicationContext) {
        override fun onManagerConnected(status: Int) {
            if (status == LoaderCallbackInterface.SUCCESS) {
                onLoad?.invoke(OpenCvStatus.LOADED)
            } else {
                super.onManagerConnected(status)
                onLoad?.invoke(OpenCvStatus.ERROR)
            }
        }
    }

    private var onLoad: ((OpenCvStatus) -> Unit)? = null
    /**
     * Returns null without registering the callback when the context is gone; otherwise returns
     * the result of the chosen initialisation path.
     */
    fun load(callback: (OpenCvStatus) -> Unit): Any? {
        val mContext = reference.get() ?: return null
        // Set before initialising because the bundled path invokes the callback synchronously.
        this.onLoad = callback


        return if (!org.opencv.android.OpenCVLoader.initDebug()) {
            org.opencv.android.OpenCVLoader.initAsync("4.5.5", mContext.applicationContext, mLoaderCallback)
        } else {
            mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS)
        }
    }
}
