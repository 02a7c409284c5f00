/*
 * Selection visual that hangs one footprint model node under whichever transformable node is
 * selected. The model loads asynchronously and is attached to the node once ready. Until then the
 * node has no renderable. Nodes carrying the `Invisible` marker get no footprint. `isEnabled`
 * shows or hides that one shared node.
 */
package com.Renrivo.android.slitte.ar

import android.content.Context

import com.Renrivo.android.slitte.R
import com.google.ar.sceneform.Node
import com.google.ar.sceneform.rendering.ModelRenderable
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.SelectionVisualizer

class Footprint(context: Context): SelectionVisualizer {
    /**
     * Marker interface. A transformable node that implements it is skipped by both visual
     * callbacks.
     */
    interface Invisible;

    private val node: Node = Node()

    init {
        ModelRenderable.builder()
                .setSource(context, R.raw.sceneform_footprint)
                .build()
                .thenAccept { renderable ->
                    renderable.collisionShape = null
                    node.renderable = renderable
                }
    }

    var isEnabled: Boolean
    get() = node.isEnabled
    set(value) { node.isEnabled = value}

    override fun applySelectionVisual(node: BaseTransformableNode) {
        if (node is Invisible) return
        // Reparenting the single node moves it away from any previously selected node.
        this.node.setParent(node)
    }

    override fun removeSelectionVisual(node: BaseTransformableNode) {
        if (node is Invisible) return
        // Detaches the node whichever parent it currently has, not only when that parent is the
        // node passed in.
        this.node.setParent(null)
    }
}
