/*
 * Listener for the main layout's entry animation. It makes the layout opaque at the start. At the
 * end it recomputes the screen layout, starts the APNG, marks the layout animation done and opens
 * the menu when the smart client is visible.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.widget.RelativeLayout

class MainLayoutAnimatorListener(private val layout: RelativeLayout, private val activity: SlitteActivity) : Animator.AnimatorListener {

    override fun onAnimationEnd(p0: Animator?) {
        activity.handleScreenSizeChanged(true, 0)
        activity.animateChaynsAPNG()
        activity.mainLayoutAnimationDone = true
        if (activity.isSmartClientVisible) activity.animateDavidMenu(true)
    }

    override fun onAnimationCancel(p0: Animator?) {}

    override fun onAnimationRepeat(p0: Animator?) {}

    override fun onAnimationStart(p0: Animator?) {
        layout.alpha = 1f
    }
}
