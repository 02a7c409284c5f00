// Stand-in for Sceneform's com.google.ar.sceneform.math.Quaternion: a plain rotation quaternion.
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x, y, z, w = 1f;

    public Quaternion() {}

    public Quaternion(float x, float y, float z, float w) { this.x = x; this.y = y; this.z = z; this.w = w; }

    /** Rotation of {@code degrees} around {@code axis} (assumed normalised). */
    public static Quaternion axisAngle(Vector3 axis, float degrees) {
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new Quaternion(axis.x * s, axis.y * s, axis.z * s, (float) Math.cos(half));
    }
}
