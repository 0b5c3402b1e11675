/*
 * Wraps one boolean in a ConfirmationData payload, so the step for the given state can read
 * payload.confirmed after the dispatcher casts it.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * The user's answer to the OCR results: confirmed or not.
 */
public class ConfirmationEvent extends StateEvent<ConfirmationEvent.ConfirmationData> {

    public ConfirmationEvent(SessionState state, boolean confirmed) {
        super(state, new ConfirmationData(confirmed));
    }

    public static class ConfirmationData {
        public final boolean confirmed;

        ConfirmationData(boolean confirmed) {
            this.confirmed = confirmed;
        }
    }
}
