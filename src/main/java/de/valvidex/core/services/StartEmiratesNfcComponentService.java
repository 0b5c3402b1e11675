/*
 * Sends the start request for the NFC component with the event's state and a new request id.
 * Replies return through the ResponseService base, paired with that state.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.ai.websocket.emiratesnfc.StartEmiratesNfcComponentResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class StartEmiratesNfcComponentService
        extends ResponseService<StartEmiratesNfcComponentResponse> {
    @Override
    public void start(StateEvent s) {
        // The state is recorded before sending, for the base finish.
        this.sessionState = s.state;
        network.sendStartEmiratesNfcComponent(sessionState, network.nextRequestId());
    }

    @Override
    public HandlerResult<StartEmiratesNfcComponentResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public StartEmiratesNfcComponentService(AiSocketListener listener) {
        super(listener);
    }
}
