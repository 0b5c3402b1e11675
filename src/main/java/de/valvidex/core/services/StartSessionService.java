package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;

/**
 * Keeps no network link. start only records the state.
 */
public final class StartSessionService implements FeatureStep {
    private SessionState sessionState;

    @Override
    public void start(StateEvent event) {
        this.sessionState = event.state;
    }

    @Override
    public HandlerResult finish(WebSocketResponse webSocketResponse) {
        // finish always reports START, whatever state start recorded.
        sessionState = SessionState.START;
        return new HandlerResult(sessionState, webSocketResponse);
    }
}
