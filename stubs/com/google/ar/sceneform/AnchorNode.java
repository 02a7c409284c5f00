// Stand-in for Sceneform's com.google.ar.sceneform.AnchorNode: a node fixed to an ARCore anchor.
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;

public class AnchorNode extends Node {
    private Anchor anchor;

    public AnchorNode() {}

    public AnchorNode(Anchor anchor) { this.anchor = anchor; }

    public Anchor getAnchor() { return anchor; }

    public void setAnchor(Anchor anchor) { this.anchor = anchor; }
}
