// Stand-in for Sceneform's com.google.ar.sceneform.math.Vector3: a plain 3D vector.
package com.google.ar.sceneform.math;

public class Vector3 {
    public float x, y, z;


    public Vector3(float x, float y, float z) { this.x = x; this.y = y; this.z = z; }
}
