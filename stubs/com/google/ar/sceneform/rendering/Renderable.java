// Stand-in for Sceneform's com.google.ar.sceneform.rendering.Renderable: what a node shows; holds only its
// collision shape.
package com.google.ar.sceneform.rendering;

import com.google.ar.sceneform.collision.CollisionShape;

public abstract class Renderable {
    private CollisionShape collisionShape;

    public CollisionShape getCollisionShape() { return collisionShape; }

    public void setCollisionShape(CollisionShape shape) { collisionShape = shape; }
}
