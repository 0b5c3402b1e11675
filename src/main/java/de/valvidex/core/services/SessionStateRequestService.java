package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the finish request; the event's state is kept for finish. finish pairs the response with
 * the state saved by start, which is null if start never ran.
 */
public final class SessionStateRequestService implements FeatureStep {
    private AiSocketListener network;
    private SessionState sessionState;

    public SessionStateRequestService(AiSocketListener listener) {
        this.network = listener;
    }

    @Override
    public void start(StateEvent event) {
        this.sessionState = event.state;
        network.sendFinish(sessionState, network.nextRequestId());
    }

    @Override
    public HandlerResult finish(WebSocketResponse webSocketResponse) {
        return new HandlerResult(sessionState, webSocketResponse);
    }
}
