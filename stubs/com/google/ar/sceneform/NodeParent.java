// Stand-in for Sceneform's com.google.ar.sceneform.NodeParent: holds child nodes (no rendering).
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public abstract class NodeParent {
    private final ArrayList<Node> children = new ArrayList<>();

    public final List<Node> getChildren() { return Collections.unmodifiableList(children); }

    /**
     * Nothing is checked here, whereas Sceneform rejects adding a node to itself or to one of its
     * descendants.
     */
    public final void addChild(Node child) { child.setParent(this); }

    void attach(Node child) { if (!children.contains(child)) children.add(child); }

    void detach(Node child) { children.remove(child); }

    public Node findInHierarchy(Predicate<Node> condition) {
        for (Node child : children) {
            if (condition.test(child)) return child;
            Node found = child.findInHierarchy(condition);
            if (found != null) return found;
        }
        return null;
    }
}
