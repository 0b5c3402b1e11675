/*
 * Holds a three-component float point in homogeneous coordinates. normalize divides x and y by z,
 * so (4, 6, 2) becomes (2, 3, 1).
 */
package de.valvidex.core.util;

public final class Vector3 {
    public float[] coords;

    public Vector3(float x, float y, float z) {
        coords = new float[]{x, y, z};
    }

    public static Vector3 zero() {
        return new Vector3(0.0f, 0.0f, 0.0f);
    }

    public final Vector3 normalize() {
        return new Vector3(coords[0] / coords[2], coords[1] / coords[2], 1.0f);
    }
}
