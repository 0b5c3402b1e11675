/*
 * Handles the NFC data verification step. start records the event's state as the handler's session
 * state, then sends the verification request with that state, a fresh request id from the
 * connection and the readIdSessionId held by the SessionConfigHolder singleton.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.SessionConfigHolder;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Sends the id of the ReadID session that read the chip, so the server can verify its data.
 */
class NfcDataVerificationHandler extends ResponseService<WebSocketResponse<?>> {

    public NfcDataVerificationHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        // sessionState is set before the send because the request carries it.
        sessionState = data.state;
        network.sendNfcDataVerification(sessionState, network.nextRequestId(), SessionConfigHolder.getInstance().readIdSessionId);
    }
}
