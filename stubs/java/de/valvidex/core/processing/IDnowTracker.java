// Stand-in for the native planar document tracker de.valvidex.core.processing.IDnowTracker, whose
// native part (libidnow_tracking) is not available; stubs/native/idnow_tracking.c is the stand-in
// library that System.loadLibrary("idnow_tracking") loads. This tracker follows the document by
// template matching on the luma plane: setTarget keeps a sampled patch of the document, and each
// later frame is searched around the last position for the best match. A match moves the target
// quadrilateral by the found offset; no match, or a frame of another size, is a failed result.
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

public class IDnowTracker implements IDnowTrackerInterface, SecurityFrameListener, DataCenterListener {
    /**
     * Mean absolute luma difference per sample above which the document counts as lost.
     */
    private static final int MAX_MEAN_DIFFERENCE = 24;
    /**
     * Samples along the shorter side of the patch.
     */
    private static final int PATCH_SAMPLES = 48;
    /**
     * Search radius in samples around the last position.
     */
    private static final int SEARCH_SAMPLES = 8;

    private final DataCenter dataCenter;
    private final List<IDnowOnTrackingListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean busy = new AtomicBoolean(false);
    private volatile SessionState currentState = SessionState.NONE;
    private volatile boolean lastSuccessful;
    private int targetWidth;
    private int targetHeight;
    private Quadrilateral target;
    private int frameWidth;
    private int frameHeight;
    private int patchX;
    private int patchY;
    private int patchColumns;
    private int patchRows;
    private int step;
    private int[] patch;
    private int offsetX;
    private int offsetY;

    public IDnowTracker(DataCenter dataCenter) {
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
        currentState = state;
    }

    public SessionState getCurrentState() {
        return currentState;
    }

    @Override
    public synchronized boolean setTarget(Frame frame, Quadrilateral quad, int width, int height) {
        if (frame == null || frame.data == null || frame.data.length < frame.width * frame.height
                || IDnowFakeTracker.rectangleToQuad(quad, width, height) == null) {
            return false;
        }
        int minX = Math.max(0, quad.getMinX()), minY = Math.max(0, quad.getMinY());
        int maxX = Math.min(frame.width - 1, quad.getMaxX()), maxY = Math.min(frame.height - 1, quad.getMaxY());
        if (maxX - minX < 8 || maxY - minY < 8) {
            return false;
        }
        step = Math.max(1, Math.min(maxX - minX, maxY - minY) / PATCH_SAMPLES);
        patchX = minX;
        patchY = minY;
        patchColumns = (maxX - minX) / step;
        patchRows = (maxY - minY) / step;
        patch = new int[patchColumns * patchRows];
        for (int r = 0; r < patchRows; r++) {
            for (int c = 0; c < patchColumns; c++) {
                patch[r * patchColumns + c] = frame.data[(minY + r * step) * frame.width + minX + c * step] & 0xff;
            }
        }
        frameWidth = frame.width;
        frameHeight = frame.height;
        target = quad;
        targetWidth = width;
        targetHeight = height;
        offsetX = 0;
        offsetY = 0;
        lastSuccessful = true;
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
        synchronized (this) {
            return target != null && lastSuccessful;
        }
    }

    @Override
    public synchronized void stopTracking() {
        target = null;
        patch = null;
        lastSuccessful = false;
    }

    @Override
    public void releaseLockedThread() {
        busy.set(false);
    }

    @Override
    public void dataCenterNotify() {
        track(dataCenter.takeLatestFrame(false));
    }

    @Override
    public void onSecurityFrameAvailable(Frame primaryFrame, Frame secondaryFrame) {
        track(primaryFrame);
    }

    private void track(Frame frame) {
        if (frame == null || !busy.compareAndSet(false, true)) {
            return;
        }
        try {
            IDnowTrackingResult result;
            synchronized (this) {
                if (patch == null) {
                    return;
                }
                result = match(frame);
                lastSuccessful = result.successful();
            }
            for (IDnowOnTrackingListener listener : listeners) {
                listener.onTracking(frame, result);
            }
        } finally {
            busy.set(false);
        }
    }

    private IDnowTrackingResult match(Frame frame) {
        if (frame.width != frameWidth || frame.height != frameHeight || frame.data.length < frame.width * frame.height) {
            return new IDnowTrackingResult(false, null);
        }
        long best = Long.MAX_VALUE;
        int bestX = 0, bestY = 0;
        int radius = SEARCH_SAMPLES * step;
        for (int dy = offsetY - radius; dy <= offsetY + radius; dy += step) {
            for (int dx = offsetX - radius; dx <= offsetX + radius; dx += step) {
                long sum = difference(frame, patchX + dx, patchY + dy, best);
                if (sum < best) {
                    best = sum;
                    bestX = dx;
                    bestY = dy;
                }
            }
        }
        if (best == Long.MAX_VALUE || best / patch.length > MAX_MEAN_DIFFERENCE) {
            return new IDnowTrackingResult(false, null);
        }
        offsetX = bestX;
        offsetY = bestY;
        Quadrilateral moved = target.scale(1f);
        for (int i = 0; i < 8; i += 2) {
            moved.coords[i] += offsetX;
            moved.coords[i + 1] += offsetY;
        }
        Matrix3 homography = IDnowFakeTracker.rectangleToQuad(moved, targetWidth, targetHeight);
        return new IDnowTrackingResult(homography != null, homography);
    }

    /**
     * Sum of absolute differences between the patch and the frame at (x, y); Long.MAX_VALUE when
     * the patch does not fit, or once the sum passes the best one so far.
     */
    private long difference(Frame frame, int x, int y, long limit) {
        if (x < 0 || y < 0 || x + (patchColumns - 1) * step >= frame.width || y + (patchRows - 1) * step >= frame.height) {
            return Long.MAX_VALUE;
        }
        long sum = 0;
        for (int r = 0; r < patchRows; r++) {
            int row = (y + r * step) * frame.width + x;
            for (int c = 0; c < patchColumns; c++) {
                sum += Math.abs((frame.data[row + c * step] & 0xff) - patch[r * patchColumns + c]);
            }
            if (sum >= limit) {
                return Long.MAX_VALUE;
            }
        }
        return sum;
    }
}
