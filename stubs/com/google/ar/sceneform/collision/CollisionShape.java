// Stand-in for Sceneform's com.google.ar.sceneform.collision.CollisionShape: the shape used for hit tests.
package com.google.ar.sceneform.collision;

public abstract class CollisionShape {}
