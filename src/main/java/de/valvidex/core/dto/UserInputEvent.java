/*
 * Wraps the list of answers in an immutable Data payload; the list is stored by reference, so
 * changes made to it after construction show through the event.
 */
package de.valvidex.core.dto;

import de.valvidex.ai.websocket.SessionState;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;

import java.util.List;

/**
 * The answers the user entered for an additional document.
 */
public class UserInputEvent extends StateEvent<UserInputEvent.Data> {

    public UserInputEvent(SessionState state, List<UserInputResult> inputs) {
        super(state, new Data(inputs));
    }

    public static class Data {
        public final List<UserInputResult> inputs;

        Data(List<UserInputResult> inputs) {
            this.inputs = inputs;
        }
    }
}
