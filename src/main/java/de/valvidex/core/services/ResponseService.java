package de.valvidex.core.services;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.network.AiSocketListener;

/**
 * Base for steps whose finish only pairs the response with the state saved in start. Subclasses
 * set sessionState there.
 */
public abstract class ResponseService<Response extends WebSocketResponse<?>> implements FeatureStep {
    AiSocketListener network;
    SessionState sessionState;

    ResponseService(AiSocketListener listener) {
        this.network = listener;
    }

    /**
     * sessionState is null if start never ran.
     */
    @Override
    public HandlerResult<Response> finish(WebSocketResponse webSocketResponse) {
        return new HandlerResult(sessionState, webSocketResponse);
    }
}
