// Stand-in for Sceneform's com.google.ar.sceneform.ux.BaseTransformableNode: a node that its TransformationSystem
// can select.
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public abstract class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;

    public BaseTransformableNode(TransformationSystem transformationSystem) { this.transformationSystem = transformationSystem; }

    public TransformationSystem getTransformationSystem() { return transformationSystem; }

    public boolean isSelected() { return transformationSystem != null && transformationSystem.getSelectedNode() == this; }

    public boolean select() { return transformationSystem != null && transformationSystem.selectNode(this); }
}
