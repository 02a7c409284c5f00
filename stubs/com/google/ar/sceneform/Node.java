// Stand-in for Sceneform's com.google.ar.sceneform.Node: a scene graph node holding its parent, renderable and
// transform; nothing is rendered.
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    private NodeParent parent;
    private boolean enabled = true;
    private Renderable renderable;
    private String name = "Node";
    private Quaternion localRotation = new Quaternion();

    public void setParent(NodeParent parent) {
        if (this.parent != null) this.parent.detach(this);
        this.parent = parent;
        if (parent != null) parent.attach(this);
    }

    public NodeParent getParent() { return parent; }

    public Scene getScene() {
        NodeParent p = parent;
        while (p instanceof Node) p = ((Node) p).parent;
        return p instanceof Scene ? (Scene) p : null;
    }

    public boolean isEnabled() { return enabled; }

    /**
     * Only stores the flag: unlike Sceneform, no activation state of this node or its children
     * follows from it.
     */
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public Renderable getRenderable() { return renderable; }

    public void setRenderable(Renderable renderable) { this.renderable = renderable; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public Quaternion getLocalRotation() { return localRotation; }

    public void setLocalRotation(Quaternion rotation) { localRotation = rotation; }

    /** Called once per frame while the node is in a scene. */
    public void onUpdate(FrameTime frameTime) {}
}
