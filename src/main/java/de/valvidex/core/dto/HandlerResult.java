/*
 * Immutable pair of a typed server response and the state it answers; the bound on T restricts it
 * to WebSocketResponse subtypes, so handlers get the concrete response type without casting.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.core.WebSocketResponse;

/**
 * A server response with the state whose step it answers (null when no step was started for it).
 */
public class HandlerResult<T extends WebSocketResponse<?>> {
    public final SessionState lastState;
    public final T response;

    public HandlerResult(SessionState lastState, T response) {
        this.lastState = lastState;
        this.response = response;
    }
}
