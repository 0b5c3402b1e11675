/*
 * Sends the bank transfer start request for the event's state with a new request id. The
 * ResponseService base finish pairs the reply with the state stored here.
 */
package de.valvidex.core.services;

import de.valvidex.ai.websocket.banktransfer.BankTransferStartResponse;
import de.valvidex.ai.websocket.core.WebSocketResponse;
import de.valvidex.core.dto.HandlerResult;
import de.valvidex.core.dto.StateEvent;
import de.valvidex.core.network.AiSocketListener;

class BankTransferStartService extends ResponseService<BankTransferStartResponse> {
    @Override
    public void start(StateEvent event) {
        // The state is recorded first so that finish can report it.
        this.sessionState = event.state;
        network.sendBankTransferStart(sessionState, network.nextRequestId());
    }

    @Override
    public HandlerResult<BankTransferStartResponse> finish(WebSocketResponse s) {
        s.toString();
        return super.finish(s);
    }

    public BankTransferStartService(AiSocketListener listener) {
        super(listener);
    }
}
