/*
 * Holds a 3x3 float matrix in a row-major array and applies it to homogeneous Vector3 points and
 * to whole Polygons, returning new objects. fromArray reads a nine-element array in either order,
 * and toString prints three fixed-width rows.
 */
package de.valvidex.core.util;

public class Matrix3 {
    private float[] values;

    public Matrix3(float m00, float m01, float m02,
                   float m10, float m11, float m12,
                   float m20, float m21, float m22) {
        values = new float[]{
                m00, m01, m02,
                m10, m11, m12,
                m20, m21, m22
        };
    }

    public static Matrix3 fromArray(float[] values, MatrixOrder order) {
        if (order == MatrixOrder.ROW_MAJOR)
            return new Matrix3(
                    values[0], values[1], values[2],
                    values[3], values[4], values[5],
                    values[6], values[7], values[8]
            );
        // Any order other than ROW_MAJOR, null included, is read as column-major. Array index 1
        // becomes row 1, column 0, so the array is transposed into row-major storage.
        return new Matrix3(
                values[0], values[3], values[6],
                values[1], values[4], values[7],
                values[2], values[5], values[8]
        );
    }

    public enum MatrixOrder {
        ROW_MAJOR,
        COLUMN_MAJOR
    }

    /**
     * Reads the value at row, column from the row-major array.
     */
    private float valueAt(int row, int column) {
        return values[row * 3 + column];
    }

    /**
     * Computes matrix times v: each result entry is one matrix row dotted with v. With the
     * identity matrix, (2, 3, 1) comes back as (2, 3, 1).
     */
    public final Vector3 transform(Vector3 v) {
        Vector3 res = Vector3.zero();
        for (int i = 0; i < 3; ++i) {
            res.coords[i] = 0.0f;
            for (int j = 0; j < 3; ++j)
                res.coords[i] += this.valueAt(i, j) * v.coords[j];
        }
        return res;
    }

    public final Polygon transform(Polygon polygon) {
        Polygon result = new Polygon();
        for (int i = 0; i < polygon.points.size(); ++i)
            result.addPoint(transform(polygon.getPoint(i)));
        return result;
    }

    @Override
    public String toString() {
        // Each entry is nine characters wide with five decimals.
        String floatTemplate = "%9.05f";
        return String.format(
                floatTemplate + " " + floatTemplate + " " + floatTemplate + "\n" +
                floatTemplate + " " + floatTemplate + " " + floatTemplate + "\n" +
                floatTemplate + " " + floatTemplate + " " + floatTemplate + "\n",
                values[0], values[1], values[2],
                values[3], values[4], values[5],
                values[6], values[7], values[8]
        );
    }
}
