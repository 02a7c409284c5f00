/*
 * Keeps one set of AR scene options per app, created through the companion from a Context. Each
 * option is a Toggle with an enabled flag, which defaults to true. Its applyTo writes the flag
 * into the scene view or selection visualizer, so a change takes effect only when applyTo runs
 * again. The reticle is different: it recomputes its visibility on each scene update and pushes
 * every change to its observers.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context
import com.google.ar.core.Plane
import com.google.ar.core.TrackingState
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.ux.SelectionVisualizer

/** The scene options of the AR screens (one per app), applied to the scene view and the selection visualizer. */
class Settings private constructor(context: Context) {
    /**
     * Instances come only through the companion, which is given the private constructor.
     */
    companion object : Singleton<Settings, Context>(::Settings)

    open class Toggle(var enabled: Boolean = true)

    val sunlight = Sunlight()

    class Sunlight : Toggle() {
        fun applyTo(view: ArSceneView) { view.scene.sunlight?.isEnabled = enabled }
    }

    val shadows = Shadows()

    class Shadows : Toggle() {
        fun applyTo(view: ArSceneView) { view.planeRenderer.isShadowReceiver = enabled }
    }

    val planes = Planes()

    class Planes : Toggle() {
        fun applyTo(view: ArSceneView) { view.planeRenderer.isEnabled = enabled }
    }

    val selection = Selection()

    class Selection : Toggle() {
        // Only a Footprint visualizer is switched; any other visualizer is left as it is.
        fun applyTo(visualizer: SelectionVisualizer) { (visualizer as? Footprint)?.isEnabled = enabled }
    }

    /** Shows whether a tracked plane lies under the screen centre, where a tap places the model. */
    val reticle = Reticle()

    class Reticle : Toggle() {
        private val observers = mutableListOf<(Boolean) -> Unit>()

        var isVisible = false
            private set

        // Each call adds another update listener, so call it once per view.
        fun initAndApplyTo(view: ArSceneView) {
            view.scene.addOnUpdateListener {
                val frame = view.arFrame ?: return@addOnUpdateListener
                // Visibility needs three things: the toggle must be enabled, the camera must be
                // tracking, and a hit at the screen centre must land inside the polygon of a
                // tracked plane.
                val visible = enabled && frame.camera.trackingState == TrackingState.TRACKING &&
                    frame.hitTest(view.width / 2f, view.height / 2f).any { hit ->
                        (hit.trackable as? Plane)?.let { it.trackingState == TrackingState.TRACKING && it.isPoseInPolygon(hit.hitPose) } == true
                    }
                // Observers hear only about changes, not about every frame.
                if (visible != isVisible) {
                    isVisible = visible
                    observers.forEach { it(visible) }
                }
            }
        }

        fun observeVisibility(observer: (Boolean) -> Unit) {
            observers.add(observer)
            // A new observer gets the current value at once, so it needs no separate first read.
            observer(isVisible)
        }
    }
}
