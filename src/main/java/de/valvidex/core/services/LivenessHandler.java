/*
 * Records the event's state and sends a liveness-detection request with a fresh request id; the
 * reply is typed as LivenessDetectionResponse.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.LivenessDetectionResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Starts the liveness step. Only the state and request id are sent.
 */
class LivenessHandler extends ResponseService<LivenessDetectionResponse> {

    public LivenessHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        // nextRequestId is called on every start, so each call sends a new id.
        network.sendLivenessDetection(sessionState, network.nextRequestId());
    }
}
