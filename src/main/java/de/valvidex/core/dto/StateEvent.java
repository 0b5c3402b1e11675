/*
 * Immutable pair of target state and payload; the constructor also accepts a null payload.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Asks the session dispatcher to start the step for a state. The payload carries what the step
 * sends; the subclasses fix its type, and the steps cast it.
 */
public class StateEvent<T> {
    public final SessionState state;
    public final T payload;

    public StateEvent(SessionState state, T payload) {
        this.state = state;
        this.payload = payload;
    }
}
