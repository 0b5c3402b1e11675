package de.valvidex.core.services;

import de.valvidex.ai.websocket.FaceComparisonResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class FaceComparisonService extends ResponseService<FaceComparisonResponse> {

    public FaceComparisonService(AiSocketListener network) {
        super(network);
    }

    /**
     * Sends no payload. Only the state and request id go out through sendFaceComparison.
     */
    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;

        network.sendFaceComparison(sessionState, network.nextRequestId());
    }
}
