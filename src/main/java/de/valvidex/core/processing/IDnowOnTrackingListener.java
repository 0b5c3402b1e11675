/*
 * A single callback that receives the frame together with the result computed for it.
 */
package de.valvidex.core.processing;

import de.valvidex.core.data.Frame;

/**
 * Receives one tracking result per tracked frame, on the thread that delivered the frame.
 */
public interface IDnowOnTrackingListener {
    void onTracking(Frame frame, IDnowTrackingResult result);
}
