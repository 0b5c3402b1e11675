/*
 * Reports a read instruction through the shared connection. start records the event's state, then
 * sends that state alone; unlike the NFC handlers, it draws no request id itself.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

/**
 * Tells the server that the instruction for the event's state was read. The request id is taken by
 * the connection itself.
 */
class ShowInstructionHandler extends ResponseService<WebSocketResponse<?>> {

    public ShowInstructionHandler(AiSocketListener network) {
        super(network);
    }

    @Override
    public final void start(StateEvent data) {
        sessionState = data.state;
        network.sendInstruction(sessionState);
    }
}
