/*
 * Wraps ViewPager touch handling so that an IllegalArgumentException thrown by the base pager
 * while handling or intercepting a touch is logged instead of propagated.
 */
package com.Renrivo.android.slitte.components

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import com.renrivo.javaLogger.Log

open class CustomViewPager : ViewPager {
   private val TAG = "CustomViewPager"

   constructor(context: Context) : super(context)
   constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

   override fun onTouchEvent(ev: MotionEvent?): Boolean {
      // Stays false when the exception is caught, so the event is reported as neither consumed nor
      // intercepted.
      var ret = false
      try {
         ret = super.onTouchEvent(ev)
      } catch (e: IllegalArgumentException) {
         Log.e(TAG, e, "Native error in ViewPager onTouchEvent()")
      }
      return ret
   }

   override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
      var ret = false
      try {
         ret = super.onInterceptTouchEvent(ev)
      } catch (e: IllegalArgumentException) {
         Log.e(TAG, e, "Native error in ViewPager onInterceptTouchEvent()")
      }
      return ret
   }
}
