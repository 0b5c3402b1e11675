/*
 * Sends the user's inputs from a UserInputEvent to the backend, tagged with the event's state, and
 * logs start and finish. The ResponseService base finish pairs the reply with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.additionalDocument.SaveDocumentDataResponse;
import de.valvidex.ai.websocket.additionalDocument.UserInputResult;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.dto.UserInputEvent;
import de.valvidex.core.network.AiSocketListener;
import de.valvidex.core.util.Analytics;

import java.util.List;

public final class SubmitUserInputService extends ResponseService<SaveDocumentDataResponse> {
    /**
     * Inputs from the most recent start; each start replaces them.
     */
    private List<UserInputResult> userInputs;

    @Override
    public void start(StateEvent s) {
        Analytics.logEvent("Submit User Input started*");
        sessionState = s.state;
        // start expects a UserInputEvent whose payload is UserInputEvent.Data; other types fail
        // the casts.
        UserInputEvent event = (UserInputEvent) s;
        UserInputEvent.Data data = (UserInputEvent.Data) event.payload;
        userInputs = data.inputs;
        network.sendUserInput(sessionState, userInputs, network.nextRequestId());
    }

    @Override
    public HandlerResult<SaveDocumentDataResponse> finish(WebSocketResponse s) {
        Analytics.logEvent("Submit User Input finished*");
        return super.finish(s);
    }
    public SubmitUserInputService(AiSocketListener listener) {
        super(listener);
    }
}
