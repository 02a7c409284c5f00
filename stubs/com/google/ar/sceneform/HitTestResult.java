// Stand-in for Sceneform's com.google.ar.sceneform.HitTestResult: the node hit by a touch, if any.
package com.google.ar.sceneform;

public class HitTestResult {
    private Node node; // no hit tests run here

    public Node getNode() { return node; }
}
