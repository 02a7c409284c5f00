package com.Renrivo.android.slitte.ar

import com.google.ar.core.Anchor
import com.google.ar.core.Plane
import com.google.ar.core.Pose
import com.google.ar.sceneform.AnchorNode
import com.google.ar.sceneform.ArSceneView
import com.google.ar.sceneform.FrameTime
import com.google.ar.sceneform.Scene
import com.google.ar.sceneform.ux.TransformableNode

/** A selectable model node of the AR scene, placed on an anchor; reports each frame to its update listener. */
open class Nodes(
    name: String,
    val coordinator: Coordinator,
    val settings: Settings,
    private var onNodeUpdate: ((Nodes) -> Unit)?,
) : TransformableNode(coordinator) {

    init {
        this.name = name
    }

    fun setOnNodeUpdate(listener: ((Nodes) -> Unit)?) {
        onNodeUpdate = listener
    }

    override fun onUpdate(frameTime: FrameTime) {
        onNodeUpdate?.invoke(this)
    }

    /** Hangs this node on a new anchor node in [scene]; with [focus] it becomes the selected node. */
    fun attach(anchor: Anchor, scene: Scene, focus: Boolean = false) {
        val anchorNode = AnchorNode(anchor)
        anchorNode.setParent(scene)
        setParent(anchorNode)
        if (focus) coordinator.focusNode(this)
    }

    companion object {
        /** Where a new node goes: the tracked plane under the screen centre, else one metre in front of the camera. */
        fun defaultPose(view: ArSceneView): Pose {
            val frame = view.arFrame!!
            frame.hitTest(view.width / 2f, view.height / 2f).firstOrNull { hit ->
                (hit.trackable as? Plane)?.isPoseInPolygon(hit.hitPose) == true
            }?.let { return it.hitPose }
            return frame.camera.pose.compose(Pose.makeTranslation(0f, 0f, -1f)).extractTranslation()
        }
    }
}
