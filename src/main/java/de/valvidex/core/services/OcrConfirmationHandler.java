/*
 * Runs the OCR confirmation step. start reads the requested state and the user's confirmed flag
 * from a ConfirmationEvent and sends both with the next request id. finish forces the state back
 * to OCR_CONFIRMATION and hands the response to the ResponseService base.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.OcrConfirmationResponse;
import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.ConfirmationEvent;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

/**
 * This handler controls the OCR confirmation step.
 */
public final class OcrConfirmationHandler extends ResponseService<OcrConfirmationResponse> {
    private boolean confirmed;

    @Override
    public final void start(StateEvent stateEvent) {
        Analytics.logEvent("OCR Confirm started*");
        // Any StateEvent that is not a ConfirmationEvent fails here with a ClassCastException, as
        // does a payload that is not ConfirmationData on the next cast.
        ConfirmationEvent event = (ConfirmationEvent) stateEvent;
		this.sessionState = event.state;
		ConfirmationEvent.ConfirmationData data = (ConfirmationEvent.ConfirmationData) event.payload;
		this.confirmed = data.confirmed;
		// The argument order here is state, flag and then request id, unlike the document
		// instruction request, which takes the id first.
		network.sendOcrConfirmation(sessionState, confirmed, network.nextRequestId());
    }

    @Override
    public final HandlerResult<OcrConfirmationResponse> finish(WebSocketResponse data) {
        // Resets the state to OCR_CONFIRMATION on every finish, whatever state start stored.
        sessionState = SessionState.OCR_CONFIRMATION;
        Analytics.logEvent("OCR Confirm finished*");
        return super.finish(data);
    }

	public OcrConfirmationHandler(AiSocketListener connection) {
		super(connection);
	}
}
