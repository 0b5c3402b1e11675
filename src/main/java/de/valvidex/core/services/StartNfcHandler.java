/*
 * Starts the NFC step: start records the event's state, then sends the start request with a fresh
 * request id. The handler's response type is bound to StartNfcComponentResponse.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.nfc.StartNfcComponentResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Starts the NFC component; the reply carries the document data the chip is read with.
 */
class StartNfcHandler extends ResponseService<StartNfcComponentResponse> {

    public StartNfcHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        network.sendStartNfcComponent(sessionState, network.nextRequestId());
    }
}
