/*
 * Animator listener that shows or hides the activity's header border around a fade. A fade-in
 * makes the border visible when it starts, and a fade-out hides it when it ends. A cancel sets the
 * border straight to the final color.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

class ChangeHeaderColorListener(private val isFadingIn: Boolean,
                                private val activity: SlitteActivity,
                                private val finalBorderEndColor: Int) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        if (isFadingIn) {
            activity.rlHeaderContainerBorder?.also {
                it.visibility = View.VISIBLE
            }
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        activity.rlHeaderContainerBorder?.also {
            it.setBackgroundColor(finalBorderEndColor)
        }
    }


    override fun onAnimationEnd(animation: Animator) {
        // Android calls onAnimationEnd after onAnimationCancel, so the activity's reference to the
        // running border animation is cleared either way.
        activity.headerBorderAnimation = null
        if (!isFadingIn) {
            activity.rlHeaderContainerBorder?.also {
                it.visibility = View.GONE
            }
        }
    }
}
