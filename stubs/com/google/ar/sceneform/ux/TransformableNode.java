// Stand-in for Sceneform's com.google.ar.sceneform.ux.TransformableNode: a selectable node (the drag, pinch and
// twist gestures are not rebuilt).
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    public TransformableNode(TransformationSystem transformationSystem) { super(transformationSystem); }
}
