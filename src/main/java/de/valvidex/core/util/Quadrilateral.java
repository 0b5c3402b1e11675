/*
 * Represents a four-cornered shape as a flat array x1, y1 through x4, y4. It is built from a
 * polygon's first four points or from a Corners value, and toCorners() converts it back. Transform
 * methods return new instances and leave this one unchanged. The bounding-box getters sort copies
 * of the four x or y values and truncate the result to int, so widths and bounds are whole
 * numbers.
 */
package de.valvidex.core.util;

import de.valvidex.ai.websocket.Corners;

import java.util.Arrays;

public class Quadrilateral {
    /**
     * Both constructors fill eight values in corner order, with point n at indices 2n and 2n+1.
     */
    public float[] coords;

    public Quadrilateral(Polygon aPolygon) {

        Vector3 v0 = aPolygon.getPoint(0);
        Vector3 v1 = aPolygon.getPoint(1);
        Vector3 v2 = aPolygon.getPoint(2);
        Vector3 v3 = aPolygon.getPoint(3);

        // A missing point falls back to Vector3.zero(), so the array still gets eight entries;
        // only the first two coordinates of each point are used.
        v0 = v0 != null ? v0 : Vector3.zero();
        v1 = v1 != null ? v1 : Vector3.zero();
        v2 = v2 != null ? v2 : Vector3.zero();
        v3 = v3 != null ? v3 : Vector3.zero();

        coords = new float[]{v0.coords[0], v0.coords[1], v1.coords[0], v1.coords[1], v2.coords[0], v2.coords[1], v3.coords[0], v3.coords[1]};
    }

    private Quadrilateral(float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        coords = new float[]{x1,y1,x2,y2,x3,y3,x4,y4};
    }

    public static Quadrilateral fromCorners(Corners corners) {
        // The Corners values are narrowed to float, which can lose precision for large or finely
        // fractional values.
        return new Quadrilateral((float)corners.getX1(), (float)corners.getY1(), (float)corners.getX2(), (float)corners.getY2(), (float)corners.getX3(), (float)corners.getY3(), (float)corners.getX4(), (float)corners.getY4());
    }

    public final boolean isOutOfBounds(int aWidth, int aHeight) {
        // Bounds are inclusive, so a maximum equal to aWidth or aHeight is inside. Because the
        // getters truncate, a minimum x of -0.5 becomes 0 and does not count as out of bounds.
        return (getMinX() < 0 || getMinY() < 0 || getMaxX() > aWidth || getMaxY() > aHeight);
    }

    public final Corners toCorners() {
        return new Corners(coords[0],coords[1],coords[2],coords[3],coords[4],coords[5],coords[6],coords[7]);
    }

    /**
     * Subtracts the offset, so the shape moves by minus dx and minus dy.
     */
    private Quadrilateral translate(float dx, float dy) {
        float x1 = coords[0] - dx;
        float x2 = coords[2] - dx;
        float x3 = coords[4] - dx;
        float x4 = coords[6] - dx;

        float y1 = coords[1] - dy;
        float y2 = coords[3] - dy;
        float y3 = coords[5] - dy;
        float y4 = coords[7] - dy;

        return new Quadrilateral(x1,y1,x2,y2,x3,y3,x4,y4);
    }

    public final Quadrilateral scale(float factor) {
        float x1 = coords[0] * factor;
        float x2 = coords[2] * factor;
        float x3 = coords[4] * factor;
        float x4 = coords[6] * factor;

        float y1 = coords[1] * factor;
        float y2 = coords[3] * factor;
        float y3 = coords[5] * factor;
        float y4 = coords[7] * factor;

        return new Quadrilateral(x1,y1,x2,y2,x3,y3,x4,y4);
    }

    /**
     * Unlike scale, x and y use separate factors: (10, 20) with factors 2 and 0.5 becomes (20,
     * 10).
     */
    public final Quadrilateral scaleXY(float xfactor, float yfactor) {
        float x1 = coords[0] * xfactor;
        float x2 = coords[2] * xfactor;
        float x3 = coords[4] * xfactor;
        float x4 = coords[6] * xfactor;

        float y1 = coords[1] * yfactor;
        float y2 = coords[3] * yfactor;
        float y3 = coords[5] * yfactor;
        float y4 = coords[7] * yfactor;

        return new Quadrilateral(x1,y1,x2,y2,x3,y3,x4,y4);
    }

    public final void normalize() {
        if (coords != null) {
            float x1 = coords[0];
            float y1 = coords[1];
            float x2 = coords[2];
            float y2 = coords[3];
            float x3 = coords[4];
            float y3 = coords[5];
            float x4 = coords[6];
            float y4 = coords[7];
        }
    }

    public final Quadrilateral toOrigin() {
        // Moves the shape so its truncated minimum x and y sit at 0. With x values 10.6 and 30,
        // getMinX is 10, so those corners end up at 0.6 and 20.
        return translate(getMinX(), getMinY());
    }

    public final int getWidth() {
        // Both ends are truncated first: x from 10.6 to 30.9 gives 30 - 10 = 20.
        return getMaxX() - getMinX();
    }

    public final int getHeight() {
        return getMaxY() - getMinY();
    }

    public final int getMinX() {
        // Sorting a copy leaves coords in corner order. The cast truncates toward zero, so 3.7
        // becomes 3 and -1.2 becomes -1.
        float[] x = new float[]{coords[0],coords[2],coords[4],coords[6]};
        Arrays.sort(x);
        return (int)x[0];
    }

    public final int getMaxX() {
        float[] x = new float[]{coords[0],coords[2],coords[4],coords[6]};
        Arrays.sort(x);
        return (int)x[3];
    }

    public final int getMinY() {
        float[] y = new float[]{coords[1],coords[3],coords[5],coords[7]};
        Arrays.sort(y);
        return (int)y[0];
    }

    public final int getMaxY() {
        float[] y = new float[]{coords[1],coords[3],coords[5],coords[7]};
        Arrays.sort(y);
        return (int)y[3];
    }
}
