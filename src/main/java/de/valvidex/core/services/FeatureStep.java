/*
 * Contract for a session step: start begins it from a state event, and finish maps the reply to a
 * HandlerResult.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;

public interface FeatureStep {

    void start(StateEvent stateEvent);
    HandlerResult finish(WebSocketResponse wsResp);
}
