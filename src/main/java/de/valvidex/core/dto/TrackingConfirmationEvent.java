/*
 * Carries two states: state picks the step the dispatcher runs, and Data.instruction is only
 * payload, so the two must not be swapped.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;

/**
 * Starts the tracking confirmation; the instruction is the state the UI came from.
 */
public class TrackingConfirmationEvent extends StateEvent<TrackingConfirmationEvent.Data> {

    public TrackingConfirmationEvent(SessionState state, SessionState instruction) {
        super(state, new Data(instruction));
    }

    public static class Data {
        public final SessionState instruction;

        Data(SessionState instruction) {
            this.instruction = instruction;
        }
    }
}
