/*
 * Reports one fixed homography for every incoming frame once a target is set. setTarget computes
 * that homography from the target corners and stores it. Frames from dataCenterNotify or
 * onSecurityFrameAvailable go through track, which reads the homography once and gives every
 * listener a successful result. A busy flag drops frames that arrive while a delivery is still
 * running, and stopTracking clears the homography so that later frames are ignored.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.DataCenter;
import de.valvidex.core.data.DataCenterListener;
import de.valvidex.core.data.Frame;
import de.valvidex.core.data.SecurityFrameListener;
import de.valvidex.core.util.Matrix3;
import de.valvidex.core.util.Quadrilateral;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracker used when the native tracker is locked out. It does not look at the image: it takes the
 * document to stay where setTarget found it, so every frame after setTarget reports the target
 * quadrilateral. Frames come from the DataCenter (PLANE_SERVICE) or as security frame pairs.
 */
public class IDnowFakeTracker implements IDnowTrackerInterface, SecurityFrameListener, DataCenterListener {
    private final DataCenter dataCenter;
    /**
     * Copy-on-write, so listeners can be added or cleared from another thread while track iterates
     * over them.
     */
    private final List<IDnowOnTrackingListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set while a frame is being delivered; frames that arrive in the meantime are dropped, not
     * queued.
     */
    private final AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Null means not tracking; volatile so that frame threads see changes from setTarget and
     * stopTracking.
     */
    private volatile Matrix3 homography;
    private volatile int targetWidth;
    private volatile int targetHeight;

    public IDnowFakeTracker(DataCenter dataCenter) {
        this.dataCenter = dataCenter;
    }

    @Override
    public void addOnTrackingListener(IDnowOnTrackingListener listener) {
        listeners.add(listener);
    }

    @Override
    public void releaseListener() {
        listeners.clear();
    }

    @Override
    public void setCurrentState(SessionState state) {
        // The fake tracks the same way in every step.
    }

    /**
     * Returns false when the quadrilateral gives no homography, for example when corners coincide.
     */
    @Override
    public boolean setTarget(Frame frame, Quadrilateral target, int width, int height) {
        // The frame argument is not used; only the corners and the size decide the result.
        Matrix3 h = rectangleToQuad(target, width, height);
        // On failure, the previous size and homography stay in place.
        if (h == null) {
            return false;
        }
        // The size is written before the homography, so a thread that reads the new homography and
        // then the size sees the matching size.
        targetWidth = width;
        targetHeight = height;
        homography = h;
        return true;
    }

    @Override
    public int getTargetWidth() {
        return targetWidth;
    }

    @Override
    public int getTargetHeight() {
        return targetHeight;
    }

    @Override
    public boolean isTracking() {
        return homography != null;
    }

    @Override
    public void stopTracking() {
        // Listeners stay registered; only frame reporting stops until setTarget succeeds again.
        homography = null;
    }

    @Override
    public void releaseLockedThread() {
        // Forces the busy flag off, so the next frame is delivered even when an earlier delivery
        // has not yet returned.
        busy.set(false);
    }

    @Override
    public void dataCenterNotify() {
        // Pulls the latest frame with the argument false; track ignores a null frame.
        track(dataCenter.takeLatestFrame(false));
    }

    @Override
    public void onSecurityFrameAvailable(Frame primaryFrame, Frame secondaryFrame) {
        // Only the primary frame is reported; the secondary frame of the pair is ignored.
        track(primaryFrame);
    }

    private void track(Frame frame) {
        // Read once into a local, so a concurrent stopTracking cannot change the homography
        // partway through a delivery.
        Matrix3 h = homography;
        // The flag is claimed last, so a null frame or a missing target never sets busy.
        if (frame == null || h == null || !busy.compareAndSet(false, true)) {
            return;
        }
        try {
            // Always reports success with the stored homography; this class never produces a
            // failed result.
            IDnowTrackingResult result = new IDnowTrackingResult(true, h);
            for (IDnowOnTrackingListener listener : listeners) {
                listener.onTracking(frame, result);
            }
        } finally {
            // Placed in finally so that a listener exception does not leave the tracker stuck as
            // busy.
            busy.set(false);
        }
    }

    /**
     * The homography that maps the corners of the rectangle (0,0), (w-1,0), (w-1,h-1), (0,h-1) onto
     * the quadrilateral's four corners in order, or null when there is none. It solves the eight
     * equations of the four correspondences with h33 = 1 by Gaussian elimination.
     */
    public static Matrix3 rectangleToQuad(Quadrilateral quad, int width, int height) {
        // Needs eight coordinates (x and y for four corners) and a rectangle of at least 2x2, so
        // that width-1 and height-1 are positive.
        if (quad == null || quad.coords == null || quad.coords.length < 8 || width < 2 || height < 2) {
            return null;
        }
        // The source corners follow the same order as quad.coords; for width 100 and height 50
        // they are (0,0), (99,0), (99,49) and (0,49).
        double[] src = {0, 0, width - 1, 0, width - 1, height - 1, 0, height - 1};
        double[][] a = new double[8][9];
        for (int i = 0; i < 4; i++) {
            double x = src[2 * i], y = src[2 * i + 1];
            double u = quad.coords[2 * i], v = quad.coords[2 * i + 1];
            // Each correspondence gives h0*x + h1*y + h2 = u*(h6*x + h7*y + 1), rearranged so the
            // last column holds u; the next row does the same for v using h3 to h5.
            a[2 * i] = new double[]{x, y, 1, 0, 0, 0, -u * x, -u * y, u};
            a[2 * i + 1] = new double[]{0, 0, 0, x, y, 1, -v * x, -v * y, v};
        }
        // Gauss-Jordan elimination: each pivot column is cleared from every other row, leaving a
        // diagonal system that needs no back substitution.
        for (int col = 0; col < 8; col++) {
            // Partial pivoting picks the row with the largest magnitude in this column to limit
            // rounding error.
            int pivot = col;
            for (int row = col + 1; row < 8; row++) {
                if (Math.abs(a[row][col]) > Math.abs(a[pivot][col])) {
                    pivot = row;
                }
            }
            // A best pivot below 1e-9 is treated as zero, meaning the eight equations have no
            // unique solution.
            if (Math.abs(a[pivot][col]) < 1e-9) {
                return null;
            }
            double[] swap = a[col];
            a[col] = a[pivot];
            a[pivot] = swap;
            for (int row = 0; row < 8; row++) {
                if (row != col) {
                    double f = a[row][col] / a[col][col];
                    // Starting at col is enough, because the pivot row is already zero in all
                    // earlier columns.
                    for (int k = col; k < 9; k++) {
                        a[row][k] -= f * a[col][k];
                    }
                }
            }
        }
        float[] h = new float[9];
        // Dividing each right-hand side by its diagonal entry gives h0 to h7 in row-major order.
        for (int i = 0; i < 8; i++) {
            h[i] = (float) (a[i][8] / a[i][i]);
        }
        // The ninth entry is fixed to 1, the normalisation the eight equations assumed.
        h[8] = 1f;
        return Matrix3.fromArray(h, Matrix3.MatrixOrder.ROW_MAJOR);
    }
}
