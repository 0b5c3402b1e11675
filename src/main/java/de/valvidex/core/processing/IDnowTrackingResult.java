/*
 * An immutable value pairing a success flag with a homography, both fixed at construction, so one
 * instance can be shared by several listeners.
 */
package de.valvidex.core.processing;

import de.valvidex.core.util.Matrix3;

/**
 * Outcome of tracking one frame. The homography maps the target rectangle (0,0)-(targetWidth,
 * targetHeight) onto the document in frame coordinates; it is null when tracking failed.
 */
public final class IDnowTrackingResult {
    private final boolean successful;
    private final Matrix3 homography;

    public IDnowTrackingResult(boolean successful, Matrix3 homography) {
        this.successful = successful;
        this.homography = homography;
    }

    public boolean successful() {
        return successful;
    }

    /**
     * Returns the same Matrix3 reference that was passed to the constructor.
     */
    public Matrix3 getHomography() {
        return homography;
    }
}
