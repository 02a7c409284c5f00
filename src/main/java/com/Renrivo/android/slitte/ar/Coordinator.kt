package com.Renrivo.android.slitte.ar

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import com.google.ar.sceneform.HitTestResult
import com.google.ar.sceneform.ux.BaseTransformableNode
import com.google.ar.sceneform.ux.TransformationSystem

/**
 * Routes the scene's touches: a tap on empty space goes to [onArTap], a tap on a node selects it
 * ([onNodeSelected] with the old and new selection); a node attached with focus is selected and reported to [onNodeFocused].
 */
class Coordinator(
    context: Context,
    private val onArTap: (MotionEvent) -> Unit,
    private val onNodeSelected: (Nodes?, Nodes?) -> Unit,
    private val onNodeFocused: (Nodes) -> Unit,
) : TransformationSystem(context.resources.displayMetrics, Footprint(context)) {

    private var lastHit: HitTestResult? = null

    private val gestures = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            val node = lastHit?.node as? Nodes
            if (node == null) onArTap(e) else selectNode(node)
            return true
        }

        override fun onDown(e: MotionEvent): Boolean = true
    })

    override fun getSelectedNode(): Nodes? = super.getSelectedNode() as? Nodes

    override fun selectNode(node: BaseTransformableNode?): Boolean {
        val old = selectedNode
        if (old == node) return true
        super.selectNode(node)
        onNodeSelected(old, node as? Nodes)
        return true
    }

    fun focusNode(node: Nodes) {
        selectNode(node)
        onNodeFocused(node)
    }

    override fun onTouch(hitTestResult: HitTestResult, motionEvent: MotionEvent) {
        super.onTouch(hitTestResult, motionEvent)
        lastHit = hitTestResult
        gestures.onTouchEvent(motionEvent)
    }
}
