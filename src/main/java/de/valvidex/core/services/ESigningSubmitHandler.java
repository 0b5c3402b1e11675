/*
 * Sends one signing-submitted request with the event's state and a fresh request id; any
 * WebSocketResponse is accepted as the reply type.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Tells the server that the e-signing was submitted.
 */
class ESigningSubmitHandler extends ResponseService<WebSocketResponse<?>> {

    public ESigningSubmitHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        network.sendEsigningSigningSubmitted(sessionState, network.nextRequestId());
    }
}
