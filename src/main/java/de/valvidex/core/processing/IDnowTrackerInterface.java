/*
 * Contract for tracker implementations: callers register listeners, set a target, and later stop
 * tracking or clear the listeners.
 */
package de.valvidex.core.processing;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.core.data.Frame;
import de.valvidex.core.util.Quadrilateral;

/**
 * A planar document tracker. setTarget gives it the document (a frame and the document's corners
 * in it, clockwise from top-left, with its size); afterwards each frame it gets is tracked and the
 * result goes to the listeners. Implementations are also the DataCenter's SecurityFrameListener
 * and a PLANE_SERVICE DataCenterListener, which is how they get frames.
 */
public interface IDnowTrackerInterface {
    void addOnTrackingListener(IDnowOnTrackingListener listener);

    void releaseListener();

    /**
     * Lets the tracker adapt to the current session step; an implementation may ignore it.
     */
    void setCurrentState(SessionState state);

    /**
     * The width and height define the target rectangle that the resulting homography maps from;
     * the return value tells whether the target was accepted.
     */
    boolean setTarget(Frame frame, Quadrilateral target, int targetWidth, int targetHeight);

    int getTargetWidth();

    int getTargetHeight();

    boolean isTracking();

    void stopTracking();

    /**
     * Frees the tracker when a frame is stuck in it, so the next frame is taken.
     */
    void releaseLockedThread();
}
