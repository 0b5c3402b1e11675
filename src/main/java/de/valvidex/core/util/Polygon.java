/*
 * Stores an ordered list of homogeneous Vector3 points, which Matrix3 transforms and normalizeAll
 * divides through by z.
 */
package de.valvidex.core.util;

import java.util.ArrayList;

public final class Polygon {
    ArrayList<Vector3> points = new ArrayList<>();

    Polygon() {
    }

    private Polygon(ArrayList<Vector3> points) {
        this.points = points;
    }

    /**
     * Corners run from (0, 0) to (width-1, height-1) with z = 1. In y-down coordinates the order
     * is top-left, top-right, bottom-right, bottom-left. Width 640 and height 480 give a far
     * corner of (639, 479).
     */
    public static Polygon createRectangle(float width, float height) {
        ArrayList<Vector3> points = new ArrayList<>();
        points.add(new Vector3(0.0f, 0.0f, 1.0f));
        points.add(new Vector3(width - 1.0f, 0.0f, 1.0f));
        points.add(new Vector3(width - 1.0f, height - 1.0f, 1.0f));
        points.add(new Vector3(0.0f, height - 1.0f, 1.0f));
        return new Polygon(points);
    }

    public final void addPoint(Vector3 v) {
        points.add(v);
    }

    public final Vector3 getPoint(int index) {
        return index < points.size() ? points.get(index) : null;
    }

    public final Polygon normalizeAll() {
        Polygon result = new Polygon();
        for (Vector3 p : points)
            result.addPoint(p.normalize());
        return result;
    }
}
