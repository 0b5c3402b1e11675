/*
 * start reads the instruction from a TrackingConfirmationEvent and decides success. Under manual
 * capture it decides directly; otherwise it hands the stored front or back frame and corners to
 * the tracker. It then sends that result. finish only logs and pairs the reply with the state
 * stored in start. applyTarget derives the target's width and height from the corner geometry.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.data.Frame;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.dto.TrackingConfirmationEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.processing.IDnowTrackerInterface;
import de.valvidex.core.util.Analytics;
import de.valvidex.core.util.AppConfig;
import de.valvidex.core.util.Quadrilateral;

/**
 * Confirms tracking for one side of the document. It sets the tracker target from the stored frame
 * and corner shape, then reports the outcome through sendTrackingConfirmation.
 */
public class SecurityInstructionHandler implements FeatureStep {

    private AiSocketListener network;
    private IDnowTrackerInterface tracker;
    private SessionState sessionState;
    private SessionConfigHolder sessionData;

    SecurityInstructionHandler(
            AiSocketListener network,
            IDnowTrackerInterface tracker) {
        this.network = network;
        this.tracker = tracker;
        this.sessionData = SessionConfigHolder.getInstance();
    }

    /**
     * Returns false when the frame or corners are missing. Width is the distance from the first
     * corner (coords 0,1) to the second (2,3), and height is the distance from the second to the
     * third (4,5), both truncated to int. Corners (0,0), (300,0), (300,200) give 300 by 200.
     * Otherwise the tracker's own result is returned.
     */
    private boolean applyTarget(Frame frame, Quadrilateral quadrilateral) {
        if (frame != null && quadrilateral != null) {
            return tracker.setTarget(
                    frame,
                    quadrilateral,
                    (int)
                            Math.sqrt(
                                    Math.pow((double) quadrilateral.coords[2] - quadrilateral.coords[0], 2)
                                            + Math.pow(
                                            (double) quadrilateral.coords[3] - quadrilateral.coords[1], 2)),
                    (int)
                            Math.sqrt(
                                    Math.pow((double) quadrilateral.coords[4] - quadrilateral.coords[2], 2)
                                            + Math.pow(
                                            (double) quadrilateral.coords[5] - quadrilateral.coords[3], 2)));
        } else {
            return false;
        }
    }

    @Override
    public void start(StateEvent event) {
        // This expects a TrackingConfirmationEvent with a TrackingConfirmationEvent.Data payload;
        // other types fail the casts.
        TrackingConfirmationEvent e = (TrackingConfirmationEvent) event;
        sessionState = e.state;
        Analytics.logEvent(Analytics.getTrackingConfirmStartEvent(sessionState));
        TrackingConfirmationEvent.Data data = (TrackingConfirmationEvent.Data) e.payload;
        // The manual-capture check tests this instruction, while the side chosen below depends on
        // the event's state.
        SessionState instruction = data.instruction;
        Boolean isSuccess;

        // With manual capture enabled, capture and classification instructions need no tracker target, so
        // success is reported directly.
        if (AppConfig.getInstance().isManualCaptureEnabled()
                && (instruction == SessionState.FRONT_DOCUMENT_IMAGE_CAPTURE
                || instruction == SessionState.BACK_DOCUMENT_IMAGE_CAPTURE
                || instruction == SessionState.FRONT_CLASSIFICATION
                || instruction == SessionState.BACK_CLASSIFICATION)) {
            // No target to apply
            isSuccess = true;
        } else if (sessionState == SessionState.FRONT_TRACKING_CONFIRMATION) {
            // Only FRONT_TRACKING_CONFIRMATION uses the front frame; every other state falls
            // through to the back frame and corners.
            isSuccess = applyTarget(sessionData.frontFrame, sessionData.frontCorners);
        } else {
            isSuccess = applyTarget(sessionData.backFrame, sessionData.backCorners);
        }

        // The result is sent in every branch, including false when no target could be set.
        network.sendTrackingConfirmation(sessionState, isSuccess, network.nextRequestId());
    }

    @Override
    public HandlerResult finish(WebSocketResponse response) {
        // The reply is passed on unchanged, with the state recorded in start.
        Analytics.logEvent(Analytics.getTrackingConfirmFinishedEvent(sessionState));
        return new HandlerResult(sessionState, response);
    }
}
